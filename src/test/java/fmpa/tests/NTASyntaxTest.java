/*
 * Converts small NTA models with both syntax classes and checks the UPPAAL files they write. It
 * checks structure through wellFormed, exact declaration and system blocks, query files and getter
 * values, layout coordinates, and how process counts and template parameters shape the system
 * block. The helpers convert modelName.xmi in the cache to modelName.xml beside it. Each test uses
 * its own model names, so no two tests write the same files.
 */
package fmpa.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import fmpa.transformation.syntax.ntauppaalresponsetime.NTAUPPAALSyntaxResponseTime;
import fmpa.transformation.syntax.ntauppaalthroughput.NTAUPPAALSyntaxThroughput;

/** The NTA model becomes a UPPAAL model and its queries. */
public class NTASyntaxTest {

	/** every template has its init and every transition joins existing locations or branchpoints */
	static Document wellFormed(String file) throws Exception {
		// Parses the written file as plain XML; a malformed file fails here with a parse
		// exception.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
		NodeList templates = document.getElementsByTagName("template");
		assertTrue(templates.getLength() > 0);
		for (int i = 0; i < templates.getLength(); i++) {
			Element template = (Element) templates.item(i);
			// The id set is built per template, so a reference into another template's locations
			// fails the check.
			Set<String> ids = new HashSet<String>();
			for (String kind : new String[] { "location", "branchpoint" }) {
				NodeList nodes = template.getElementsByTagName(kind);
				for (int j = 0; j < nodes.getLength(); j++) {
					ids.add(((Element) nodes.item(j)).getAttribute("id"));
				}
			}
			// Only the first init element is checked; in a template with none, getAttribute runs
			// on null and the test ends in a NullPointerException rather than an assertion.
			assertTrue(ids.contains(((Element) template.getElementsByTagName("init").item(0)).getAttribute("ref")));
			for (String end : new String[] { "source", "target" }) {
				// The source and target elements carry a transition's endpoints in their ref
				// attribute, and each must name a location or branchpoint of this template.
				NodeList refs = template.getElementsByTagName(end);
				for (int j = 0; j < refs.getLength(); j++) {
					assertTrue(ids.contains(((Element) refs.item(j)).getAttribute("ref")));
				}
			}
		}
		return document;
	}

	@Test
	public void throughputModelAndQueries() throws Exception {
		Ui.model("nta-throughput.xmi", "syntaxT");
		NTAUPPAALSyntaxThroughput syntax = new NTAUPPAALSyntaxThroughput(Ui.cache() + "syntaxT.xmi",
				Ui.cache() + "syntaxT.xml");
		syntax.NTAXML2UPPAALXML();

		Document uppaal = wellFormed(Ui.cache() + "syntaxT.xml");
		// The declaration block is compared whole, so any change in the order, spacing or line
		// breaks of the global declaration breaks this test.
		assertEquals("int sys_conc=0;\nint Act_done=0;\nint actors=2;\nurgent chan go;",
				uppaal.getElementsByTagName("declaration").item(0).getTextContent());
		// The raw text is searched so that element order and XML escaping, such as &lt; in the
		// invariant x<=5, are checked as written.
		String text = Ui.read(new File(Ui.cache() + "syntaxT.xml"));
		assertTrue(text, text.contains("<name>P_Act</name><declaration>clock x;</declaration>"));
		assertTrue(text, text.matches("(?s).*<location id=\"a1\"[^>]*><name[^>]*>work</name>"
				+ "<label kind=\"invariant\"[^>]*>x&lt;=5</label></location>.*"));
		assertTrue(text, text.matches("(?s).*<source ref=\"a0\"/><target ref=\"a1\"/>"
				+ "<label kind=\"synchronisation\"[^>]*>go\\?</label><label kind=\"assignment\"[^>]*>x=0</label>.*"));
		assertTrue(text, text.contains("<urgent/>") && text.contains("<committed/>"));
		// Each instance is named template_n and called with empty parentheses when its template
		// has no parameter; the system line lists the instances in the same order.
		assertEquals("P_Act_1=P_Act();\nP_Act_2=P_Act();\nQ_Start_1=Q_Start();\n\nsystem P_Act_1,P_Act_2,Q_Start_1;\n",
				uppaal.getElementsByTagName("system").item(0).getTextContent());

		// q2 requires every declared int to be back at zero; the query file holds one A[] ...>=0
		// line per such variable after the deadlock query, then q2.
		String q2 = "A<>sys_conc==0&&Act_done==0&&actors==0";
		assertEquals("A[] not deadlock\nA[] sys_conc>=0\nA[] Act_done>=0\nA[] actors>=0\n\n" + q2 + "\n\n",
				Ui.read(new File(Ui.cache() + "syntaxT.q")));
		assertEquals(q2, syntax.get_q2());
		assertEquals(2, syntax.get_actor_num());
		// (5 + 3) for three P_Act processes, plus 2 for Q_Start
		assertEquals(26, syntax.get_top_maxT());
		assertEquals("ms", syntax.get_time_unit());
	}

	@Test
	public void responseTimeModelWithBranchpoint() throws Exception {
		Ui.model("nta-responsetime.xmi", "syntaxR");
		NTAUPPAALSyntaxResponseTime syntax = new NTAUPPAALSyntaxResponseTime(Ui.cache() + "syntaxR.xmi",
				Ui.cache() + "syntaxR.xml");
		syntax.NTAXML2UPPAALXML();

		wellFormed(Ui.cache() + "syntaxR.xml");
		String text = Ui.read(new File(Ui.cache() + "syntaxR.xml"));
		assertTrue(text, text.contains("<branchpoint id=\"b0\""));
		// The branch from b0 carries a probability label and a nail before the transition closes.
		assertTrue(text, text.matches("(?s).*<source ref=\"b0\"/><target ref=\"a1\"/>"
				+ "<label kind=\"probability\"[^>]*>9</label><nail[^>]*/></transition>.*"));
		// get_q turns A<> into E<>; this model declares no Act_done, so the conjunction has only
		// two terms.
		assertEquals("E<>sys_conc==0&&actors==0", syntax.get_q());
	}

	static String system(String modelName) throws Exception {
		return wellFormed(Ui.cache() + modelName + ".xml").getElementsByTagName("system").item(0).getTextContent();
	}

	/**
	 * Returns the converter so callers can read its getters after the conversion.
	 */
	static NTAUPPAALSyntaxThroughput throughput(String modelName) {
		NTAUPPAALSyntaxThroughput syntax = new NTAUPPAALSyntaxThroughput(Ui.cache() + modelName + ".xmi",
				Ui.cache() + modelName + ".xml");
		syntax.NTAXML2UPPAALXML();
		return syntax;
	}

	static void responseTime(String modelName) {
		new NTAUPPAALSyntaxResponseTime(Ui.cache() + modelName + ".xmi", Ui.cache() + modelName + ".xml")
				.NTAXML2UPPAALXML();
	}

	@Test
	public void layoutOfBranchesAndSelfLoops() throws Exception {
		Ui.model("nta-layout.xmi", "layout");
		// the empty invariant of a1 adds nothing to the bound
		assertEquals(5, throughput("layout").get_top_maxT());
		String text = Ui.read(new File(Ui.cache() + "layout.xml"));
		// a3, the second branch of a1 (550,1), stands right of it one row lower
		assertTrue(text, text.contains("<location id=\"a3\" x=\"650\" y=\"151\">"));
		// At least one nail is written with coordinates, and none is written empty.
		assertTrue(text, text.contains("<nail x=") && !text.contains("<nail/>"));
	}

	@Test
	public void systemBlockDeclaresAndPassesEachTemplatesParameters() throws Exception {
		String[] parameters = { "&#10;@Act#x3*2", "", "name=\"P_Act\"", "name=\"P_Act\" parameter=\"chan &amp;a\"",
				"name=\"Q_Start\"", "name=\"Q_Start\" parameter=\"bool &amp;b\"" };
		Ui.model("nta-throughput.xmi", "parametersT", parameters);
		throughput("parametersT");
		// A reference parameter such as chan &a becomes the global declaration chan a;, and each
		// instance passes the bare name a.
		assertEquals("chan a;\nbool b;\n\n\nP_Act_1=P_Act(a);\nQ_Start_1=Q_Start(b);\n\nsystem P_Act_1,Q_Start_1;\n",
				system("parametersT"));
		Ui.model("nta-responsetime.xmi", "parametersR", "&#10;@Act#x1*1", "", parameters[2], parameters[3], "</nta:NTA>",
				"<template name=\"Q_X\" parameter=\"bool &amp;b\"><location id=\"q0\" isInitial=\"true\"/></template></nta:NTA>");
		responseTime("parametersR");
		// The response-time path builds the system block the same way, including for the extra
		// template Q_X.
		assertEquals("chan a;\nbool b;\n\n\nP_Act_1=P_Act(a);\nQ_X_1=Q_X(b);\n\nsystem P_Act_1,Q_X_1;\n",
				system("parametersR"));
	}

	@Test
	public void systemBlockFromProcessCounts() throws Exception {
		// one count for two templates: each instance is declared once
		Ui.model("nta-throughput.xmi", "sharedT", "Q_Start", "Q_Act");
		throughput("sharedT");
		// Instances of templates that share a count are interleaved by index rather than grouped
		// by template.
		assertEquals("P_Act_1=P_Act();\nQ_Act_1=Q_Act();\nP_Act_2=P_Act();\nQ_Act_2=Q_Act();\n\nsystem P_Act_1,Q_Act_1,P_Act_2,Q_Act_2;\n",
				system("sharedT"));
		// counts alone, with no declaration before them
		Ui.model("nta-responsetime.xmi", "countsOnlyR", "int sys_conc=0;&#10;int actors=1;&#10;urgent chan go;&#10;", "");
		responseTime("countsOnlyR");
		assertEquals("P_Act_1=P_Act();\n\nsystem P_Act_1;\n", system("countsOnlyR"));
		// a count that is no number writes no model
		Ui.model("nta-throughput.xmi", "badCountT", "x3*2", "x3*two");
		throughput("badCountT");
		// The conversion's failure is only printed, so the missing .xml file is what shows it.
		assertFalse(new File(Ui.cache() + "badCountT.xml").exists());
	}
}
