/*
 * Writes a DOM document to the target XML file and then writes a query file beside it. The queries
 * come from the global declaration text in the first child of the nta element: a deadlock check,
 * an A[] bound check for each integer declared before the first urgent channel, and an A<>
 * reachability check built from sys_conc and the integers after it. WriteUPPAALXMLToFile produces
 * both outputs and calls get_q1 and get_q2 itself.
 */
package fmpa.transformation.syntax.ntauppaalthroughput;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

// write Document into xml file
public class UPPAALXMLToFile {
	
	//private field	
	private Document document;
	private String targetFile;
	private ArrayList<Template> TemplateList;
		
	//Constructors
	public UPPAALXMLToFile(Document _document,String _targetFile,ArrayList<Template> TemplateList)
	{
		document=_document;
		targetFile=_targetFile;
		this.TemplateList=TemplateList;
		
	}
	
	
	//get engine queries of properties
	public String get_q1(){
		String q1="";
		String ntadeclaration=document.getElementsByTagName("nta").item(0).getFirstChild().getTextContent();		
		
		int first_int=ntadeclaration.indexOf("int ");
		int first_urgent_chan=ntadeclaration.indexOf("urgent chan ");
		
		if(first_int!=-1&&first_urgent_chan!=-1){		
		// Example: 'int a=1;\nint b=0;\nurgent chan go;' gives 'A[] a>=0' and 'A[] b>=0' on
		// separate lines; if either marker is absent, q1 stays empty.
		String temp=ntadeclaration.substring(first_int, first_urgent_chan);
					  
			// '.' does not match a newline, so '=.*;' rewrites each declaration line on its own.
			q1=temp.replaceAll("int", "A[]").replaceAll("=.*;",">=0");
		}
		return q1;
		
	};
	
	public String get_q2(){
		String q2="A<>";
		String ntadeclaration=document.getElementsByTagName("nta").item(0).getFirstChild().getTextContent();		
		
		int sys_conc_index=ntadeclaration.indexOf("int sys_conc");
		int first_urgent_chan=ntadeclaration.indexOf("urgent chan ");
		
		if(sys_conc_index!=-1&&first_urgent_chan!=-1){		
		// Cutting two characters before 'urgent chan' drops the final ';' and newline; 'int
		// sys_conc=3;\nint x=5;\nurgent chan go;' yields 'A<>sys_conc==3&&x==0'.
		String temp=ntadeclaration.substring(sys_conc_index, first_urgent_chan-2);
		String temp1=temp.replaceAll("int ", "").replaceAll(";\n" , ";");
		String[] temp2=temp1.split(";");
		
				
		for(int i=0; i<temp2.length;i++){
		  if(i==0){
		  	String temp3=temp2[i].replaceAll("=","==");
		  	q2+=temp3;
		  }
		  else{
			  // Text from '=' on, such as '=5', is used as a regex that swaps the value for '==0'.
			  String regex=temp2[i].substring(temp2[i].indexOf("="));
			  String temp3=temp2[i].replaceAll(regex, "==0");
			  q2+="&&"+temp3;
		  }			
		}
		
	}
	return q2;
		
	};

	
	//write xml to file with given file name
	public void WriteUPPAALXMLToFile() {

			try {
				
				//1- xml,2- q 
				TransformerFactory transFactory = TransformerFactory.newInstance();
			    Transformer transformer = transFactory.newTransformer();

			    DOMSource domSource = new DOMSource(document);
					
				//StreamResult for xml
			    File file = new File(targetFile);
			    FileOutputStream out = new FileOutputStream(file);
			    StreamResult xmlResult = new StreamResult(out);			   
				transformer.transform(domSource, xmlResult);
				out.close();
				
				//FileWriter for queries
				File q_file = new File(targetFile.replaceAll("\\.xml$", ".q"));
				FileWriter q_out = new FileWriter(q_file);
				BufferedWriter q_out_buf = new BufferedWriter(q_out);
				// Query lines: the deadlock check, q1 (possibly several lines), q2, then a blank
				// line.
				q_out_buf.write("A[] not deadlock" +"\n");
				q_out_buf.write(get_q1()+"\n");
				q_out_buf.write(get_q2()+"\n");
				q_out_buf.newLine();
				q_out_buf.close();
				q_out.close();


				} catch (Exception e) {
					// Any transform or I/O failure is printed and handed on to the caller.
					System.out.println(e);
					throw new RuntimeException(e);
				}
			
	}
}
