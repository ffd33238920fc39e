package com.garbeno.om.om;

/**
 * A business component the object manager holds, known here by its server id.
 */
public class CSSBusComp implements CSSIBusComp {
	int	m_sisBusCompId;
	protected CSSBusObj	m_busObj;

	CSSBusComp (CSSBusObj	busObj,int	id)
	{
		m_busObj = busObj;
		m_sisBusCompId = id;
	}

	public CSSIBusObj getBusObj ()
	{
		return m_busObj;
	}
}
