package com.garbeno.data;

import com.garbeno.om.om.CSSIBusObj;

/**
 * A business object of the session, as returned by SiebelDataBean.getBusObject.
 */
public class SiebelBusObject {

    // The object model's business object
    private CSSIBusObj m_iBusObj = null;

    SiebelBusObject(CSSIBusObj iBusObj) {
        m_iBusObj = iBusObj;
    }

    /**
     * Returns the name of the business object.
     *
     * @return Business object name.
     */
    public String getName() {
        return m_iBusObj.getName();
    }
}
