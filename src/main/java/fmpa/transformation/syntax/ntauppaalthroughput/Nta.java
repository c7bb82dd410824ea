package fmpa.transformation.syntax.ntauppaalthroughput;

import org.w3c.dom.Element;

/**
 * The network of timed automata: the global declaration (with the process counts after "@") and
 * the comments, which hold the time unit.
 */
public class Nta {

	private String ntaDeclaration;
	private String comments;

	public Nta(Element element) {
		// Missing attributes give "", never null.
		ntaDeclaration = element.getAttribute("ntaDeclaration");
		comments = element.getAttribute("comments");
	}

	public String getNtaDeclaration() {
		return ntaDeclaration;
	}

	public String getComments() {
		return comments;
	}
}
