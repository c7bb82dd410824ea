package fmpa.transformation.syntax.ntauppaalthroughput;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Assigns x/y screen coordinates to the locations of one automaton, using its transitions to walk
 * the graph from the initial location.
 */
public class XYLocation {

	private int x;
	private int y;

	private ArrayList<Location> LocationList;
	private ArrayList<Transition> TransitionList;

	public XYLocation(int x, int y, ArrayList<Location> LocationList,
			ArrayList<Transition> TransitionList) {
		this.x = x;
		this.y = y;
		this.LocationList = LocationList;
		this.TransitionList = TransitionList;
	}

	// The initial location is first location
	public void set_order() {
		int l_size = LocationList.size();
		int t_size = TransitionList.size();
		// set initial location is first
		for (int m = 0; m < l_size; m++) {
			if (LocationList.get(m).getIsInitial()) {
				// Insert before removing: after the insert the original element sits at m + 1, not
				// m.
				LocationList.add(0, LocationList.get(m));
				LocationList.remove(m + 1);
				break;
			}
		}
		for (int m = 0; m < t_size; m++) {
			if (TransitionList.get(m).getTarget()
					.equals(LocationList.get(0).getId())
					&& !TransitionList.get(m).getSource()
							.equals(LocationList.get(0).getId())) {
				for (int n = 0; n < l_size; n++) {
					// set the correct position of second location
					if (LocationList.get(n).getId()
							.equals(TransitionList.get(m).getSource())) {
						// The list grows by one with this add, so the original element is still at
						// n and removing it leaves the size unchanged.
						LocationList.add(LocationList.get(n));
						LocationList.remove(n);
						return;
					}
				}
				return;
			}
		}
	}

	/**
	 * Lays out the locations top to bottom in steps of 150 starting at x 150, y 1, and branches
	 * left and right of the parent's x. Returns the same list it was given, with coordinates set.
	 */
	public ArrayList<Location> valueOfXY() {
		int l_size = LocationList.size();
		int t_size = TransitionList.size();
		// The loop below relies on set_order: the initial location must be at index 0 and the last
		// list element is the one laid out back at x 150.
		set_order();

		Stack stack_x = new Stack();

		// This working copy is a queue of locations still to place; the next one to visit is
		// always moved to its front.
		ArrayList<Location> LocationList_temp = (ArrayList<Location>) LocationList
				.clone();

		x = 150;
		y = 1;
		// set the value of x y for every location
		while (!LocationList_temp.isEmpty()) {
			Location loc = LocationList_temp.get(0);
			// first loc is initial
			if (loc.getIsInitial()) {
				// set the correct position of initial location
				LocationList.get(0).setX(x);
				LocationList.get(0).setY(y);

				// update x y
				x = x + 400;

				// remove initial location in LocationList_temp
				LocationList_temp.remove(0);

				// source location

				if (loc.getOutgoing().contains(" ")) {
					String two_locid[] = new String[2];
					int j = 0;
					for (int i = 0; i < t_size; i++) {
						if (TransitionList.get(i).getSource()
								.equals(loc.getId())) {
							two_locid[j] = TransitionList.get(i).getTarget();
							j++;
						}
					}
					// With two outgoing transitions, one of which is a self-loop, the other target
					// is visited next.
					if (two_locid[0].equals(loc.getId())) {

						for (int k = 0; k < LocationList_temp.size(); k++) {
							if (LocationList_temp.get(k).getId()
									.equals(two_locid[1])) {
								// update the position of TargetList
								LocationList_temp.add(0,
										LocationList_temp.get(k));
								LocationList_temp.remove(k + 1);
							}
						}
					} else if (two_locid[1].equals(loc.getId())) {
						for (int k = 0; k < LocationList_temp.size(); k++) {
							if (LocationList_temp.get(k).getId()
									.equals(two_locid[0])) {
								// update the position of TargetList
								LocationList_temp.add(0,
										LocationList_temp.get(k));
								LocationList_temp.remove(k + 1);
							}
						}
					}
				} else {
					String initial_next = null;
					for (int i = 0; i < t_size; i++) {
						if (TransitionList.get(i).getSource()
								.equals(loc.getId())) {
							initial_next = TransitionList.get(i).getTarget();
						}
					}
					for (int k = 0; k < LocationList_temp.size(); k++) {
						if (LocationList_temp.get(k).getId()
								.equals(initial_next)) {
							// update the position of TargetList
							LocationList_temp.add(0, LocationList_temp.get(k));
							LocationList_temp.remove(k + 1);
						}
					}
				}
			} else {
				if (loc.equals(LocationList.get(l_size - 1))) {
					// y 151 is what one 150 step from the start value of 1 gives; in every other
					// case the last location is moved up one row.
					if (y != 151)
						y = y - 150;
					x = 150;
					LocationList.get(LocationList.indexOf(loc)).setX(x);
					LocationList.get(LocationList.indexOf(loc)).setY(y);
					LocationList_temp.remove(0);
					// Source location have sub branch1
				} else if (loc.getOutgoing().contains(" ")) {
					String two_locid[] = new String[2];
					int j = 0;
					// set the correct position of loc
					if (loc.getX() == 0 && loc.getY() == 0) {

						LocationList.get(LocationList.indexOf(loc)).setX(x);
						LocationList.get(LocationList.indexOf(loc)).setY(y);
					} else {
						LocationList.get(LocationList.indexOf(loc)).setX(
								loc.getX());
						LocationList.get(LocationList.indexOf(loc)).setY(
								loc.getY());
						x = loc.getX();
						y = loc.getY();
					}
					// remember the x of the branching location
					stack_x.push(x);
					// find the source last line location
					for (int i = 0; i < t_size; i++) {
						if (TransitionList.get(i).getSource()
								.equals(loc.getId())) {
							two_locid[j] = TransitionList.get(i).getTarget();
							j++;
						}
					}
					LocationList_temp.remove(0);

					// Both transitions lead to the same target, so it is placed like a single
					// successor, one row lower.
					if (two_locid[0].equals(two_locid[1])) {

						for (int k = 0; k < LocationList_temp.size(); k++) {
							if (LocationList_temp.get(k).getId()
									.equals(two_locid[0])) {
								// update the position of TargetList
								LocationList_temp.add(0,
										LocationList_temp.get(k));
								LocationList_temp.remove(k + 1);
								y = y + 150;
							}
						}
					} else if (two_locid[0].equals(loc.getId())) {

						for (int k = 0; k < LocationList_temp.size(); k++) {
							if (LocationList_temp.get(k).getId()
									.equals(two_locid[1])) {
								// update the position of TargetList
								LocationList_temp.add(0,
										LocationList_temp.get(k));
								LocationList_temp.remove(k + 1);
								y = y + 150;
							}
						}
						// self-loop branch: drop the remembered x
						stack_x.pop();
					} else if (two_locid[1].equals(loc.getId())) {

						for (int k = 0; k < LocationList_temp.size(); k++) {
							if (LocationList_temp.get(k).getId()
									.equals(two_locid[0])) {
								// update the position of TargetList
								LocationList_temp.add(0,
										LocationList_temp.get(k));
								LocationList_temp.remove(k + 1);
								y = y + 150;
							}
						}
						// self-loop branch: drop the remembered x
						stack_x.pop();
					} else {
						for (int k = 0; k < LocationList_temp.size(); k++) {
							if (LocationList_temp.get(k).getId()
									.equals(two_locid[0])) {
								// update the position of TargetList
								LocationList_temp.add(0,
										LocationList_temp.get(k));
								LocationList_temp.remove(k + 1);

								// set the correct position of TargetList
								LocationList_temp
										.get(0)
										.setX(x
												- (100 - (stack_x.size() - 1) * 24));
								LocationList_temp.get(0).setY(y + 150);
							}
							if (LocationList_temp.get(k).getId()
									.equals(two_locid[1])) {
								// update the position of TargetList
								Location second = LocationList_temp.get(k);
								LocationList_temp.add(1,
										LocationList_temp.get(k));
								LocationList_temp.remove(k + 1);

								// set the correct position of TargetList; from index 0 the add and
								// remove leave it in place, so index 1 may hold another location
								second
										.setX(x
												+ (100 - (stack_x.size() - 1) * 24));
								second.setY(y + 150);
							}
						}
					}
				} else if (loc.getIncoming().contains(" ")) {
					// Target location

					if (loc.getX() == 0 && loc.getY() == 0) {

						// set the correct position of TargetList
						LocationList_temp.get(0).setX((Integer) stack_x.pop());
						LocationList_temp.get(0).setY(y);

						// The first visit of a join location takes the remembered branch x and is
						// moved back behind the second branch. It is placed fully only when it
						// reaches the front again, now with a non-zero position.
						LocationList_temp.add(2, LocationList_temp.get(0));
						LocationList_temp.remove(0);
					} else {
						String next = null;
						LocationList
								.get(LocationList.indexOf(loc)).setX(loc.getX());
						LocationList
								.get(LocationList.indexOf(loc)).setY(loc.getY());
						x = loc.getX();
						y = loc.getY();
						for (int i = 0; i < t_size; i++) {
							if (TransitionList.get(i).getSource()
									.equals(loc.getId())) {
								next = TransitionList.get(i).getTarget();
							}
						}
						LocationList_temp.remove(0);
						for (int k = 0; k < LocationList_temp.size(); k++) {
							if (LocationList_temp.get(k).getId().equals(next)) {
								// update the position of TargetList
								LocationList_temp.add(0,
										LocationList_temp.get(k));
								LocationList_temp.remove(k + 1);
								y = y + 150;
							}
						}
					}
				} else {
					// Other Location

					// set the correct position of other location
					if (loc.getX() == 0 && loc.getY() == 0) {

						LocationList.get(LocationList.indexOf(loc)).setX(x);
						LocationList.get(LocationList.indexOf(loc)).setY(y);
						y = y + 150;
					} else {
						LocationList.get(LocationList.indexOf(loc)).setX(
								loc.getX());
						LocationList.get(LocationList.indexOf(loc)).setY(
								loc.getY());
						x = loc.getX();
						y = loc.getY() + 150;
					}
					String next = null;
					for (int i = 0; i < t_size; i++) {
						if (TransitionList.get(i).getSource()
								.equals(loc.getId())) {
							next = TransitionList.get(i).getTarget();
						}
					}
					LocationList_temp.remove(0);
					for (int k = 0; k < LocationList_temp.size(); k++) {
						if (LocationList_temp.get(k).getId().equals(next)) {
							// update the position of TargetList
							LocationList_temp.add(0, LocationList_temp.get(k));
							LocationList_temp.remove(k + 1);
						}
					}
				}
			}
		}
		System.out.println("XYLocation successfully !");
		return LocationList;
	}
}
