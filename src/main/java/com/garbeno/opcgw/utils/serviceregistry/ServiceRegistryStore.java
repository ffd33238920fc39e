/*
 * Holds one static map of ServiceDiscovery objects by key; getObjMap returns that same map to
 * every caller.
 */
package com.garbeno.opcgw.utils.serviceregistry;

import com.garbeno.opcgw.utils.servicediscovery.ServiceDiscovery;

import java.util.HashMap;

public class ServiceRegistryStore {
    private static HashMap<String, ServiceDiscovery> objMap =new HashMap<String, ServiceDiscovery> ();

    public static HashMap<String, ServiceDiscovery> getObjMap(){
        return objMap;
    }
}
