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
    public ServiceNode getAvailableServiceNode(String m_structnode) {
        loads.clear();
        iterator = m_sd.iterator();

        if (null == m_structnode)
            m_structnode = "";
        while (iterator.hasNext()) {
            ServiceNode temp = iterator.next();
            if (temp.getStructnodes().contains(m_structnode)) {
                loads.add(temp.getM_currentLoad());
            }
        }
        if (loads.isEmpty())
            return m_sn;
        //Find the currently minimum
        int result = loads.get(loads.indexOf(Collections.min(loads)));

        //get the server with this min current load
        for (Iterator<ServiceNode> i = m_sd.iterator(); i.hasNext(); ) {
            ServiceNode temp2 = i.next();
            if (result == temp2.getM_currentLoad() && temp2.getStructnodes().contains(m_structnode)) {
                return temp2;
            }
        }
        return m_sn;

    }

    @Override
    public void setSD(ServiceData m_sd) {
        this.m_sd = m_sd;
        this.iterator = null;
        this.iterator = m_sd.iterator();
    }
}
