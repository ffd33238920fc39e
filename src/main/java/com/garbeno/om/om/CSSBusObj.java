package com.garbeno.om.om;

import com.garbeno.common.common.CSSException;
import com.garbeno.om.sisnapi.NotifySpec;

/**
 * A business object the object manager holds for the session, known here by its name.
 */
public class CSSBusObj implements CSSIBusObj {
	protected String	m_name;

	CSSBusObj (String	name)
	{
		m_name = name;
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
