/*
 * Keeps an ordered, in-memory list of ServiceNode entries in which server name acts as the key for
 * update, lookup and delete. The load-balancing strategies walk this list through
 * ServiceNodeIterator, which reads the live list by index. Because of that, adding, deleting or
 * replacing a node moves the position that any open iterator will visit next.
 */
package com.garbeno.opcgw.utils.servicediscovery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceData {

    private List<ServiceNode> m_servicenodes = new ArrayList<ServiceNode>();

    public void addNode(ServiceNode _node) {
        m_servicenodes.add(_node);
    }

    /**
     * Does nothing when no node has the same server name; a match is removed and the new node
     * appended, so it moves to the list's end.
     */
    public void updateNode(ServiceNode _node) {
        for (ServiceNode a : m_servicenodes) {
            if (_node.getM_serverName().equals(a.getM_serverName())) {
                //delete
                deleteNode(a.getM_serverName());
                //add
                addNode(_node);
                // The loop must stop here, because the list was just changed under this for-each
                // loop.
                break;
            }
        }
    }

    public boolean nodeExists(ServiceNode _node) {

        for (ServiceNode a : m_servicenodes) {
            if (_node.getM_serverName().equals(a.getM_serverName())) {
                return true;
            }
        }
        return false;
    }

    public void deleteNode(String _servername) {
        for (ServiceNode a : m_servicenodes) {
            if (_servername.equals(a.getM_serverName())) {
                m_servicenodes.remove(a);
                break;
            }
        }
    }

    public Iterator<ServiceNode> iterator()
    {
        return new ServiceNodeIterator();
    }
    public List<ServiceNode> getServiceNodeList() { return m_servicenodes;}

    /**
     * Has no concurrent-modification check; iteratorReset lets one iterator cycle the list
     * repeatedly for round-robin use.
     */
    class ServiceNodeIterator implements Iterator<ServiceNode>
    {
        int currentIndex = 0;

        @Override
        public boolean hasNext() {
            if(currentIndex >= m_servicenodes.size())
                return false;
             return true;
        }

        @Override
        public ServiceNode next() {
            return m_servicenodes.get(currentIndex++);
        }

        @Override
        public void remove() {
           // Removes the element that next returned last, then steps the index back so that no
           // element is skipped.
           m_servicenodes.remove(--currentIndex);
        }
        public void iteratorReset()
        {
            currentIndex = 0;
        }
    }



}
