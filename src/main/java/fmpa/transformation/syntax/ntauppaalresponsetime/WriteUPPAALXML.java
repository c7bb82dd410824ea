/*
 * Turns an Nta and its list of templates into a DOM Document in UPPAAL's timed-automata XML shape:
 * a root nta element, an optional global declaration, one template element per Template, and a
 * closing system element. UPPAALXML walks each template's locations, branchpoints and transitions,
 * and computes label and nail coordinates from location positions so that self-loops and
 * probability branches are drawn apart. It splits the global declaration at its first "@" and
 * keeps the tail in conc_num_dec, which get_system_declaration parses into numbered instances per
 * activity. get_system_declaration reads document, nta, sizetemplate and conc_num_dec, so it only
 * works after UPPAALXML has set them.
 */
package fmpa.transformation.syntax.ntauppaalresponsetime;

import fmpa.transformation.syntax.ntauppaalthroughput.*;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WriteUPPAALXML {
	/**
	 * Templates in output order; UPPAALXML stores its size in sizetemplate, and
	 * get_system_declaration indexes the list again with that count.
	 */
	private ArrayList<Template> TemplateList;
	private Nta ntaNode = null;
	/**
	 * Created anew on each UPPAALXML call and returned by it; get_system_declaration adds its
	 * system element under the root held in nta.
	 */
	private Document document = null;
	
	/**
	 * Tail of the global declaration from its first "@"; while empty, get_system_declaration makes
	 * exactly one instance per template.
	 */
	private String conc_num_dec = "";
	private int sizetemplate = 0;
	
	private Element nta = null;

	/**
	 * Only stores the references; nothing is read until UPPAALXML runs.
	 */
	public WriteUPPAALXML(Nta ntaNode, ArrayList<Template> TemplateList) {
		this.TemplateList = TemplateList;
		this.ntaNode = ntaNode;
	}

	/**
	 * Any exception is printed and handed on as a RuntimeException, so no partly built document
	 * is returned.
	 */
	public Document UPPAALXML() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.newDocument();
			
			nta = document.createElement("nta");
			document.appendChild(nta);

			sizetemplate = TemplateList.size();
			// A null or empty global declaration writes no declaration element and leaves
			// conc_num_dec as it was.
			if(ntaNode.getNtaDeclaration()!=null && !ntaNode.getNtaDeclaration().isEmpty()){
				Element declaration = document.createElement("declaration");
				
				// everything from the first "@" on holds the process counts per activity
				int i = ntaNode.getNtaDeclaration().indexOf("@");
				if(i!=-1){
					conc_num_dec = ntaNode.getNtaDeclaration().substring(i);
					// Everything before the "@" becomes the declaration text, and the one
					// character just before the "@", if any, is dropped too. The part from the "@"
					// on is kept in conc_num_dec for the system declaration.
					declaration.setTextContent(ntaNode.getNtaDeclaration().substring(0,Math.max(i-1,0)));
				} else {
					declaration.setTextContent(ntaNode.getNtaDeclaration());
				}
				
				nta.appendChild(declaration);
			}
			
			// Children of each template are written in the order name, parameter, declaration,
			// locations, branchpoints, init, transitions; a null or empty name, parameter or
			// declaration is left out.
			for (int i = 0; i < sizetemplate; i++) {
				Element template = document.createElement("template");
				nta.appendChild(template);

				if(TemplateList.get(i).getName()!=null&&!TemplateList.get(i).getName().isEmpty()){
					Element name = document.createElement("name");
					name.setTextContent(TemplateList.get(i).getName());
					template.appendChild(name);
				}
				
				if(TemplateList.get(i).getParameter()!=null&&!TemplateList.get(i).getParameter().isEmpty()){
					Element parameter = document.createElement("parameter");
					parameter.setTextContent(TemplateList.get(i).getParameter());
					template.appendChild(parameter);
				}
				
				// local declaration
				if(TemplateList.get(i).getDeclaration()!= null && !TemplateList.get(i).getDeclaration().isEmpty()){
					Element declaration = document.createElement("declaration");
					declaration.setTextContent(TemplateList.get(i).getDeclaration());
					template.appendChild(declaration);
				}
				
                // The same location list is used again below to turn transition endpoint ids into
                // positions.
                ArrayList<Location> LocationList = TemplateList.get(i).getLocationList();
				int locationsize = LocationList.size();
				// If several locations are marked initial the last one wins; if none is, no init
				// element is written.
				String initialId = null;
				for(int j =0; j<locationsize;j++){
				    Location jlocation = LocationList.get(j);
					Element location = document.createElement("location");
					location.setAttribute("id", jlocation.getId());
					location.setAttribute("x", String.valueOf(jlocation.getX()));
					location.setAttribute("y", String.valueOf(jlocation.getY()));
					template.appendChild(location);
				
					if(jlocation.getIsInitial()==true){
						initialId = jlocation.getId();
					}
					
					if(jlocation.getName()!=null&&!jlocation.getName().isEmpty()){
			    		Element l_name = document.createElement("name");
			    		
					    // The name is drawn 32 units above the location and the invariant 8 below,
					    // both at the location's x.
					    l_name.setAttribute("x", String.valueOf(jlocation.getX()));
						l_name.setAttribute("y", String.valueOf(jlocation.getY()-32));
			    		
			    		l_name.setTextContent(jlocation.getName());
			    		location.appendChild(l_name);
			    	}
					
			    	if(jlocation.getLabel()!=null&&!jlocation.getLabel().isEmpty()){
			    		Element l_label = document.createElement("label");
			    		// Every non-empty location label is written with kind invariant.
			    		l_label.setAttribute("kind", "invariant");

					    l_label.setAttribute("x", String.valueOf(jlocation.getX()));
						l_label.setAttribute("y", String.valueOf(jlocation.getY()+8));
			    		
			    		l_label.setTextContent(jlocation.getLabel());
			    		location.appendChild(l_label);
			    	}
			    	
					// for the property elements of a location
					if(jlocation.getIsUrgent()==true){
			    		Element urgent = document.createElement("urgent");
			    		location.appendChild(urgent);
			    	}
			    	
					if(jlocation.getIsCommitted()==true){
			    		Element committed = document.createElement("committed");
			    		location.appendChild(committed);
			    	}
				}
				
				ArrayList<Branchpoint> BranchpointList = TemplateList.get(i).getBranchpointList();
				int branchpointsize = BranchpointList.size();
				for(int j =0; j<branchpointsize;j++){
				    Branchpoint jbranchpoint = BranchpointList.get(j);
					Element branchpoint = document.createElement("branchpoint");
					branchpoint.setAttribute("id", jbranchpoint.getId());
					branchpoint.setAttribute("x", String.valueOf(jbranchpoint.getX()));
					branchpoint.setAttribute("y", String.valueOf(jbranchpoint.getY()));
					template.appendChild(branchpoint);
				}
				
				// init element referring to the initial location
				if(initialId!=null && !initialId.isEmpty()){
					Element init = document.createElement("init");
					init.setAttribute("ref", initialId);
					template.appendChild(init);
				}
				
				
				ArrayList<Transition> TransitionList = TemplateList.get(i).getTransitionList();
				int transitionsize = TransitionList.size();
				// Counts self-loop transitions in this template, modulo 5. Values 0 to 4 each choose
				// a different place around the location for the loop and its labels.
				int   same_location = 0;
				for(int j=0;j<transitionsize;j++){
					boolean has_prob = false;
					Transition jtransition = TransitionList.get(j);
					Element transition = document.createElement("transition");
					template.appendChild(transition);
					// add source
					if(jtransition.getSource()!=null && !jtransition.getSource().isEmpty()){
						Element source = document.createElement("source");
						source.setAttribute("ref", jtransition.getSource());
						transition.appendChild(source);
					}

					// add target
					if(jtransition.getTarget()!=null && !jtransition.getTarget().isEmpty()){
						Element target = document.createElement("target");
						target.setAttribute("ref", jtransition.getTarget());
						transition.appendChild(target);
					}
					
					 // add transition label
					if(!jtransition.getLabel().isEmpty()){
						ArrayList t_labellist = jtransition.getLabel();
						int t_labelsize = t_labellist.size();
						// kind + text
						for(int k=0;k<t_labelsize;k=k+2){
							has_prob = false;
							if(t_labellist.get(k).toString().equals("probability")){
								has_prob = true;
							}
							
							Element t_label = document.createElement("label");
							
							t_label.setAttribute("kind", t_labellist.get(k).toString());
							int j_source = -1;
							int j_target = -1;
							// Endpoint lookup by id; with duplicate ids the last match wins, and
							// -1 means no location in this template has that id.
							for(int m=0;m<LocationList.size();m++){
								if(LocationList.get(m).getId().equals(jtransition.getSource()))
									j_source = m;
								if(LocationList.get(m).getId().equals(jtransition.getTarget()))
									j_target = m;
							}
								
						    //************* label position ****************
							if(j_source==-1&&j_target!=-1){
							    t_label.setAttribute("x", String.valueOf(LocationList.get(j_target).getX()-150));
								t_label.setAttribute("y", String.valueOf(LocationList.get(j_target).getY()+24*(j+1)-40+7*k));
							}
							else if(j_source!=-1&&j_target!=-1&&j_source==0&&j_source!=j_target){							
								t_label.setAttribute("x", String.valueOf((LocationList.get(j_source).getX()+LocationList.get(j_target).getX())/2-91));
								t_label.setAttribute("y",String.valueOf((LocationList.get(j_source).getY()+LocationList.get(j_target).getY())/2+4*k-16));
							}
							else if(j_source!=-1&&j_target!=-1&&j_source!=j_target){							
								t_label.setAttribute("x", String.valueOf((LocationList.get(j_source).getX()+LocationList.get(j_target).getX())/2-34));
								t_label.setAttribute("y",String.valueOf((LocationList.get(j_source).getY()+LocationList.get(j_target).getY())/2+6*k-16));
							}							
							else if(j_source!=-1&&j_target!=-1&&j_source==j_target&&same_location==0){
							    t_label.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()-35));
								t_label.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()-170+7*k));
							}
							else if(j_source!=-1&&j_target!=-1&&j_source==j_target&&same_location==1){
							    t_label.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()-35));
								t_label.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()+150+7*k));							
							}
							else if(j_source!=-1&&j_target!=-1&&j_source==j_target&&same_location==2){
						        t_label.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()+75));
							    t_label.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()-140+7*k));
							}
							else if(j_source!=-1&&j_target!=-1&&j_source==j_target&&same_location==3){
								t_label.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()+140));
								t_label.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()-80+7*k));
							}
							else if(j_source!=-1&&j_target!=-1&&j_source==j_target&&same_location==4){
								t_label.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()+160));
								t_label.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()-10+7*k));
							}		
							t_label.setTextContent(t_labellist.get(k+1).toString());
							transition.appendChild(t_label);					
							// Each probability label adds one nail 78 left of the target, on the
							// transition's 24-unit row, placed after that label in the transition
							// element.
							if(has_prob){
								Element nail1 = document.createElement("nail");
		                		nail1.setAttribute("x", String.valueOf(LocationList.get(j_target).getX()-78));
		                		nail1.setAttribute("y", String.valueOf(LocationList.get(j_target).getY()+24*(j+1)));
		                		transition.appendChild(nail1);
							}
						}
					}
					
					// Equal source and target ids mark a self-loop, which gets exactly two nails
					// that set where the loop is drawn.
					if(jtransition.getSource().equals(jtransition.getTarget())){
						//add nail
						Element nail1 = document.createElement("nail");
				    	Element nail2 = document.createElement("nail");
				    	int j_source = -1;

				    	for(int m=0;m<LocationList.size();m++){
							if(LocationList.get(m).getId().equals(jtransition.getSource()))
								j_source = m;
						}
				    	
				    	// Positions 0 and 1 give a flat loop 70 wide, 150 above or below the
				    	// location; positions 2 to 4 move clockwise down its right side.
				    	if(j_source!=-1&&same_location==0){
						    nail1.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()-35));
							nail1.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()-150));
							nail2.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()+35));
							nail2.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()-150));
						}
						else if(j_source!=-1&&same_location==1){
						    nail1.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()-35));
							nail1.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()+150));
							nail2.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()+35));
							nail2.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()+150));
						}
						else if(j_source!=-1&&same_location==2){
							nail1.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()+75));
							nail1.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()-140));
							nail2.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()+125));
							nail2.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()-110));
						}
						else if(j_source!=-1&&same_location==3){
							nail1.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()+140));
							nail1.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()-80));
							nail2.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()+160));
							nail2.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()-30));
						}
						else if(j_source!=-1&&same_location==4){
							nail1.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()+160));
							nail1.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()-10));
							nail2.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()+160));
							nail2.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()+40));
						}
						
						transition.appendChild(nail1);
						transition.appendChild(nail2);
						// Counting only after the loop is drawn lets the next self-loop in this
						// template take the next position; after the fifth the positions repeat.
						same_location=(same_location+1)%5;
					}
				}
			}
			
			// Runs last so the system element follows every template under nta.
			get_system_declaration();
			
			System.out.println("WriteUPPAALXML Templates successfully !");
		} catch (Exception e) {
			System.out.println(e);
			throw new RuntimeException(e);
		}
		System.out.println("WriteUPPAALXML successfully !");
		return document;
	}
	
	/**
	 * Builds the system text from three parts: t_parameter collects global declarations made from
	 * template parameters, t_name collects instance assignments such as Name_1=Name(args);, and
	 * t_system lists the instances after "system ".
	 */
	public void get_system_declaration(){
		String t_parameter =  "";
		String t_name = "";
		String t_system = "system ";
		
		// no process counts given: one instance per template
		if(conc_num_dec.equals("") || conc_num_dec.isEmpty()){
			for(int i=0;i<sizetemplate;i++){
				String temp_parameter = "";
				if(TemplateList.get(i).getParameter()!=null&&!TemplateList.get(i).getParameter().isEmpty()){
					// Example: "int &a, bool b" becomes "int a; bool b", so reference markers go
					// and each parameter becomes its own declaration.
					temp_parameter =  TemplateList.get(i).getParameter().replaceAll("&", "").replaceAll(",", ";");
					// Each parameter list ends with ";" and is not added again once declared.
					if(!t_parameter.contains(temp_parameter+";"))
					    t_parameter += temp_parameter+";";
				}
				
				if(TemplateList.get(i).getName()!=null&&!TemplateList.get(i).getName().isEmpty()){
				     // Removing type keywords turns the template's own parameters into call
				     // arguments. For example, "int a;bool b" becomes "a,b".
				     t_name +=TemplateList.get(i).getName()+"_1="+TemplateList.get(i).getName()+"("+temp_parameter.replaceAll("bool ", "").replaceAll("broadcast chan ","").replaceAll("chan ","").replaceAll("int ", "").replaceAll(";", ",")+");";
				}
				
				// The last template closes the list with ";", the others add ",".
				if(i<sizetemplate-1)
					t_system += TemplateList.get(i).getName()+"_1,";
			    else
				    t_system +=TemplateList.get(i).getName()+"_1;";    
			}
		} else{
			// conc_num_dec starts with "@", so the split yields an empty first entry and then one
			// entry per activity.
			String process_size_dec[] = conc_num_dec.split("@");
			int psd_size = process_size_dec.length;
			if(sizetemplate>0){
				//******* note: for the first empty string. 
				for(int ii=1;ii<psd_size;ii++){
					String t_parameter_ii = "";
					String t_name_ii =  "";
					String t_system_ii = "";
					
				    // split has removed every "@", so indexOf("@") is -1 and the name runs from
				    // the entry's start to its first "#"; the count is the integer after its first
				    // "*". Example: "A#x*3" gives activity A with 3 processes. A count that is not
				    // an integer throws NumberFormatException.
				    String activity_name = process_size_dec[ii].substring(process_size_dec[ii].indexOf("@")+1,process_size_dec[ii].indexOf("#"));
				    System.out.println(activity_name);
				    int process_size = Integer.parseInt(process_size_dec[ii].substring(process_size_dec[ii].indexOf("*")+1));
				    System.out.println("process size----"+process_size);
				    
				    for(int j=1;j<=process_size;j++){
				    	for(int i = 0;i<sizetemplate;i++){
						    // A template belongs to the activity when the activity name first
						    // occurs at index 2 of its name, after two leading characters; each
						    // match gets one instance per j, named Name_j.
						    if(TemplateList.get(i).getName().contains(activity_name)&&TemplateList.get(i).getName().indexOf(activity_name)==2){
						    	// parameter for system declaration.
						    	if(TemplateList.get(i).getParameter()!=null &&! TemplateList.get(i).getParameter().isEmpty()){
						    		// Parameters get the instance suffix: with j=2, "int &x, chan
						    		// y" becomes "int x_2; chan y_2", giving each instance its own
						    		// globals.
						    		String temp_parameter = TemplateList.get(i).getParameter().replaceAll("&", "").replaceAll(",", "_"+j+";")+"_"+j;
						    		// Groups are joined with ";@"; the "@" marks where each group
						    		// starts and is removed when the system text is written.
						    		if(!t_parameter_ii.contains(temp_parameter)){
						    		    if(t_parameter_ii.isEmpty()||t_parameter_ii==null)
						                     t_parameter_ii += temp_parameter;
						    		    else
						    			     t_parameter_ii += ";@"+temp_parameter;
						    		}
						        }
						    	
						    	// name for system declaration.
						    	if(TemplateList.get(i).getName()!=null&&!TemplateList.get(i).getName().isEmpty()){ 
						    		// Arguments come from the text after the last "@", the most
						    		// recently appended group, with type keywords stripped as in
						    		// the one-instance case.
						    		if(t_parameter_ii.contains("@"))
				    				{
				    					
				    					int lastC = t_parameter_ii.lastIndexOf("@");
				    					String temp = t_parameter_ii.substring(lastC+1);
				    					System.out.println(temp);
				    					t_name_ii +=TemplateList.get(i).getName()+"_"+j+"="+TemplateList.get(i).getName()+"("+temp.replaceAll("bool ", "").replaceAll("broadcast chan ","").replaceAll("chan ","").replaceAll("int ", "").replaceAll(";", ",")+");";
				    				}
				    				else
				    				{
				    				    t_name_ii +=TemplateList.get(i).getName()+"_"+j+"="+TemplateList.get(i).getName()+"("+t_parameter_ii.replaceAll("bool ", "").replaceAll("broadcast chan ","").replaceAll("chan ","").replaceAll("int ", "").replaceAll(";", ",")+");";
				    				}
						    	}
						    	
						    	t_system_ii +=TemplateList.get(i).getName()+"_"+j+",";
						    }
				        }
				    }
				    
				    // Each activity's groups end with ";" before joining the running declarations.
				    if(!t_parameter_ii.isEmpty()&&t_parameter_ii!=null)
				    	t_parameter +=t_parameter_ii+";";
				    else
				    	t_parameter +=t_parameter_ii;
				    t_name += t_name_ii;
				    t_system += t_system_ii;			    
				}
				
				// Templates not instantiated above get one instance with no arguments. Templates
				// whose names contain "fork" are skipped here.
				if(psd_size-1<sizetemplate){
					for(int i = 0;i<sizetemplate;i++){
						// Prefixing a comma to the list after "system " (7 characters) makes
						// ",Name_1," match whole entries only. Example: "system XB_1," gives
						// ",XB_1,", which does not contain ",B_1,", so a template B is still
						// added.
						if(!TemplateList.get(i).getName().contains("fork")&&!(","+t_system.substring(7)).contains(","+TemplateList.get(i).getName()+"_1,")){
							t_name +=TemplateList.get(i).getName()+"_1="+TemplateList.get(i).getName()+"();";
			    				    
							t_system += TemplateList.get(i).getName()+"_1,";
						}
				    }
				}
			}
		}
		
		// Turns the trailing comma into the closing ";", e.g. "system A_1,B_1," becomes "system
		// A_1,B_1;".
		if(t_system.endsWith(","))
			t_system = t_system.substring(0,t_system.lastIndexOf(","))+";";
		
		Element system = document.createElement("system");
		// A newline follows each ";", so every declaration, instance and the system line sits on
		// its own line; the "@" group markers are dropped here, and the parameter block is left
		// out when empty.
		if(!t_parameter.isEmpty()&&t_parameter!=null)
		    system.setTextContent(t_parameter.replaceAll("@", "").replaceAll(";", ";\n")+"\n\n"+t_name.replaceAll(";", ";\n")+"\n"+t_system.replaceAll(";", ";\n"));
		else
			system.setTextContent(t_name.replaceAll(";", ";\n")+"\n"+t_system.replaceAll(";", ";\n"));
		nta.appendChild(system);
	}
	
}
