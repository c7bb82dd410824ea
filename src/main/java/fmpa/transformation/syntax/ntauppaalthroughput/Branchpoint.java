/*
 * Holds one branchpoint element's id and position, read once in the constructor and then only
 * returned.
 */
package fmpa.transformation.syntax.ntauppaalthroughput;

import org.w3c.dom.Element;

/**
 * A probabilistic branchpoint of a template.
 */
public class Branchpoint {

	private String id;
	private int x;
	private int y;

	public Branchpoint(Element element) {
		id = element.getAttribute("id");
		// A missing x or y attribute yields 0, and a value that is not an integer makes parseInt
		// throw.
		x = element.hasAttribute("x") ? Integer.parseInt(element.getAttribute("x")) : 0;
		y = element.hasAttribute("y") ? Integer.parseInt(element.getAttribute("y")) : 0;
	}

	public String getId() {
		return id;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
