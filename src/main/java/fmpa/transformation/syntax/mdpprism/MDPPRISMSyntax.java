/*
 * Builds the whole PRISM model in two steps. LvariableParser rewrites the target with the header
 * and declarations, then CommandParser appends the commands and endmodule. The order matters
 * because only the first step truncates the file.
 */
package fmpa.transformation.syntax.mdpprism;

import fmpa.console.PrintToConsole;

public class MDPPRISMSyntax {

	private String sourceFile;
	private String targetFile;
	
	public MDPPRISMSyntax(String sourceFile,String targetFile){
		this.sourceFile=sourceFile;
		this.targetFile=targetFile;
	}
	public void parser(){
		try {
			LvariableParser lvariableParser =new LvariableParser(sourceFile,targetFile);
			lvariableParser.parser();
			CommandParser commandParser=new CommandParser(sourceFile,targetFile);
			commandParser.parser();

		} 
		catch (Exception e) {
			// A failure in either step is reduced to its message on the console; if the first step
			// fails, the second never runs.
			PrintToConsole.print(e.getMessage());
		}
	}
}
