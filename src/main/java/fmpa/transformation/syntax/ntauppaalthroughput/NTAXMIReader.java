package fmpa.transformation.syntax.ntauppaalthroughput;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the NTA model (<model>.xmi) into an Nta and its templates, and lays out each template's
 * locations with XYLocation. Both NTA syntax steps use it.
 */
public class NTAXMIReader {

	private Nta nta;
	private ArrayList<Template> TemplateList = new ArrayList<Template>();

	public NTAXMIReader(String sourceFile) throws Exception {
		// Parse errors propagate to the caller.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(sourceFile));
		nta = new Nta(document.getDocumentElement());
		// Searches the whole document, so templates come in document order.
		NodeList templates = document.getElementsByTagName("template");
		for (int i = 0; i < templates.getLength(); i++) {
			Template template = new Template((Element) templates.item(i));
			// Laid out before the template is listed, so every template returned has positioned
			// locations.
			new XYLocation(0, 0, template.getLocationList(), template.getTransitionList()).valueOfXY();
			TemplateList.add(template);
		}
	}

	public Nta getNta() {
		return nta;
	}

	public ArrayList<Template> getTemplateList() {
		return TemplateList;
	}
}
