/*
 * Reads the NTA file with NTAXMIReader, renders it with WriteUPPAALXML and writes the model and
 * queries with UPPAALXMLToFile, keeping the last two for the getters. NTAXML2UPPAALXML must run
 * first, because every getter reads a field it sets.
 */
package fmpa.transformation.syntax.ntauppaalthroughput;

import fmpa.console.PrintToConsole;

/**
 * Turns the NTA model (<model>.xmi) into the UPPAAL model (<model>.xml) and its query file
 * (<model>.q) for the throughput analysis.
 */
public class NTAUPPAALSyntaxThroughput {

	private String sourceFile;
	private String targetFile;
	private WriteUPPAALXML writeUPPAALXML;
	private UPPAALXMLToFile uppaalXMLToFile;

	public NTAUPPAALSyntaxThroughput(String sourceFile, String targetFile) {
		this.sourceFile = sourceFile;
		this.targetFile = targetFile;
	}

	public void NTAXML2UPPAALXML() {
		try {
			NTAXMIReader reader = new NTAXMIReader(sourceFile);
			writeUPPAALXML = new WriteUPPAALXML(reader.getNta(), reader.getTemplateList());
			uppaalXMLToFile = new UPPAALXMLToFile(writeUPPAALXML.UPPAALXML(), targetFile, reader.getTemplateList());
			uppaalXMLToFile.WriteUPPAALXMLToFile();
		} catch (Exception e) {
			PrintToConsole.print(e.getMessage());
		}
	}

	public int get_actor_num() {
		return writeUPPAALXML.get_actor_num();
	}

	public int get_top_maxT() {
		return writeUPPAALXML.get_top_max();
	}

	public String get_q2() {
		return uppaalXMLToFile.get_q2();
	}

	public String get_time_unit() {
		return writeUPPAALXML.get_time_unit();
	}
}
