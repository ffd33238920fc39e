/*
 * Registers this gateway under the "/ServiceRegistry" configuration node and keeps a discovery
 * object for each child node. init builds the gateway URI, gets a config handle through
 * RegCallBckNtfy, creates the root node if it is absent, and lists its children. Each child gets a
 * ServiceDiscovery stored in the shared ServiceRegistryStore map, and a child watch is set whose
 * events go to the notification callback. The handle must be obtained before zkop is used.
 */
package com.garbeno.opcgw.utils.serviceregistry;

import com.garbeno.opcgw.cloudgateway.GatewayAuthenticationFilter;
import com.garbeno.opcgw.cloudgateway.log.CloudGatewayLogger;
import com.garbeno.opcgw.utils.RegCallBckNtfy;
import com.garbeno.opcgw.utils.ZKConfigOperations;
import com.garbeno.opcgw.utils.servicediscovery.ServiceDiscovery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ServiceRegistryInitializer {
	private CloudGatewayLogger logger;{
		logger = CloudGatewayLogger.getLogger(ServiceRegistryInitializer.class);
	}
	
	private final String HTTPs = "https://";
	private String m_cghosturi;
	
	final String service_path = "/ServiceRegistry";
	private ZKConfigOperations zkop;
	/**
	 * Both values are read once, when the object is created.
	 */
	String hostname = GatewayAuthenticationFilter.getReqHostname();
	String hostport = GatewayAuthenticationFilter.getReqHostport();
	RegCallBckNtfy regcall; 
	ServiceRegistryNotificationCallback srncb;
	
	
	public void init()
	{
		String exists_query_path = service_path;
		m_cghosturi = new StringBuilder(HTTPs).append(hostname).append(":").append(hostport).append("/siebel/v1.0/cloudgateway").toString();
		// On success this replaces the zkop field with the handle held by regcall; on failure
		// nothing is registered.
		boolean bflag = getZKHandle(zkop); 
		try
		{
			if(bflag)
		    {
		       if (!zkop.exists(exists_query_path))
			   { 
			      zkop.create(exists_query_path, "");
			   } 
			   String currnodedata = new StringBuilder(HTTPs).append(hostname).append(":").append(hostport).toString();
			   List<String> ls = zkop.getChildren(service_path);	
               updateServiceRegistry(ls, "add", currnodedata);
               // The lambda in getZKHandle reads srncb only when a notification arrives, so srncb
               // is assigned before the watch is set.
               srncb = new ServiceRegistryNotificationCallback(ls,zkop,currnodedata);	   
               setWatch(service_path);
		     }
	    }
	    catch (Exception e) 
	    {
    		logger.logerror("Service registry initialization failed");
	    } 
	}
	
	private void setWatch(String path)
	{
		try
		{
			regcall.registerCallbackChildren(path);
		}
		catch (Exception e)
		{
		}		
    }
	
	public void updateServiceRegistry(List<String> lBusId, String flag, String currnodedata) 
	{
		
	   try
		{
		   	HashMap objMap = ServiceRegistryStore.getObjMap();
		   	// With "add", every bus id gets a new ServiceDiscovery, stored even if discover fails;
		   	// with "remove", entries are dropped; any other flag changes nothing.
		   	if(!lBusId.isEmpty())
		   	{
		   		Iterator<String> busIdItr = lBusId.iterator();
		
					while(busIdItr.hasNext())
					{
						String busId = busIdItr.next();
						{		
							if(flag.equals("add"))
							{
								ServiceDiscovery sd;
								sd = new ServiceDiscovery(true,currnodedata);
								try
								{
									sd.discover(busId, null);
								}catch(Exception e) {};
								objMap.put(busId, sd);
							}								
                            
							if(flag.equals("remove"))
							{
								objMap.remove(busId);
							}
						}
	                }
	     	}
		}
		catch(Exception e)
		{			
		}
		
	}
	
	private boolean getZKHandle(ZKConfigOperations zkop)
	{
		try
		{
				// The lambda forwards every child-change event to whatever srncb holds at that
				// moment.
				regcall = new RegCallBckNtfy(m_cghosturi,(p, e) -> srncb.process(p, e));
				regcall.getZKHandle(zkop);
				this.zkop = regcall.getZkop();
				return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}	
		
}
