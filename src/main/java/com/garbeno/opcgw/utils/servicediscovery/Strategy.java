package com.garbeno.opcgw.utils.servicediscovery;

/**
 * Interface which is used as a base for the strategy pattern
 *
 */
public interface Strategy {
	
		/**
		 * getConnectString treats a null result as no registered server.
		 */
		public ServiceNode getAvailableServiceNode(String keyname);
		/**
		 * Called before each pick with the current service data.
		 */
		public void setSD(ServiceData sd);
}
