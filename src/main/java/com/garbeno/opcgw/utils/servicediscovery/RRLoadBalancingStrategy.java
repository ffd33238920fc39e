package com.garbeno.opcgw.utils.servicediscovery;

public class RRLoadBalancingStrategy implements Strategy {

    private ServiceData m_sd;
    private ServiceData.ServiceNodeIterator iterator;

    public RRLoadBalancingStrategy(ServiceData _sd) {
        m_sd = _sd;
        iterator = (ServiceData.ServiceNodeIterator)((m_sd.iterator()));
    }

    /**
     * Round robin: continues from the stored iterator position and wraps to the start, returning
     * the first node listing structnode, or the last node tried once every node has been visited.
     */
    @Override
    public ServiceNode getAvailableServiceNode(String structnode) {
        if (null == structnode)
            structnode = "";
        ServiceNode result = null;

        int size = m_sd.getServiceNodeList().size();
        //If we reach the end of array list
        if (!iterator.hasNext() && (size > 0))
            iterator.iteratorReset();

        // With an empty node list this loop never runs and null is returned.
        while (iterator.hasNext()) {
            result = iterator.next();
            // size counts the nodes still to visit, so three nodes give at most three steps before
            // a node is returned unconditionally.
            size--;
            // If the iterator reaches its last element, reset it to beginning
            if (!iterator.hasNext())
                iterator.iteratorReset();
            //return the first candidate if it contains the structnode
            //or all nodes have been visited, then
            //return whatever node is in the list
            if (null != result && (result.getStructnodes().contains(structnode) || size == 0))
                return result;
        }
        return result;
    }

    @Override
    public void setSD(ServiceData sd) {
        // New service data gets a new iterator; the same data keeps the round-robin position.
        if (this.m_sd != sd)
            iterator = (ServiceData.ServiceNodeIterator)((sd.iterator()));
        this.m_sd = sd;
    }

}
