/*
 * Pairs a variable name with its initial value text, as read from one lvariabledel element by
 * LvariableParser.
 */
package fmpa.transformation.syntax.mdpprism;

public class LavariableClass {
	private String lvariableName;          //LvariableName
	private String initvalue;              //lVariable 0-1 
	
	public LavariableClass(String lvariableName,String initvalue){
		this.lvariableName=lvariableName;
		this.initvalue=initvalue;
	}
	public String getLvariableName(){
		return this.lvariableName;
	}
	public String getInitvalue(){
		return this.initvalue;
	}
}
