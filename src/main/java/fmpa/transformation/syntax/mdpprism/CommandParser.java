/*
 * Reads every command element from the XML source and appends one PRISM-style command line per
 * element to the target file, then ends the module with endmodule. Each command is first parsed
 * into the shared fields (guard source names, guard target names, one CommandUpdateParser per
 * update). Those fields are then turned into a guard such as "[ ] S1> 0 & S2<1 -> " followed by
 * probability-weighted updates. The target is opened in append mode, so these lines follow what is
 * already there; in MDPPRISMSyntax that is the header LvariableParser writes.
 */
package fmpa.transformation.syntax.mdpprism;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Working state for one command at a time; parser() resets every list and string at the start of
 * each loop pass, so nothing carries over between commands.
 */
public class CommandParser {
	private String sourceFile;
	private String targetFile;
	/**
	 * Each name here becomes a "> 0" condition in the guard.
	 */
	private List<String>guardSourceVariableList;                 //from Variable list
	/**
	 * Each name here becomes a "<1" condition, or "<1000" when the trimmed name is End or Error.
	 */
	private List<String>guardTargetVariableList;               //to variable list
	/**
	 * One entry per update element of the current command, in document order; each entry holds
	 * lists created just for it, so clearing this list leaves them untouched.
	 */
	private List<CommandUpdateParser> commandUpdateParserList;   //update
	private String actionName;
	private String commandExpression;                           //single expression about the  command
	
	public CommandParser(String sourceFile,String targetFile){
		this.sourceFile=sourceFile;
		this.targetFile=targetFile;
		actionName=new String();
		commandExpression=new String();
		guardSourceVariableList=new ArrayList<String>();
		guardTargetVariableList=new ArrayList<String>();
		commandUpdateParserList=new ArrayList<CommandUpdateParser>();
	}
	
	/**
	 * Any file access or XML parsing failure propagates to the caller as an exception.
	 */
	public void parser()throws Exception{
		File outPutFile=new File(targetFile);
		// The true flag appends, so existing content stays and each call adds its commands plus
		// one endmodule line.
		BufferedWriter outPut=new BufferedWriter(new FileWriter(outPutFile,true));
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();//create the factory of DOM parser
		// These features are set before newDocumentBuilder is called, so the builder below is
		// created with external entities and external DTD loading turned off.
		factory.setFeature("http://xml.org/sax/features/external-general-entities",false);       //no external entities
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
		DocumentBuilder builder=factory.newDocumentBuilder();               //create DocBuilder  
		Document document=builder.parse(sourceFile);      
		// All command elements at any depth, in document order.
		NodeList nodelist=document.getElementsByTagName("command");
		for(int i=0;i<nodelist.getLength();i++){
			actionName="";
			commandExpression="";
			guardSourceVariableList.clear();
			guardTargetVariableList.clear();
			commandUpdateParserList.clear();
			Node node=nodelist.item(i);                                            //command
			Element elementNode=(Element)node;                                
			actionName=elementNode.getAttribute("actionname");                     //actionname
			// Only the first guard under the command is used; without one, guardElementNode is
			// null and the next lookup throws.
			Node guardNode=elementNode.getElementsByTagName("guard").item(0);      //guard
			Element guardElementNode=(Element)guardNode;
			// The text of the first svariablename under the guard is trimmed and split on single
			// spaces, e.g. " S1 mu " gives [S1, mu]; an element with no text has no first child,
			// so this call throws.
			String [] guardSourceVariableArray=guardElementNode.getElementsByTagName("svariablename").item(0).getFirstChild().getNodeValue().trim().split(" "); 
			//from states  list   Sx    
			for(int j=0;j<guardSourceVariableArray.length;j++){
				guardSourceVariableList.add(guardSourceVariableArray[j]);                                 
			} 
			String[] guardTargetVariableArray=guardElementNode.getElementsByTagName("tvariablename").item(0).getFirstChild().getNodeValue().trim().split(" ");
			 //to states list–> Sy
			for(int j=0;j<guardTargetVariableArray.length;j++){
				guardTargetVariableList.add(guardTargetVariableArray[j]);                                 
			}
			NodeList updateNodeList=elementNode.getElementsByTagName("update");       //update list
			for(int j=0;j<updateNodeList.getLength();j++){
				Node updateNode=updateNodeList.item(j);
				Element updateElementNode=(Element)updateNode;
				String prob;
				if(updateElementNode.hasAttribute("prob")){                          //probability in update
					prob=updateElementNode.getAttribute("prob");
				}
				else{
					// An update without a prob attribute gets the probability text "0".
					prob="0";
				}
				// Update names are read like the guard's, but into fresh lists that are handed to
				// this update's CommandUpdateParser.
				String[] updateSourceVariableArray=updateElementNode.getElementsByTagName("svariablename").item(0).getFirstChild().getNodeValue().trim().split(" ");
				List<String> updateSourceVariableList=new ArrayList<String>();
				for(int k=0;k<updateSourceVariableArray.length;k++){
					updateSourceVariableList.add(updateSourceVariableArray[k]);                                 
				}
				String[] updateTargetVariableArray=updateElementNode.getElementsByTagName("tvariablename").item(0).getFirstChild().getNodeValue().trim().split(" ");
				List<String> updateTargetVariableList=new ArrayList<String>();
				for(int k=0;k<updateTargetVariableArray.length;k++){
					updateTargetVariableList.add(updateTargetVariableArray[k]);                                 
				}
				commandUpdateParserList.add(new CommandUpdateParser(prob,updateSourceVariableList,updateTargetVariableList)); 
				//command+update
			}
			//start to generate the expression of the command
			commandExpression="[ ] ";
			for(int j=0;j<guardSourceVariableList.size();j++){
				commandExpression+=guardSourceVariableList.get(j)+"> 0 & ";                               //“S1> 0 & mu> 0 ->”
			}
			//generate the transation to the result states
			if(guardTargetVariableList.size()>0){
				for(int j=0;j<guardTargetVariableList.size();j++){
					if(j<guardTargetVariableList.size()-1){
						if(!guardTargetVariableList.get(j).trim().equals("End")&&!guardTargetVariableList.get(j).trim().equals("Error")){
						    commandExpression+=guardTargetVariableList.get(j)+"<1"+" & ";                             //“& S2<1 & S3<1 &”
						}
						else if((guardTargetVariableList.get(j).trim().equals("End")||guardTargetVariableList.get(j).trim().equals("Error"))){
							// The 1000 bound for End and Error matches the [0 .. 1000] range
							// LvariableParser declares for those names.
							commandExpression+=guardTargetVariableList.get(j)+"<1000"+" & ";
						}
					}
					else{
						if(!guardTargetVariableList.get(j).trim().equals("End")&&!guardTargetVariableList.get(j).trim().equals("Error")){
						    commandExpression+=guardTargetVariableList.get(j)+"<1 ";                             //“S5<1 ->”
						}
						else if((guardTargetVariableList.get(j).trim().equals("End")||guardTargetVariableList.get(j).trim().equals("Error"))){
							commandExpression+=guardTargetVariableList.get(j)+"<1000"+" ";
						}
					}
				}
			}	
			commandExpression+="-> ";
			// Each update becomes "prob : ", then a decrement for every source name and an
			// increment for every target name; updates are joined by " + " and the last ends with
			// " ;".
			for(int j=0;j<commandUpdateParserList.size();j++){
				commandExpression+=commandUpdateParserList.get(j).getProb()+" : ";                          //“e1/2” of “e1/2:”  
				//update processes in the update part(start)
				for(int k=0;k<commandUpdateParserList.get(j).getUpdateSourceVariableList().size();k++){
					String tempStr=commandUpdateParserList.get(j).getUpdateSourceVariableList().get(k);
					// Each decrement ends with "&", which joins it to the increments that follow.
					commandExpression+="("+tempStr+"' = "+tempStr+" -1) &";
				}
				if(commandUpdateParserList.get(j).getUpdateTargetVariableList().size()>0){
					for(int k=0;k<commandUpdateParserList.get(j).getUpdateTargetVariableList().size();k++){
						String tempStr=commandUpdateParserList.get(j).getUpdateTargetVariableList().get(k);
						// Every increment but the last ends with "&".
						if(k<commandUpdateParserList.get(j).getUpdateTargetVariableList().size()-1){
							commandExpression+="("+tempStr+"' = "+tempStr+" +1) &";  
						}
						else{
							commandExpression+="("+tempStr+"' = "+tempStr+" +1) ";
						}
					}
				}	
				//update processes in the update part(end)
				if(j<commandUpdateParserList.size()-1){
					commandExpression+=" + ";
				}
				else{
					commandExpression+=" ;";
				}	
			}
			// Example: guard S1 / S2 with one update prob 1, source S1, target S2 gives "[ ] S1> 0
			// & S2<1 -> 1 : (S1' = S1 -1) &(S2' = S2 +1)  ;".
			System.out.println(commandExpression);
			outPut.write(commandExpression);
			outPut.write("\n");
		}
		// Written once after all commands, even when the source has no command elements.
		System.out.println("endmodule\n");
		outPut.write("endmodule\n");
		// Closing flushes the buffered lines to the file.
		outPut.close();
	}
}
