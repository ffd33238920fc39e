package com.garbeno.opcgw.utils.servicediscovery;

import java.util.HashMap;

/**
 * This maps the service path and the discovery object for that service
 *
 */
public class ServiceRegistryStore {

	/**
	 * Access through add, remove, update and get is synchronized on this store; the HashMap itself
	 * is not thread-safe.
	 */
	private HashMap<String,ServiceDiscovery> m_hm;
	
	public ServiceRegistryStore(){
		m_hm = new HashMap<String,ServiceDiscovery>();
	}
	
	/********************************************************************************************************************************
	 * 
	 * METHOD: public synchronized void add(String servicename, ServiceDiscovery sd);
	 * 
	 * Description: adds a new service;service discovery mapping
	 * 
	 * 
	 * @param servicename : Name of the service
	 * @param sd : Service Discovery object for that service
	 *
	 **********************************************************************************************************************************/
	public synchronized void add(String servicename, ServiceDiscovery sd){
		// put overwrites any existing mapping for the same service name.
		m_hm.put(servicename, sd);
	}
	
	/********************************************************************************************************************************
	 * 
	 * METHOD: public synchronized void remove(String Servicename);
	 * 
	 * Description: removes a service;service discovery mapping for the servicename
	 * 
	 * 
	 * @param servicename :Name of the service 
	 *
	 **********************************************************************************************************************************/
	public synchronized void remove(String servicename){		
		m_hm.remove(servicename);
	}
	
	/********************************************************************************************************************************
	 * 
	 * METHOD: public synchronized void update(String Servicename, ServiceDiscovery sd);
	 * 
	 * Description: updates a new service;service discovery mapping
	 * 
	 * 
	 * @param servicename : Name of the service
	 * @param sd : Service Discovery object for that service
	 *
	 **********************************************************************************************************************************/
	public synchronized void update(String servicename, ServiceDiscovery sd){
		// replace changes only an existing mapping. For an unknown service name nothing is added,
		// unlike add.
		m_hm.replace(servicename, sd);
	}
	
	/********************************************************************************************************************************
	 * 
	 * METHOD: public synchronized ServiceDiscovery get(String servicename);
	 * 
	 * Description: gets the service discovery object for the particukar service
	 * 
	 * 
	 * @param servicename : Name of the service
	 * 
	 * @return Service Discovery object for that service
	 *
	 **********************************************************************************************************************************/
	public synchronized ServiceDiscovery get(String servicename){
		// Returns null for a service name with no mapping.
		return m_hm.get(servicename);
	}
	
	/********************************************************************************************************************************
	 * 
	 * METHOD: public HashMap<String, ServiceDiscovery> getServiceStore();
	 * 
	 * Description: gets the entire mapping table object
	 * 
	 * @return mapping table object
	 *
	 **********************************************************************************************************************************/
	public HashMap<String, ServiceDiscovery> getServiceStore(){
		// Returns the live map rather than a copy, so callers using it bypass the store's
		// synchronization.
		return m_hm;
	}
}
