/*
 * Builds a UPPAAL DOM document from an Nta node and a list of templates. UPPAALXML creates the nta
 * root, writes the global declaration without its '@' concurrency spec, then emits each template's
 * name, parameter, declaration, positioned locations, init reference and transitions with placed
 * labels and self-loop nails. It finishes by calling get_system_declaration, which reads the
 * document, nta, sizetemplate and conc_num_dec fields UPPAALXML has just set, so that method only
 * works after those steps. get_top_max separately totals the invariant bounds of each template,
 * scaled by counts read from the same '@' spec, and get_actor_num reads the last integer value
 * before the urgent channels.
 */
package fmpa.transformation.syntax.ntauppaalthroughput;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WriteUPPAALXML {
	
	//attributes
	private ArrayList<Template> TemplateList;
	private Nta ntaNode;
	private Document document;
	/**
	 * The '@' spec cut from the global declaration; left empty, the system block gets one instance
	 * per template.
	 */
	private String conc_num_dec="";
	private int sizetemplate = 0;
	private int top_max=0;
	private Element nta;
	private String time_unit;
	
	//constructors
	public WriteUPPAALXML(Nta ntaNode,ArrayList<Template> TemplateList) {
		this.TemplateList=TemplateList;
		this.ntaNode=ntaNode;	
	}
	
	
	//Query specifications
	 public String get_time_unit(){
         
         return ntaNode.getComments();
 
 }
	 
		 	
	public int get_actor_num(){
		int actor_num=0;
		String ntadeclaration=ntaNode.getNtaDeclaration();
		// Example: 'int sys_conc=3;\nint n=4;\nurgent chan go;' cuts to 'int sys_conc=3;\nint
		// n=4', and the number after the last '=' gives 4.
		int i=ntadeclaration.indexOf(";\nurgent chan");
		String temp=ntadeclaration.substring(0, i);
		int j=temp.lastIndexOf("=");
		actor_num=Integer.parseInt(temp.substring(j+1));
		
	    return actor_num;
	}
	
	public int get_top_max(){		
		
		if(ntaNode.getNtaDeclaration()!=null&&!ntaNode.getNtaDeclaration().isEmpty()){
			// Nothing is added unless the declaration holds an '@' spec.
			int k=ntaNode.getNtaDeclaration().indexOf("@");			
			
			if(k!=-1){
				String activity_num_dec=ntaNode.getNtaDeclaration().substring(k);
				//process and create location int@numx#isTrue*size@numy#isTrue*size@....
				String[] temp2=activity_num_dec.split("@");
				
				//get all locations including name,time,cost
				ArrayList<Location> location_list = new ArrayList<Location>();	
				
				for(int i=0; i<TemplateList.size(); i++){
					int Ai_maxT=0;
					String template_name=TemplateList.get(i).getName();					
					location_list=TemplateList.get(i).getLocationList();
					
					for(int j=0; j<location_list.size(); j++){
						String inv=location_list.get(j).getLabel();
						if(inv==null||inv.isEmpty()){
							Ai_maxT+=0;
						}
						else{
							// Each invariant's bound is the integer after '<='; 'x<=5' adds 5 to
							// the template's total.
							Ai_maxT+=Integer.parseInt(inv.substring(inv.indexOf("<=")+2));
						}
											
					}
					
					//temp2[0]="int " , temp2[1]="numx#*size",... ,temp2[temp2.length-1]="numy#isTrue*size"
					for(int j=1; j<temp2.length; j++){
						int name_end=temp2[j].indexOf("#");
						String Ai_name=null;
						if(name_end!=-1){
							Ai_name=temp2[j].substring(0,name_end);
						}
						
						if(Ai_name!=null&&template_name.contains(Ai_name)){
							// The count starts two characters past '#' and ends before '*'; in a
							// segment 'P#x4*2' it reads 4, and each matching segment multiplies
							// the total again.
							int num_start=temp2[j].indexOf("#")+2;
							int num_end=temp2[j].indexOf("*");
							int Ai_num=Integer.parseInt(temp2[j].substring(num_start,num_end));
							Ai_maxT*=Ai_num;				
							
						}
						
					}
					
					System.out.println("Ai_maxT++++++++++++++++++++" + Ai_maxT);
					// The scaled total of every template is summed into the field.
					top_max +=Ai_maxT;				
					
				}	
				
				System.out.println("top_max++++++++++++++++++++" + top_max);

			}
					
			
		}
		return top_max;
	}		
	


	//Write TemplateList into xml
	public Document UPPAALXML() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.newDocument();
			nta = document.createElement("nta");
			document.appendChild(nta);
			sizetemplate = TemplateList.size();

			//global declaration
			if (ntaNode.getNtaDeclaration() != null && !ntaNode.getNtaDeclaration().isEmpty()) {
				Element declaration = document.createElement("declaration");
				
				//process num declaration
				int i=ntaNode.getNtaDeclaration().indexOf("@");
				if(i!=-1){
					// The concurrency spec is cut from the global declaration and kept for the
					// system block; the character just before '@' is dropped as well, if any.
					conc_num_dec=ntaNode.getNtaDeclaration().substring(i);
					declaration.setTextContent(ntaNode.getNtaDeclaration().substring(0,Math.max(i-1,0)));
				}
				else{
					declaration.setTextContent(ntaNode.getNtaDeclaration());					
				}
				
				nta.appendChild(declaration);
			}

			//templates
			for (int i = 0; i < sizetemplate; i++) {
				Element template = document.createElement("template");
				nta.appendChild(template);
				
				// name in templates
				if (TemplateList.get(i).getName() != null && !TemplateList.get(i).getName().isEmpty()) {
					Element name = document.createElement("name");
					name.setTextContent(TemplateList.get(i).getName());
					template.appendChild(name);
				}
				
				// parameter in templates
				if (TemplateList.get(i).getParameter() != null && !TemplateList.get(i).getParameter().isEmpty()) {
					Element parameter = document.createElement("parameter");
					parameter.setTextContent(TemplateList.get(i).getParameter());
					template.appendChild(parameter);
				}
				
				// declaration in templates
				if (TemplateList.get(i).getDeclaration() != null && !TemplateList.get(i).getDeclaration().isEmpty()) {
					Element declaration = document.createElement("declaration");
					declaration.setTextContent(TemplateList.get(i).getDeclaration());
					template.appendChild(declaration);
				}
				
				//locations in templates
				ArrayList<Location> LocationList = TemplateList.get(i).getLocationList();
				int locationsize = LocationList.size();
				String initialId = null;				
				for (int j = 0; j < locationsize; j++) {
					Location jlocation = LocationList.get(j);
					Element location = document.createElement("location");
					location.setAttribute("id", jlocation.getId());
					location.setAttribute("x", String.valueOf(jlocation.getX()));
					location.setAttribute("y", String.valueOf(jlocation.getY()));
					template.appendChild(location);
					
					//intial
					if(jlocation.getIsInitial()){
						// If several locations are flagged initial, the last one becomes the init
						// reference.
						initialId=jlocation.getId();
					};
					
					//name in location
					if (jlocation.getName() != null && !jlocation.getName().isEmpty()) {
						Element l_name = document.createElement("name");
						l_name.setAttribute("x", String.valueOf(jlocation.getX()));
						// The name is drawn 32 units above the location and the invariant 8 units
						// below.
						l_name.setAttribute("y", String.valueOf(jlocation.getY()-32));
						l_name.setTextContent(jlocation.getName());
						location.appendChild(l_name);						
					}
					
					//label invarient in location
					if (jlocation.getLabel() != null && !jlocation.getLabel().isEmpty()) {
						Element l_label = document.createElement("label");
						l_label.setAttribute("kind", "invariant");
						l_label.setAttribute("x", String.valueOf(jlocation.getX()));
						l_label.setAttribute("y", String.valueOf(jlocation.getY()+8));
						l_label.setTextContent(jlocation.getLabel());
	
						location.appendChild(l_label);
						
					}

					//urgent in location
					if (jlocation.getIsUrgent()) {
						Element urgent = document.createElement("urgent");
						location.appendChild(urgent);
					}

					//committed in locations
					if (jlocation.getIsCommitted()) {
						Element committed = document.createElement("committed");
						location.appendChild(committed);
					}

				}
				
				//initial id in location
				if (initialId != null && !initialId.isEmpty()) {
					// init is appended only after all locations, and only if one was flagged
					// initial.
					Element init = document.createElement("init");
					init.setAttribute("ref", initialId);
					template.appendChild(init);
				}
				
				//transitions in locations
				ArrayList<Transition> TransitionList = TemplateList.get(i).getTransitionList();				
				int transitionsize = TransitionList.size();
				
				
				//for self transitions
				int same_location=-1;
				
				for (int j = 0; j < transitionsize; j++) {
					Transition jtransition = TransitionList.get(j);
					Element transition = document.createElement("transition");
					template.appendChild(transition);
					
					//source in transition
					if (jtransition.getSource() != null && !jtransition.getSource().isEmpty()) {
						Element source = document.createElement("source");
						source.setAttribute("ref", jtransition.getSource());
						transition.appendChild(source);
					}
					
					//target in transitions
					if (jtransition.getTarget() != null && !jtransition.getTarget().isEmpty()) {
						Element target = document.createElement("target");
						target.setAttribute("ref", jtransition.getTarget());
						transition.appendChild(target);
					}
					
					//label in transitions
					if (!jtransition.getLabel().isEmpty()){
						ArrayList t_labellist = jtransition.getLabel();
						int t_labelsize = t_labellist.size();
						
						for (int k = 0; k < t_labelsize; k=k+2) {
							Element t_label = document.createElement("label");
							t_label.setAttribute("kind", t_labellist.get(k).toString());
							
							//process location x,y in labels
							int j_source=-1;
							int j_target=-1;
							for(int m=0; m<LocationList.size(); m++){
								if(LocationList.get(m).getId().equals(jtransition.getSource())){
									j_source=m;
								}
								
								if(LocationList.get(m).getId().equals(jtransition.getTarget())){
									j_target=m;
								}						
							}
							
							// Labels of an edge leaving the first location sit left of the
							// midpoint (x-91, y+4k-16); other edges use x-34, y+6k-16, so later
							// labels stack downward.
							if(j_source!=-1&&j_target!=-1&&j_source==0&&j_source!=j_target){
								t_label.setAttribute("x", String.valueOf((LocationList.get(j_source).getX()+LocationList.get(j_target).getX())/2-91));
								t_label.setAttribute("y", String.valueOf((LocationList.get(j_source).getY()+LocationList.get(j_target).getY())/2+4*k-16));							
							}
							else if(j_source!=-1&&j_target!=-1&&j_source!=j_target){
								t_label.setAttribute("x", String.valueOf((LocationList.get(j_source).getX()+LocationList.get(j_target).getX())/2-34));
								t_label.setAttribute("y", String.valueOf((LocationList.get(j_source).getY()+LocationList.get(j_target).getY())/2+6*k-16));
							}
							else if(j_source!=-1&&j_target!=-1&&j_source==j_target&&same_location!=j_source){
								t_label.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()-40));
								t_label.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()-95+k*7));
							}
							else if(j_source!=-1&&j_target!=-1&&j_source==j_target&&same_location==j_source){
								t_label.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()-40));
								t_label.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()+65+k*7));
							}
														
							t_label.setTextContent(t_labellist.get(k + 1).toString());
							transition.appendChild(t_label);
						}
						
					}
					
					
					//self transition
					if(jtransition.getSource().equals(jtransition.getTarget())){
						Element nail1 = document.createElement("nail");
						Element nail2 = document.createElement("nail");
						
						//process location x,y in labels
						int j_source=-1;
						for(int m=0; m<LocationList.size(); m++){
							if(LocationList.get(m).getId().equals(jtransition.getSource())){
								j_source=m;
							};
						}
						
						//for the first self transition in the location
						if(j_source!=-1&&same_location!=j_source){
							nail1.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()-81));
							nail1.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()-81));
							
							nail2.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()+81));
							nail2.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()-81));
						}
						//for the second self transition in the location
						else if(j_source!=-1&&j_source==same_location){
							nail1.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()-81));
							nail1.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()+81));
							
							nail2.setAttribute("x", String.valueOf(LocationList.get(j_source).getX()+81));
							nail2.setAttribute("y", String.valueOf(LocationList.get(j_source).getY()+81));
						}																
						transition.appendChild(nail1);						
						transition.appendChild(nail2);
						
						//get the current location id for self transition
						same_location=j_source;
						
					}
					

				}
			}
			
			//System declaration
			get_system_declaration();
			System.out.println("WriteUPPAALXML Templates successfully !");

		} catch (Exception e) {
			// The failure is printed and rethrown, so the success messages below are only printed
			// on completion.
			System.out.println(e);
			throw new RuntimeException(e);
		}
		
		System.out.println("WriteUPPAALXML successfully !");

		return document;
	}

	/**
	 * Builds the system block from three strings: global parameter declarations, instance
	 * assignments and the 'system' list.
	 */
	public void get_system_declaration() {
		String t_parameter="";
		String t_name="";
		String t_system="system ";
		
		// Example without a spec: template P with parameter 'int &a,chan b' yields 'int a;chan
		// b;', 'P_1=P(a;b)' turned to 'P_1=P(a,b);', and 'system P_1;'.
		if(conc_num_dec.equals("")||conc_num_dec.isEmpty()){
			//no conc_num_dec
			for(int i=0; i<sizetemplate; i++){
				String temp_parameter="";
				if(TemplateList.get(i).getParameter()!=null&&!TemplateList.get(i).getParameter().isEmpty()){
					temp_parameter=TemplateList.get(i).getParameter().replaceAll("&", "").replaceAll(",", ";");
					// Each parameter list ends with ';' and is appended only when it is not
					// declared already, so equal parameter lists are declared once.
					if(!t_parameter.contains(temp_parameter+";")){
						t_parameter +=temp_parameter+";";
					}
				}
				
				if(TemplateList.get(i).getName()!=null&&!TemplateList.get(i).getName().isEmpty()){				
					// Each template gets one instance "<name>_1" whose arguments are its own
					// parameters with type keywords removed and ';' turned into ','.
					t_name +=TemplateList.get(i).getName()+"_1="+TemplateList.get(i).getName()+"("
								+temp_parameter.replaceAll("bool ", "").replaceAll("broadcast chan ", "").replaceAll("chan ", "")
											.replaceAll("int ", "").replaceAll(";", ",")+");";
				}
				
				// The last template closes the list with ';', others add ','.
				if(i<sizetemplate-1){
					t_system +=TemplateList.get(i).getName()+"_1,";
				}
				else{
					t_system +=TemplateList.get(i).getName()+"_1;";
				}
			}
		}
		else{
			// Splitting on '@' leaves the text before the first '@' at index 0, so segments are
			// read from index 1.
			String[] process_size_dec=conc_num_dec.split("@");
			int psd_size=process_size_dec.length;
			
			if(sizetemplate>0){
				for(int ii=1; ii<psd_size; ii++){
					String t_parameter_ii="";
					String t_name_ii="";
					String t_system_ii="";
					// A segment 'P#x4*2' gives activity name P and, after '*', a process count of
					// 2.
					String activity_name=process_size_dec[ii].substring(process_size_dec[ii].indexOf("@")+1,process_size_dec[ii].indexOf("#"));
					System.out.println(activity_name);
					int process_size=Integer.parseInt(process_size_dec[ii].substring(process_size_dec[ii].indexOf("*")+1));
					System.out.println(process_size);
					for(int j=1; j<=process_size; j++){
						for(int i=0; i<sizetemplate; i++){
							// Only templates whose name has the activity name starting at index 2,
							// e.g. 'A_P' for P, are instantiated, once per j from 1 to the count.
							if(TemplateList.get(i).getName().contains(activity_name)&&TemplateList.get(i).getName().indexOf(activity_name)==2){
								if(TemplateList.get(i).getParameter()!=null&&!TemplateList.get(i).getParameter().isEmpty()){
									// Each parameter gets the instance suffix: 'chan go' with j=2
									// becomes 'chan go_2'; new lists are joined with ';@' and
									// repeats are skipped.
									String temp_parameter=(TemplateList.get(i).getParameter().replaceAll("&", "").replaceAll(",", "_"+j+";"))+"_"+j;
									//chan msg_2_1 msg_2_2;@chan msg_3_1 msg_3_2;@bool start_2,start_3;
									if(!t_parameter_ii.contains(temp_parameter)){
										if(!t_parameter_ii.isEmpty()&&t_parameter_ii!=null){
											t_parameter_ii +=";@"+temp_parameter;
										}
										else{
											t_parameter_ii +=temp_parameter;
										}										
									}
									
								}
															
								
								if(TemplateList.get(i).getName()!=null&&!TemplateList.get(i).getName().isEmpty()){
									//chan msg_2_1 msg_2_2@chan msg_3_1 msg_3_2@bool start_2,start_2;
									if(t_parameter_ii.contains("@")){
										int lastC=t_parameter_ii.lastIndexOf("@");
										String temp=t_parameter_ii.substring(lastC+1);
										System.out.println(temp);
							
										t_name_ii +=TemplateList.get(i).getName()+"_"+j+"="+TemplateList.get(i).getName()+"("
										+temp.replaceAll("bool ", "").replaceAll("broadcast chan ", "").replaceAll("chan ", "")
													.replaceAll("int ", "").replaceAll(";", ",")+");";
									}
									else{
										t_name_ii +=TemplateList.get(i).getName()+"_"+j+"="+TemplateList.get(i).getName()+"("
												+t_parameter_ii.replaceAll("bool ", "").replaceAll("broadcast chan ", "").replaceAll("chan ", "")
															.replaceAll("int ", "").replaceAll(";", ",")+");";
									}
														
								}
								
								// Every entry here ends with ',', which the trailing-comma step
								// below turns into ';' for the last one.
								t_system_ii += TemplateList.get(i).getName()+"_"+j+",";
							}
						}
											
					}
					if(!t_parameter_ii.isEmpty()&&t_parameter_ii!=null){
						//chan msg_1_1 msg_1_2;@chan msg_1_1 msg_1_2;@;bool start_2,start_2;
						t_parameter +=t_parameter_ii+";";
					}
					else{
						t_parameter +=t_parameter_ii;
					}
					
					
					t_name +=t_name_ii;
					t_system +=t_system_ii;
					
				}
				
				//no numbers follow: every template not instantiated above gets one instance
				if(psd_size-1<sizetemplate){
					for(int i=0; i<sizetemplate; i++){
						// substring(7) drops 'system ', and the leading ',' lets the first entry
						// match ',<name>_1,' like the rest; templates named with 'fork' are
						// skipped.
						if(!TemplateList.get(i).getName().contains("fork")&&!(","+t_system.substring(7)).contains(","+TemplateList.get(i).getName()+"_1,")){
							t_name +=TemplateList.get(i).getName()+"_1="+TemplateList.get(i).getName()+"();";			                                       
							t_system +=TemplateList.get(i).getName()+"_1,";
						}						
					}
				}
			}	
			
		}
		
		// replace only a trailing comma; the list may already end with ';'
		if(t_system.endsWith(",")){
			t_system=t_system.substring(0,t_system.lastIndexOf(","))+";";
		}
		
		  Element system = document.createElement("system");
		  // '@' separators are removed and each ';' starts a new line, putting declarations, a
		  // blank line, the instances, then the system list.
		  if(!t_parameter.isEmpty()&&t_parameter!=null){
			  system.setTextContent(t_parameter.replaceAll("@", "").replaceAll(";", ";\n")+"\n\n"+t_name.replaceAll(";", ";\n")+"\n"+t_system.replaceAll(";", ";\n"));
		  }
		  else{
			  system.setTextContent(t_name.replaceAll(";", ";\n")+"\n"+t_system.replaceAll(";", ";\n"));
		  }
		  
		  // The system element is appended last, after every template.
		  nta.appendChild(system);
			  
	}
			
}
