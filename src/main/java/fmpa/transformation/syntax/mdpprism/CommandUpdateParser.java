/*
 * Holds one parsed update of a command: its probability text, the names it decrements and the
 * names it increments. CommandParser builds one per update element and reads it back through the
 * getters; the lists are stored and returned as passed, not copied.
 */
package fmpa.transformation.syntax.mdpprism;

import java.util.List;

public class CommandUpdateParser {
	private String prob;                       //probability “e1/2” of “e1/2:”
	private List<String> updateSourceVariableList;    //from update updateSX
	private List<String> updateTargetVariableList;    //From update updateSY
	
	public CommandUpdateParser(String prob,List<String> updateSourceVariableList,List<String> updateTargetVariableList){
		this.prob=prob;
		this.updateSourceVariableList=updateSourceVariableList;
		this.updateTargetVariableList=updateTargetVariableList;
	}
	public String getProb(){
		return this.prob;
	}
	public List<String> getUpdateSourceVariableList(){
		return this.updateSourceVariableList;
	}
	public List<String> getUpdateTargetVariableList(){
		return this.updateTargetVariableList;
	}
}
