/*
 * Finds the shortest and longest time within which a UPPAAL model meets the property in q2, and
 * turns them into a throughput interval as actor_num divided by each time. The remote path uploads
 * the model and reads both bounds from a script's output. The local path binary-searches each
 * bound with verifyta. Both paths end in saveResult, which writes the interval and appends the two
 * bounding queries to the model's query file. Set q2, maxT, time_unit and actor_num first, and
 * build with the constructor that matches the analysis you call, since each constructor sets only
 * its own tool path.
 */
package fmpa.transformation.analysis;

import fmpa.console.PrintToConsole;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class NTAUPPAALAnalysisThroughput {
	
	private String localDir;
	private String modelName;
	private String[] serverUPPAALPath;
	private String localUPPAALPath;
	/**
	 * Lower end of both local searches. It is treated as failing without ever being checked.
	 */
	private int minT=1;
	/**
	 * Upper end of both local searches, treated as holding without a check. It is also the last
	 * argument passed to the remote script.
	 */
	private int maxT;
	private String q2;
	private String time_unit;
	private int actor_num;
	
	public void set_actor_num(int actor_num){
		this.actor_num=actor_num;
	}
	
	//server
	public NTAUPPAALAnalysisThroughput(String localDir,String modelName,
			String[] serverUPPAALPath){
		this.localDir=localDir;
		this.modelName=modelName;
		this.serverUPPAALPath=serverUPPAALPath;
	}
	
	//local
	public NTAUPPAALAnalysisThroughput(String localDir,String modelName,
			String localUPPAALPath){
		this.localDir=localDir;
		this.modelName=modelName;
		this.localUPPAALPath=localUPPAALPath;
	}
	
	public void set_maxT(int maxt){
		this.maxT=maxt;
	}

	public void set_q2(String q) {
		this.q2 = q;
	}
	
	public void set_time_unit(String tu){
		this.time_unit =tu;
	}

	// server analysis
	public int[] server_analysis() throws Exception {
		
		String tempCache="/home/fmpa/tempCache";
		// Indices 0, 2 and 3 of serverUPPAALPath open the connection, and index 1 is passed to the
		// script.
		ConnectServer exe=new ConnectServer(serverUPPAALPath[0], serverUPPAALPath[2],serverUPPAALPath[3]); //获取链接资源
		// The upload must come first because the script gets the remote cache directory and the
		// model name, not a local path.
		exe.putFile(localDir+modelName+".xml", tempCache);
		int[] region=new int[2];
		// Each string argument is single-quoted for the remote shell. maxT is an int and is left
		// bare.
		String cmd="./get_minT_maxT "+shellQuote(serverUPPAALPath[1])+" "+shellQuote(tempCache)+" "
				+shellQuote(modelName)+" "+shellQuote(q2)+" "+maxT;
		BufferedReader bf1=exe.exec_get_stdout(cmd); //远程执行命令
		String line_string1;
		while((line_string1=bf1.readLine())!=null){
			if(line_string1.contains("A<>")||line_string1.contains("E<>")||line_string1.contains("Property is"))
					System.out.println(line_string1);
			if(line_string1.contains("minTime------")){
				// 13 is the length of the marker, so the rest of the line must be a bare integer
				// or parseInt throws. A marker that never appears leaves its slot at 0.
				region[0]=Integer.parseInt(line_string1.substring(line_string1.indexOf("minTime------")+13));
				PrintToConsole.print("The minimal response time is "+region[0] +time_unit);
				PrintToConsole.print("The maximal throughput of the system is "+((float)actor_num/region[0]));				
			}
			if(line_string1.contains("maxTime------")){
				region[1]=Integer.parseInt(line_string1.substring(line_string1.indexOf("maxTime------")+13));
				PrintToConsole.print("The maximal response time is "+region[1] +time_unit);
				PrintToConsole.print("The minimal throughput of the system is "+((float)actor_num/region[1]));				
			}
		}
		exe.closeServer();
		saveResult(region[0],region[1]);		
		return region;
	}

	public int[] local_analysis() throws IOException {
		// binary search for the minimal and the maximal response time
		int[] region=new int[2];
		int min=minT;
		int max=maxT;
		String uppaal_home=localUPPAALPath;
		// min always fails and max always holds, and while the gap exceeds 1, mid lies strictly
		// between them. Example with min=1 and max=10: mid 5 holds so max=5, mid 3 fails so min=3,
		// mid 4 holds so max=4, and 4 is the result.
		while(max-min>1){
			int mid=(max+min)/2;
			
			// With E<>, the check passes if some run, not every run, meets the property by mid, so
			// this search finds the earliest possible time.
			String q3 = q2.replaceAll("A<>", "E<>")+"&&globaltime<="+mid;
			// The query file is rewritten for each step and deleted after it, so verifyta sees one
			// query per run.
			File q_file_temp1=new File(localDir+modelName+"_1.q");
			try{
				FileWriter q_out_temp1=new FileWriter(q_file_temp1);
				BufferedWriter q_out_buf_temp1=new BufferedWriter(q_out_temp1);
				q_out_buf_temp1.write(q3);
				
				q_out_buf_temp1.close();
				q_out_temp1.close();
				//verifyta
			    String cmd1 = uppaal_home+"/bin-Linux/verifyta -C "+localDir+modelName+".xml"
			            +" "+localDir+modelName+"_1.q -qs";
			    Runtime rt=Runtime.getRuntime();
			    PrintToConsole.print(q3);
			    Process verifyta_p1=rt.exec(cmd1);
			    BufferedReader bf1=new BufferedReader(new InputStreamReader(verifyta_p1.getInputStream()));
			    String line_string1;
			    while((line_string1=bf1.readLine())!=null){ 
			    	if(line_string1.contains("Property is")){
			            String out=line_string1.substring(line_string1.indexOf("Property is"));
			            PrintToConsole.print(out+"\n");
			    		if(line_string1.contains("Property is satisfied")){
			                //true
			            	max=mid;
			            	break;
			            } else if(line_string1.contains("Property is NOT satisfied")){ 
			            	//false
			            	min=mid;
			            	break;
			        	}
			    	}
			    }
			    
	            verifyta_p1.waitFor();
	            bf1.close();
			}catch (Exception e) {
				// A failed step leaves min and max unchanged; the search then stops below.
				PrintToConsole.print(e.getMessage());	
			}
			q_file_temp1.delete();
			// Because mid is strictly between min and max, a step that moved neither bound is
			// detectable here.
			if(min!=mid&&max!=mid){
				throw new IOException("verifyta gave no verdict for "+q3);
			}
		}
		// This is the smallest time that held. With minT=1 and maxT=3, mid 2 holding gives 2, so
		// results never fall below minT+1.
		region[0]=max;
		min=minT;
		max=maxT;
		while(max-min>1){
			int mid=(max+min)/2;
			
			// The query keeps its original quantifier, so with A<> a step holds only if every run
			// meets the property by mid, giving the latest time.
			String q4 = q2+"&&globaltime<="+mid;
			File q_file_temp2=new File(localDir+modelName+"_2.q");
			try{
				FileWriter q_out_temp2=new FileWriter(q_file_temp2);
				BufferedWriter q_out_buf_temp2=new BufferedWriter(q_out_temp2);
				q_out_buf_temp2.write(q4);
				
				q_out_buf_temp2.close();
				q_out_temp2.close();
				//verifyta
			    String cmd2 = uppaal_home+"/bin-Linux/verifyta -C "+localDir+modelName+".xml"
			            +" "+localDir+modelName+"_2.q -qs";
			    Runtime rt=Runtime.getRuntime();
			    PrintToConsole.print(q4);
			    Process verifyta_p2=rt.exec(cmd2);
			    BufferedReader bf2=new BufferedReader(new InputStreamReader(verifyta_p2.getInputStream()));
			    String line_string1;
			    while((line_string1=bf2.readLine())!=null){ 
			    	if(line_string1.contains("Property is")){
			            String out=line_string1.substring(line_string1.indexOf("Property is"));
			            PrintToConsole.print(out+"\n");
			    		if(line_string1.contains("Property is satisfied")){
			                //true
			            	max=mid;
			            	break;
			            } else if(line_string1.contains("Property is NOT satisfied")){ 
			            	//false
			            	min=mid;
			            	break;
			        	}
			    	}
			    }
	            verifyta_p2.waitFor();
	            bf2.close();
			}catch (Exception e) {
				PrintToConsole.print(e.getMessage());	
			}
			q_file_temp2.delete();
			if(min!=mid&&max!=mid){
				throw new IOException("verifyta gave no verdict for "+q4);
			}
		
		}
		region[1]=max;
			
		saveResult(region[0],region[1]);		
		PrintToConsole.print("The minimal response time is "+region[0] +time_unit);
		PrintToConsole.print("The maximal response time is "+region[1] +time_unit);
		PrintToConsole.print("The maximal throughput of the system is "+((float)actor_num/region[0]));
		PrintToConsole.print("The minimal throughput of the system is "+((float)actor_num/region[1]));
		return region;
	}
	
	/**
	 * Wraps s in single quotes and turns each embedded quote into '\'' (close, escaped quote,
	 * reopen). For example, it's becomes 'it'\''s', which the shell reads as one word.
	 */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}
	
	/**
	 * The parameters shadow the fields of the same name. The _ta.txt file is replaced on every
	 * call, while the .q file grows on every call.
	 */
	private void saveResult(int minT, int maxT) throws IOException {
		try {
			File resultFile=new File(localDir+modelName+"_ta.txt");
            FileWriter result_out=new FileWriter(resultFile);
            BufferedWriter result_out_buf=new BufferedWriter(result_out);
            // The longer time gives the lower throughput: actor_num=4 with times 2 and 8 writes
            // [0.5,2.0].
            result_out_buf.write("The throughput of the system is within ["+((float)actor_num/maxT)+","+((float)actor_num/minT)+"]"+".");                
            result_out_buf.close();
            result_out.close();
            // add query 
			RandomAccessFile q_file=new RandomAccessFile(localDir+modelName+".q","rw");
			long q_file_length=q_file.length();
			q_file.seek(q_file_length);
			
			// These are the same two query forms the local searches use, now bound to the found
			// times, one per line.
			String q3 = q2.replaceAll("A<>", "E<>")+"&&globaltime<="+minT+"\n";
			String q4 = q2+"&&globaltime<="+maxT+"\n";
			q_file.writeBytes(q3);
			q_file.writeBytes(q4);
			q_file.close();						
		} catch (Exception e) {
			System.out.println("Fail to create file.");
			// The exception is rethrown after the message so the caller still sees the failure.
			throw e;
		}
			
	}

}
