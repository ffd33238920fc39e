package com.garbeno.om.om;

/**
 * A business component the object manager holds, known here by its server id. This client builds
 * no business components (see CSSBusObj), so none belongs to a business object here.
 */
public class CSSBusComp implements CSSIBusComp {
	int	m_sisBusCompId;

	public CSSIBusObj getBusObj ()
	{
		return null;
	}
}
