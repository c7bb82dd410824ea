package fmpa.transformation.syntax.ntauppaalresponsetime;

import fmpa.console.PrintToConsole;
import fmpa.transformation.syntax.ntauppaalthroughput.NTAXMIReader;
import fmpa.transformation.syntax.ntauppaalthroughput.UPPAALXMLToFile;

/**
 * Turns the NTA model (<model>.xmi) into the UPPAAL model (<model>.xml), with branchpoints and
 * probability labels, and its query file (<model>.q) for the response-time analysis.
 */
public class NTAUPPAALSyntaxResponseTime {

	private String sourceFile;
	private String targetFile;
	private UPPAALXMLToFile uppaalXMLToFile;

	public NTAUPPAALSyntaxResponseTime(String sourceFile, String targetFile) {
		this.sourceFile = sourceFile;
		this.targetFile = targetFile;
	}

	/**
	 * Failures are printed to the FMPA console, not thrown. Callers find out only by the missing
	 * target file.
	 */
	public void NTAXML2UPPAALXML() {
		try {
			NTAXMIReader reader = new NTAXMIReader(sourceFile);
			WriteUPPAALXML writeUPPAALXML = new WriteUPPAALXML(reader.getNta(), reader.getTemplateList());
			uppaalXMLToFile = new UPPAALXMLToFile(writeUPPAALXML.UPPAALXML(), targetFile, reader.getTemplateList());
			uppaalXMLToFile.WriteUPPAALXMLToFile();
		} catch (Exception e) {
			PrintToConsole.print(e.getMessage());
		}
	}

	// the existential completion query: some scheduling finishes every request
	public String get_q() {
		// Precondition: NTAXML2UPPAALXML has succeeded, since uppaalXMLToFile is set there.
		// Example: "A<>sys_conc==0&&actors==0" becomes "E<>sys_conc==0&&actors==0".
		return uppaalXMLToFile.get_q2().replaceAll("A<>", "E<>");
	}
}
