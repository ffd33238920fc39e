/*
 * Keeps a service registry in step with the children of a watched config path. On each change
 * event it reads the current child names and compares them with the names seen last time. It
 * passes new names to ServiceRegistryInitializer as "add" and vanished names as "remove", both
 * with the stored connect string. Any exception is logged and not rethrown.
 */
package com.garbeno.opcgw.utils.serviceregistry;

import com.garbeno.opcgw.cloudgateway.log.CloudGatewayLogger;
import com.garbeno.opcgw.utils.ConfigNotify;
import com.garbeno.opcgw.utils.ZKConfigOperations;

import java.util.ArrayList;
import java.util.List;

 public class ServiceRegistryNotificationCallback implements ConfigNotify{
    private CloudGatewayLogger logger = CloudGatewayLogger.getLogger(ServiceRegistryNotificationCallback.class);
    private List<String> m_initlist;
    private List<String> m_addlist;
    private ZKConfigOperations m_zkop;
    private String m_cgconnectstring;
    private final String HTTPs = "https://";

    public ServiceRegistryNotificationCallback (List<String> initlist, ZKConfigOperations zkop, String cgconnectstring){
        m_initlist = initlist;
        m_zkop = zkop;
        this.m_cgconnectstring = cgconnectstring;

    }

    @Override
    public void process(String cpath, ConfigEvent cevent) {

        try {
            List<String> currlist = m_zkop.getChildren(cpath);
            m_addlist = new ArrayList<>();
            // Children not in m_initlist are added; entries left in m_initlist are removed below.
            for (String val : currlist) {
                // For example, previous [a, b] and current [b, c] leave m_initlist as [a] to
                // remove and m_addlist as [c] to add.
                if (m_initlist.contains(val)) {
                    m_initlist.remove(val);
                } else {
                    m_addlist.add(val);
                }
            }
            ServiceRegistryInitializer sri = new ServiceRegistryInitializer();
            //Add new contextpaths to service registry
            sri.updateServiceRegistry(m_addlist,"add", m_cgconnectstring);
            // Remove non-existent contextpaths from service registry
            sri.updateServiceRegistry(m_initlist,"remove", m_cgconnectstring);
            // The current children become the baseline that the next event is compared against.
            m_initlist = currlist;
        }
        catch (Exception e)
        {
            logger.loginfo("Service registry update unsuccessful");
        }
    }
}
