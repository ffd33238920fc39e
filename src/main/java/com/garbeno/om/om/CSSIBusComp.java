package com.garbeno.om.om;

import com.garbeno.common.common.CSSException;

/**
 * A business component; it belongs to one business object.
 */
public interface CSSIBusComp {
	public CSSIBusObj getBusObj() throws CSSException;
}
