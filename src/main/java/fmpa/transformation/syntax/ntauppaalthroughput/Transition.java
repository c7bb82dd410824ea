package fmpa.transformation.syntax.ntauppaalthroughput;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An edge between two location or branchpoint ids; its labels are kept as kind, text, kind, text,
 * ... in document order.
 */
public class Transition {

	private String source;
	private String target;
	private ArrayList<String> label = new ArrayList<String>();

	public Transition(Element element) {
		source = element.getAttribute("source");
		target = element.getAttribute("target");
		// Flattens labels into pairs: index 2k holds the kind and 2k+1 the text, so the list size
		// is always even.
		NodeList labels = element.getElementsByTagName("label");
		for (int i = 0; i < labels.getLength(); i++) {
			Element l = (Element) labels.item(i);
			label.add(l.getAttribute("kind"));
			label.add(l.getAttribute("text"));
		}
	}

	public String getSource() {
		return source;
	}

	public String getTarget() {
		return target;
	}

	public ArrayList<String> getLabel() {
		return label;
	}
}
