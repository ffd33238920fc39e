/*
 * Gathers connect strings from the service nodes under a path in a ZKConfigOperations store, or
 * from a file holding one per line. On failure both methods return null rather than throwing.
 */
package com.garbeno.opcgw.utils;

import com.garbeno.data.SiebelPropertySet;
import com.garbeno.opcgw.utils.servicediscovery.ServiceNode;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConnectStringUtility {
	
	  public static List<String>  getConnectStrings(ZKConfigOperations zkClient,String servicePath) {
		  
		  List<String> connectStrings=new ArrayList<String>();
		  if(null==zkClient){
			  return null;
		  }
		   // Each child's data is parsed as a SiebelPropertySet and converted through JSON to a
		   // ServiceNode, whose connect string is kept. One failing child makes the whole call
		   // return null, discarding strings already gathered.
		   try {
			List<String> children = zkClient.getChildren(servicePath);
			for (String node : children) {
				  String propertyString = zkClient.read(servicePath+"/"+node);
				  SiebelPropertySet ps =new SiebelPropertySet(propertyString);
					ServiceNode servNode=(ServiceNode)EncoderDecoder.psToJSON(ps, ServiceNode.class);
					connectStrings.add(servNode.getM_connectString());
				}

			return connectStrings;

		  }catch(Exception e){
			  
		  }

		  return null;
	  }
	  
	  public static List<String>  getConnectStringfromFile(String filePath) {
		  List<String> connectStrings=new ArrayList<String>();
		  // Each line, blank ones included, becomes one entry; an empty file gives an empty list.
		  try(BufferedReader br = new BufferedReader(new FileReader(filePath))) {
			    
			    String line;
			    while ((line = br.readLine()) != null) {
			       connectStrings.add(line);
			    }
			    return connectStrings;

		  }
			catch(FileNotFoundException e){
				return null;
			}
			catch(IOException e){				
			}
		  return null;
	  }
}
