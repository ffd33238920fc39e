package com.garbeno.opcgw.utils.servicediscovery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LLLoadBalancingStrategy implements Strategy {
    private ServiceData m_sd;
    ServiceNode m_sn = null;

    List<Integer> loads = new ArrayList<Integer> ();
    Iterator<ServiceNode> iterator;

    public LLLoadBalancingStrategy(ServiceData _sd) {
        m_sd = _sd;
        iterator = m_sd.iterator();
    }

    /**
     * Returns the first node listing the structnode whose load is the lowest among those nodes,
     * or null when no node lists it; a null structnode matches "".
     */
    @Override
    public ServiceNode getAvailableServiceNode(String structnode) {
        loads.clear();
        iterator = m_sd.iterator();

        if (null == structnode)
            structnode = "";
        while (iterator.hasNext()) {
            ServiceNode node = iterator.next();
            if (node.getStructnodes().contains(structnode)) {
                loads.add(node.getM_currentLoad());
            }
        }
        if (loads.isEmpty())
            return m_sn;
        //Find the currently minimum
        int minLoad = loads.get(loads.indexOf(Collections.min(loads)));

        //get the server with this min current load
        for (Iterator<ServiceNode> i = m_sd.iterator(); i.hasNext(); ) {
            ServiceNode node = i.next();
            if (minLoad == node.getM_currentLoad() && node.getStructnodes().contains(structnode)) {
                return node;
            }
        }
        return m_sn;

    }

    @Override
    public void setSD(ServiceData sd) {
        this.m_sd = sd;
        this.iterator = sd.iterator();
    }
}
