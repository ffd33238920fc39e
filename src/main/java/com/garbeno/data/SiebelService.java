package com.garbeno.data;

import com.garbeno.common.common.CSSException;
import com.garbeno.om.om.CSSIService;

/**
 * A business service of the session, as returned by SiebelDataBean.getService.
 */
public class SiebelService {

    // The object model's service
    private CSSIService m_iService = null;

    SiebelService(CSSIService iService) {
        m_iService = iService;
    }

    /**
     * Returns the name of the business service.
     *
     * @return Service name.
     */
    public String getName() {
        return m_iService.getName();
    }

    /**
     * Invokes a method of the business service.
     *
     * @param methodName The name of the method.
     * @param inputPropSet Input arguments.
     * @param outputPropSet Receives the output arguments.
     * @return true if the method succeeds.
     */
    public boolean invokeMethod(String methodName, SiebelPropertySet inputPropSet, SiebelPropertySet outputPropSet) throws SiebelException {
        if(methodName == null) {
            throw new SiebelException(new CSSException(8716496, "Method Name"));
        }
        if(inputPropSet == null) {
            throw new SiebelException(new CSSException(8716496, "Input Property Set"));
        }
        if(outputPropSet == null) {
            throw new SiebelException(new CSSException(8716496, "Output Property Set"));
        }
        try {
            m_iService.invokeMethod(methodName, inputPropSet.getUnderlyingObject(), outputPropSet.getUnderlyingObject());
            return true;
        } catch(CSSException e) {
            throw new SiebelException(e);
        }
    }

    /**
     * Returns the name of the first user property of the service, or null if there is none.
     */
    public String getFirstProperty() throws SiebelException {
        try {
            return m_iService.getFirstProperty();
        } catch(CSSException e) {
            throw new SiebelException(e);
        }
    }

    /**
     * Returns the name of the next user property of the service, or null after the last one.
     */
    public String getNextProperty() throws SiebelException {
        try {
            return m_iService.getNextProperty();
        } catch(CSSException e) {
            throw new SiebelException(e);
        }
    }

    /**
     * Returns the value of a user property of the service.
     */
    public String getProperty(String name) throws SiebelException {
        if(name == null) {
            throw new SiebelException(new CSSException(8716496, "Property Name"));
        }
        try {
            return m_iService.getProperty(name);
        } catch(CSSException e) {
            throw new SiebelException(e);
        }
    }

    /**
     * Returns true if the service has a user property of this name.
     */
    public boolean propertyExists(String name) throws SiebelException {
        if(name == null) {
            throw new SiebelException(new CSSException(8716496, "Property Name"));
        }
        try {
            return m_iService.propertyExists(name);
        } catch(CSSException e) {
            throw new SiebelException(e);
        }
    }

    /**
     * Removes a user property from this client's copy of the service definition.
     */
    public boolean removeProperty(String name) throws SiebelException {
        if(name == null) {
            throw new SiebelException(new CSSException(8716496, "Property Name"));
        }
        try {
            m_iService.removeProperty(name);
            return true;
        } catch(CSSException e) {
            throw new SiebelException(e);
        }
    }

    /**
     * Sets a user property in this client's copy of the service definition.
     */
    public boolean setProperty(String name, String value) throws SiebelException {
        if(name == null) {
            throw new SiebelException(new CSSException(8716496, "Property Name"));
        }
        if(value == null) {
            throw new SiebelException(new CSSException(8716496, "Property Value"));
        }
        try {
            m_iService.setProperty(name, value);
            return true;
        } catch(CSSException e) {
            throw new SiebelException(e);
        }
    }

    /**
     * Releases the service on the server.
     */
    public void release() {
        m_iService.release();
    }
}
