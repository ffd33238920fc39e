/*
 * Reacts to change notifications for a configuration node. Only for the gateway list path does it
 * refresh the stored gateway metafile through the ServiceRegistryInternal it was built with, and
 * then set the watch on that path again.
 */
package com.garbeno.opcgw.utils.serviceregistry;

import com.garbeno.opcgw.utils.ConfigNotify;
import com.garbeno.opcgw.utils.common.logging.SRDLogging;

import org.apache.logging.log4j.Logger;

/* 
* ServiceRegistryCallback class receives change notifications for its registered node.
* When the gateway node changes, the CG metafile is refreshed and the watch is set again.
*/
public class ServiceRegistryCallback implements ConfigNotify
{
// Logger for logging messages.
private Logger m_logger = null;
private boolean m_isloggingenabled = false;
private ServiceRegistryInternal m_srInt;

  public ServiceRegistryCallback(ServiceRegistryInternal srInt)
  {
	m_srInt = srInt; 
	m_logger = SRDLogging.getInstance().getLogger();
	// Logging is on only if a logger already exists when the callback is built, so a logger
	// configured later is not used here.
	if(null != m_logger)
	{
		m_isloggingenabled = true;
	}
  }
  
	@Override
	public void process(String a_zkNodePath, ConfigEvent a_eventType)
	{
		String REG_NODE_PATH = "/ServiceRegistry/Gateway";
		
		if(m_isloggingenabled)
		m_logger.debug("Registry: Notification receievd for change event " + a_eventType.name() + " for Node " + a_zkNodePath);
	  		
		try
	  {	
			// The match ignores case, and any other path only gets the debug message.
			if(a_zkNodePath.equalsIgnoreCase(REG_NODE_PATH))
			{
				if(m_isloggingenabled)
				m_logger.debug("Registry: Notification receievd for change event in the available Gateways : Refreshing CGMetafile");		
				m_srInt.persistCG(null, REG_NODE_PATH);
				if(m_isloggingenabled)
				m_logger.debug("Registry: CGMetafile Refresh successful");
				// This runs only after persistCG returns, so if the refresh throws, the watch is
				// not set again; the exception is logged and not rethrown.
				m_srInt.setWatch(REG_NODE_PATH);
			}
	  }
	  catch (Exception e)
	  {
			if(m_isloggingenabled)
			m_logger.error("Registry: Exception occurred while processing Notification: " + e.getMessage());
		}
  }
}
