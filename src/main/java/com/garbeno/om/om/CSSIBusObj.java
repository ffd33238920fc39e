package com.garbeno.om.om;

/**
 * A business object of the session.
 */
public interface CSSIBusObj {
	public String getName();
}
