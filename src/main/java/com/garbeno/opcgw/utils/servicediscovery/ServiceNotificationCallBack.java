package com.garbeno.opcgw.utils.servicediscovery;

import com.garbeno.data.SiebelPropertySet;
import com.garbeno.opcgw.utils.ConfigNotify;
import com.garbeno.opcgw.utils.EncoderDecoder;
import com.garbeno.opcgw.utils.ZKConfigOperations;
import com.garbeno.opcgw.utils.common.logging.SRDLogging;

import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * This class is used as a notification receiver to operate upon the notification received form the registry
 *
 */
public class ServiceNotificationCallBack implements ConfigNotify{

	/**
	 * Handle, service path and node list are replaced by setValues once discover has connected.
	 */
	private ZKConfigOperations zkop;
	final String service_path = "/ServiceRegistry";
	private String m_svcPath ;
	private ServiceDiscoveryInternal sdInt;
	private List<String> m_initLst;
	
	private Logger m_logger = null;
	private boolean m_isloggingenabled = false;
	
	/********************************************************************************************************************************
	 * 
	 * METHOD: public ServiceNotificationCallBack(ZKConfigOperations zkop, String servicename, ServiceData sd, List<String> service_nodes,ServiceDiscoveryInternal sdInt);
	 * 
	 * Description: Constructor for the notification enabled class
	 * 
	 * 
	 * @param zkop : Zookeeper Handle
	 * @param servicename : Name of the service node where the changes are being observed
	 * @param sd : ServiceData object
	 * @param service_nodes : list of nodes for the particular service
	 * @param sdInt : Service Discovery Object
	 *
	 **********************************************************************************************************************************/
	public ServiceNotificationCallBack(ZKConfigOperations zkop, String servicename, ServiceData sd, List<String> service_nodes, ServiceDiscoveryInternal sdInt){
			this.zkop = zkop;
			m_svcPath = new StringBuilder(service_path).append("/").append(servicename).toString();
			m_initLst = service_nodes;
			this.sdInt = sdInt;
			m_logger = SRDLogging.getInstance().getLogger();
			if(null != m_logger)
				m_isloggingenabled = true;
	}
	
	/********************************************************************************************************************************
	 * 
	 * METHOD: public void setValues(ZKConfigOperations zkop, String servicename, ServiceData sd, List<String> service_nodes,ServiceDiscoveryInternal sdInt);
	 * 
	 * Description: sets the value for the parameters on which the notification needs to be operated upon
	 * 
	 * 
	 * @param zkop : Zookeeper Handle
	 * @param servicename : Name of the service node where the changes are being observed
	 * @param sd : ServiceData object
	 * @param service_nodes : list of nodes for the particular service
	 * @param sdInt : Service Discovery Object
	 *
	 **********************************************************************************************************************************/
	public void setValues(ZKConfigOperations zkop, String servicename, ServiceData sd, List<String> service_nodes,ServiceDiscoveryInternal sdInt){
		this.zkop = zkop;
		m_svcPath = new StringBuilder(service_path).append("/").append(servicename).toString();
		m_initLst = service_nodes;
		this.sdInt = sdInt;
	}
	
	/********************************************************************************************************************************
	 * 
	 * METHOD: public void process(String node, ConfigEvent event);
	 * 
	 * Description: processes the notification rceievd from the registry as per the type of notification
	 * 
	 * 
	 * @param node : node on which the change occurred
	 * @param event : type of the change event
	 *
	 **********************************************************************************************************************************/
	@Override
	public void process(String node, ConfigEvent event) {
		// Must match the gateway path built in ServiceDiscoveryInternal.discover.
		String gancestry = "/ServiceRegistry/Gateway";

		if(m_isloggingenabled) m_logger.debug("Discovery: Notification receievd for change event " + event.name() + " for Node " + node);

		try {
			// A gateway change rewrites the metafile and registers the watch again.
			if (node.equalsIgnoreCase(gancestry)) {
				if(m_isloggingenabled) m_logger.debug("Discovery: Notification receievd for change event in the available Gateways : Refreshing CGMetafile");
				sdInt.persistCG(null, gancestry);
				sdInt.setWatch(gancestry);
				if(m_isloggingenabled) m_logger.debug("Discovery: CGMetafile Refresh successful");
			}
			if (node.equals(m_svcPath)) {
				List<String> currlst = zkop.getChildren(m_svcPath);
				// If the child count grew, all children are reloaded through updateServiceNode,
				// which registers its own watches. Otherwise children missing from the new list
				// are deleted and the children watch is registered again here.
				if (currlst.size() > m_initLst.size()) {
					sdInt.updateServiceNode(m_svcPath, sdInt.getServiceData());
				} 
				else {
					for (String child : m_initLst) {
						if (!currlst.contains(child))
							sdInt.getServiceData().deleteNode(child);
					}
					sdInt.setWatch(m_svcPath);

				}
				// currlst becomes the baseline for the next children notification.
				m_initLst.clear();
				m_initLst = currlst;
			} else if (!node.equalsIgnoreCase(gancestry)) {
				// Any other node but the gateway's is handled as a service node: its data is read
				// again, merged into the service data, and its watch registered again. Deletes are
				// left to the children branch, which removes entries missing from the list.
				if (!event.equals(ConfigEvent.EVENT_DELETE)) {
					String data = zkop.read(node);
					ServiceNode sn = (ServiceNode) EncoderDecoder.psToJSON(
							new SiebelPropertySet(data), ServiceNode.class);
					sdInt.getServiceData().updateNode(sn);
					sdInt.setWatch(node);
				}
			}
			if(m_isloggingenabled) m_logger.debug("Discovery: Notification Processed Successfully for event " + event.name() + " for Node " + node);
		} catch (Exception e) {
			if(m_isloggingenabled) m_logger.error("Discovery: Exception occurred while processing Notification: " + e.getMessage());
		}

	}

}
