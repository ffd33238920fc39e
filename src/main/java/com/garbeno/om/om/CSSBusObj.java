package com.garbeno.om.om;

import com.garbeno.common.common.CSSException;
import com.garbeno.om.sisnapi.NotifySpec;

/**
 * A business object the object manager holds for the session, known here by its name and server id.
 */
public class CSSBusObj implements CSSIBusObj {
	protected String	m_name;
	protected int	m_sisBusObjId;
	protected CSSModel	m_model;

	CSSBusObj (String	name,CSSModel	model,int	id)
	{
		m_name = name;
		m_model = model;
		m_sisBusObjId = id;
	}

	public String getName ()
	{
		return m_name;
	}

	/**
	 * Notifications update the business components of this object. This client builds no business
	 * components, so no notification has a target here.
	 */
	void processNotifyList (NotifySpec[]	list) throws CSSException
	{
	}
}
