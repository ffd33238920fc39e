/*
 * Business service base class whose public methods check nothing and hand their arguments straight
 * to the abstract do* hooks, so subclasses supply all method and property behaviour. A subclass
 * must call init to set the name and model, since getName and release depend on them. release
 * calls deleteObject first, then asks the model to unregister the service.
 */
package com.garbeno.om.om;

import com.garbeno.common.common.CSSException;
import com.garbeno.common.common.CSSPropertySetEx;
import com.garbeno.common.common.objdef.CSSServiceDef;

/**
 * Base of a business service object: the public calls check nothing and hand on to the do* methods
 * of the implementation.
 */
public abstract class CSSIService {
	protected String	m_name;
	protected CSSIModel	m_iModel;
	protected CSSIBusComp	m_iBusComp;
	protected CSSServiceDef	m_serviceDef;

	protected CSSIService ()
	{
	}

	/**
	 * The protected no-argument constructor sets nothing, so this is the only place the name and
	 * model get their values.
	 */
	protected void init (String	name,CSSIModel	model)
	{
		m_name = name;
		m_iModel = model;
	}

	public String getName ()
	{
		return m_name;
	}

	public void invokeMethod (String	methodName,CSSPropertySetEx inputArgs,CSSPropertySetEx	outputArgs) throws CSSException
	{
		doInvokeMethod(methodName, inputArgs, outputArgs);
	}

	public String getFirstProperty () throws CSSException
	{
		return doGetFirstProperty();
	}

	public String getNextProperty () throws CSSException
	{
		return doGetNextProperty();
	}

	public String getProperty (String	name) throws CSSException
	{
		return doGetProperty(name);
	}

	public boolean propertyExists (String	name) throws CSSException
	{
		return doPropertyExists(name);
	}

	public void removeProperty (String	name) throws CSSException
	{
		doRemoveProperty(name);
	}

	public void setProperty (String	name,String	val) throws CSSException
	{
		doSetProperty(name, val);
	}

	/**
	 * The component is only stored, with no check, and any earlier one is replaced.
	 */
	public void	setBusComp(CSSIBusComp p) throws CSSException
	{
		m_iBusComp = p;
	}

	/**
	 * Frees the server side of the service and drops it from the model's registry.
	 */
	public void release ()
	{
		deleteObject();
		// The model removes its entry only while the name still maps to this instance, so
		// releasing an older service of the same name leaves a newer one registered.
		if (m_iModel != null)
			m_iModel.unRegisterService(this);
	}

	protected abstract void deleteObject();
	protected abstract void doInvokeMethod (String	methodName,CSSPropertySetEx inputArgs,CSSPropertySetEx	outputArgs) throws CSSException;
	protected abstract String doGetFirstProperty() throws CSSException;
	protected abstract String doGetNextProperty() throws CSSException;
	protected abstract String doGetProperty(String name) throws CSSException;
	protected abstract boolean doPropertyExists(String name) throws CSSException;
	protected abstract void doRemoveProperty(String name) throws CSSException;
	protected abstract void doSetProperty(String name,String val) throws CSSException;
}
