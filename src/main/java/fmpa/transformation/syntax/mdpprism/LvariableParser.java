/*
 * Writes the start of the PRISM MDP model: it overwrites the target file with "mdp" and "module
 * M", then one declaration per distinct lvariabledel name in the XML source. Names are collected
 * in document order and duplicates are dropped by name, keeping the first. Each name is declared
 * with range [0 .. 1], or [0 .. 1000] for End and Error, plus its initvalue or 0. Every line
 * written is also printed to standard output.
 */
package fmpa.transformation.syntax.mdpprism;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LvariableParser {
	private String sourceFile;                //XML source file
	private String targetFile;               //The target file by using PRISM syntax
	
	public LvariableParser(String sourceFile,String targetFile){
       this.sourceFile=sourceFile;
       this.targetFile=targetFile;
	}
	
	public void parser() throws Exception{
		File outPutFile=new File(targetFile);
		if(!outPutFile.exists()){
			outPutFile.createNewFile();
		}
		// Opened without append, so earlier content of the target is replaced; CommandParser
		// appends to this file afterwards.
		BufferedWriter outPut=new BufferedWriter(new FileWriter(outPutFile));
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();//create the factory of DOM parser
		factory.setFeature("http://xml.org/sax/features/external-general-entities",false);       //no external entities
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
		DocumentBuilder builder=factory.newDocumentBuilder();               //create DocBuilder  
		Document document=builder.parse(sourceFile);                        //The Document parsed into the parser
		NodeList nodelist=document.getElementsByTagName("lvariabledel");    //all lvariabledel nodes of the document
		int size=nodelist.getLength();
		ArrayList<LavariableClass> lvariablelist=new ArrayList<LavariableClass>();
		for(int i=0;i<size;i++){                                            //By the sequence of XML
			Node node=nodelist.item(i);
			Element elementNode=(Element)node;                                  
			String lvariableName=elementNode.getAttribute("name");               
			String initvalue;
			if(elementNode.hasAttribute("initvalue")){                      //if node has the attribute of initvalue                   
				initvalue=elementNode.getAttribute("initvalue");
			}
			else{
				// A missing initvalue attribute is written as init 0.
				initvalue="0";                                              //if node has no attribute of initvalue
			}
			lvariablelist.add(new LavariableClass(lvariableName,initvalue));
			// Deduplicating after each add keeps the first entry for a name: S1 with initvalue 1
			// followed by S1 without one leaves only the first, so "S1 : [0 .. 1] init 1;" is
			// written.
			lvariablelist=removeLvariabeDuplicate(lvariablelist);//remove the duplicate elements in the list
		}
		System.out.println("mdp");
		outPut.write("mdp\n");
		System.out.println("module M");
		outPut.write("module M\n");
		for(int i=0;i<lvariablelist.size();i++){
			// The End/Error test trims the name, but the declaration writes it as read.
			if((!lvariablelist.get(i).getLvariableName().trim().equals("End"))&&
				(!lvariablelist.get(i).getLvariableName().trim().equals("Error"))){
			    System.out.println(lvariablelist.get(i).getLvariableName()+" : [0 .. 1] init "+lvariablelist.get(i).getInitvalue()+";");
			    outPut.write(lvariablelist.get(i).getLvariableName()+" : [0 .. 1] init "+lvariablelist.get(i).getInitvalue()+";\n");
			}
			else{
				 System.out.println(lvariablelist.get(i).getLvariableName()+" : [0 .. 1000] init "+lvariablelist.get(i).getInitvalue()+";");
				 outPut.write(lvariablelist.get(i).getLvariableName()+" : [0 .. 1000] init "+lvariablelist.get(i).getInitvalue()+";\n");
			}
		}
		outPut.close();
	}
	//remove duplicate elements in list<lavariableClass>
	public ArrayList<LavariableClass> removeLvariabeDuplicate(ArrayList<LavariableClass> lvariablelist){
		ArrayList<LavariableClass> newlvariablelist=new ArrayList<LavariableClass>();
        for(int i=0;i<lvariablelist.size();i++){
        	boolean exist=false;
        	for(int j=0;j<newlvariablelist.size();j++){
        		if(lvariablelist.get(i).getLvariableName().equals(newlvariablelist.get(j).getLvariableName())){
        			exist=true;
        			break;
        		}
        	}
        	if(!exist){
        		newlvariablelist.add(lvariablelist.get(i));
        	}
        }
        return newlvariablelist;
	}
}
