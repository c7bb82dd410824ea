/*
 * Builds one template from its DOM element: its name, parameter and declaration attributes, then
 * Location, Transition and Branchpoint objects for the matching elements in document order. The
 * getters hand out the lists themselves, so NTAXMIReader's XYLocation pass sets positions on these
 * very Location objects.
 */
package fmpa.transformation.syntax.ntauppaalthroughput;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One timed automaton with its locations, branchpoints and transitions in document order.
 */
public class Template {

	private String name;
	private String parameter;
	private String declaration;
	private ArrayList<Location> LocationList = new ArrayList<Location>();
	private ArrayList<Transition> TransitionList = new ArrayList<Transition>();
	private ArrayList<Branchpoint> BranchpointList = new ArrayList<Branchpoint>();

	public Template(Element element) {
		// getAttribute gives an empty string, not null, for a missing attribute.
		name = element.getAttribute("name");
		parameter = element.getAttribute("parameter");
		declaration = element.getAttribute("declaration");
		// getElementsByTagName searches every descendant, not only direct children, so a location
		// nested deeper in the element is collected too.
		NodeList locations = element.getElementsByTagName("location");
		for (int i = 0; i < locations.getLength(); i++) {
			LocationList.add(new Location((Element) locations.item(i)));
		}
		NodeList transitions = element.getElementsByTagName("transition");
		for (int i = 0; i < transitions.getLength(); i++) {
			TransitionList.add(new Transition((Element) transitions.item(i)));
		}
		NodeList branchpoints = element.getElementsByTagName("branchpoint");
		for (int i = 0; i < branchpoints.getLength(); i++) {
			BranchpointList.add(new Branchpoint((Element) branchpoints.item(i)));
		}
	}

	public String getName() {
		return name;
	}

	public String getParameter() {
		return parameter;
	}

	public String getDeclaration() {
		return declaration;
	}

	public ArrayList<Location> getLocationList() {
		return LocationList;
	}

	public ArrayList<Transition> getTransitionList() {
		return TransitionList;
	}

	public ArrayList<Branchpoint> getBranchpointList() {
		return BranchpointList;
	}
}
