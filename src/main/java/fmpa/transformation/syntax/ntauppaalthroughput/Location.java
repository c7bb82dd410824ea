package fmpa.transformation.syntax.ntauppaalthroughput;

import org.w3c.dom.Element;

/**
 * A location of a template. Its position starts at 0,0 and is set by XYLocation; incoming and
 * outgoing hold the space-separated ids of its transitions.
 */
public class Location {

	private String id;
	private String name;
	private String label;
	private boolean isInitial;
	private boolean isUrgent;
	private boolean isCommitted;
	private String incoming;
	private String outgoing;
	private int x;
	private int y;

	public Location(Element element) {
		// Absent attributes read as "" here, so the flags below default to false and
		// incoming/outgoing to "". Only label uses hasAttribute, to keep "no invariant" as null.
		id = element.getAttribute("id");
		name = element.getAttribute("name");
		// the invariant; null when the location has none
		label = element.hasAttribute("label") ? element.getAttribute("label") : null;
		// Only "true", in any case, gives true.
		isInitial = Boolean.parseBoolean(element.getAttribute("isInitial"));
		isUrgent = Boolean.parseBoolean(element.getAttribute("isUrgent"));
		isCommitted = Boolean.parseBoolean(element.getAttribute("isCommitted"));
		incoming = element.getAttribute("incoming");
		outgoing = element.getAttribute("outgoing");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public boolean getIsInitial() {
		return isInitial;
	}

	public boolean getIsUrgent() {
		return isUrgent;
	}

	public boolean getIsCommitted() {
		return isCommitted;
	}

	public String getIncoming() {
		return incoming;
	}

	public String getOutgoing() {
		return outgoing;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * Called by XYLocation during layout. The Location constructor never sets x or y.
	 */
	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}
}
