package com.garbeno.om.om;

import com.garbeno.common.common.CSSException;
import com.garbeno.common.common.CSSPropertySetEx;
import com.garbeno.om.sisnapi.APIConsts.ArgType;
import com.garbeno.om.sisnapi.APIConsts.RPCCode;
import com.garbeno.om.sisnapi.ArgList;
import com.garbeno.om.sisnapi.ArgSpec;

import java.util.Enumeration;

public class CSSService	extends CSSIService {
	private int	m_sisServiceId;
	private Enumeration	m_listProps	= null;

	//
	//constructor

	protected CSSService ()
	{
		super();
	}

	protected CSSService (String	name,CSSModel p,int id)
	{
		init(name,p);
		m_sisServiceId = id;
	}

	@Override
	protected void doInvokeMethod (String	methodName,CSSPropertySetEx inputArgs,CSSPropertySetEx	outputArgs) throws
			CSSException
	{
		ArgList	argList	= new ArgList();
		// Reassigning the parameter does not reach the caller. The fresh set only gives
		// decodeFromString a target, and its decoded values are then dropped.
		if(outputArgs == null)
			outputArgs = new CSSPropertySetEx();

		// Prepare ArList with parameters we will pass to server.
		argList.addArg( "methodName",new ArgSpec(methodName));

		String cmpString = null;
		String inputString = null;
		// With no input, cmpString stays null, so the call always takes the normal 603 path.
		if(inputArgs == null)
		{
			inputArgs = new CSSPropertySetEx();
		}
		else
			// SWSECmd = SWSECancelQuery
			cmpString = inputArgs.getProperty("SWSECmd");
		//If the command is "SWSECancelQuery" (any case), send a cancel request instead
		if(cmpString != null && cmpString.trim().equalsIgnoreCase("SWSECancelQuery") )
		{
			sendCancelQuery(inputArgs, outputArgs);
		}
		else
		{
			//   Prepare input string
			inputString	= inputArgs.encodeAsString();
			try{
				String value = inputArgs.getProperty("WLM");
				// The WLM flag is forwarded only when its value is "T" in any case. Other values
				// travel only inside the encoded input string.
				if (value != null && value.equalsIgnoreCase("T")) {
					argList.addArg( "WLM", new ArgSpec("T") );
				}
				argList.addArg( "inputArgs",new ArgSpec(inputString)); 
			}catch(NullPointerException e){
				throw	new CSSException(7667939,methodName + "due to an invalid input arglist (going to the OM)");
			}
	
			ArgList	returnArgs;
			try{
				// 603: invoke service method request
				returnArgs	= sendReceive(RPCCode.CodeSrvcInvokeMethod,argList);
			}catch(NullPointerException e){
				throw	new CSSException(7667939,methodName	+ "due to an NullPointerException caught in send-receive");
			}
	
			try{
				// Get results.
				inputString	= returnArgs.getArg("outputArgs").getString();
			}catch(NullPointerException e){
				throw	new CSSException(7667939,methodName	+ "due to an invalid output arglist (from the OM)");
			}
	
			// A false result from decodeFromString becomes a CSSException with code -1.
			if	(! outputArgs.decodeFromString(inputString))
			{
				throw	new CSSException(-1,"Invokation of Service failed");
			}
		}
	}

	/**
	 * 
	 * <sendCancelQuery calls non-standard method for SWSECancelQuery
	 * Parameters:
	 *   CSSPropertySetEx inputArgs - This is the input arguments passed, need to prepare the request to OM
	 * 	 CSSPropertySetEx outputArgs - This is the result OM sends back as output,build CSSPropertySetEx for the Down Level Client
	 * >
	 * <Return:
	 * Sets property "B" to "200" in outputArgs if the call is succesful
	 *   <Type - CSSException> - A CSSException is thrown if the invocation of the method fails
	 * >
	 */

	private void sendCancelQuery(CSSPropertySetEx inputArgs, CSSPropertySetEx outputArgs) throws CSSException
	{
		inputArgs.removeProperty("SWSECmd");
		
		ArgList argList	= new ArgList();
		//get the SWSECancelID from the input args and change the method call to non-standard
		String reqIdForQuery = inputArgs.getProperty("SWSECancelID");
		/*
		 * Don't send this to the OM
		 */
		inputArgs.removeProperty("SWSECancelID");
		//no request id given, fall back to an invalid one
		if(reqIdForQuery == null || reqIdForQuery.trim().isEmpty()){
			reqIdForQuery = "-1";
		}
		// This changes the caller's inputArgs: SWSECmd and SWSECancelID are removed and requestId
		// is added. Only argList goes to the server. Integer.parseInt on the next line throws
		// NumberFormatException for a non-numeric id. A missing or blank id has already become -1.
		inputArgs.setProperty("requestId", reqIdForQuery);
		// Prepare ArList with parameters we will pass to server.
		argList.addArg("requestId",new ArgSpec(Integer.parseInt(reqIdForQuery.trim()),ArgType.TypeRequestId));

		try{
			// 1001: cancel query request
			sendReceive(RPCCode.CodeOOBCancelQuery,argList);
		}catch(NullPointerException e){
			throw	new CSSException(7667939,"Request due to an invalid output arglist (from the OM)" + " from cancel query invocation");
		}
		//Report status 200 to the caller
		outputArgs.setProperty("B","200");
	}

	/// ***  SetBusComp			***
	@Override
	public void	setBusComp(CSSIBusComp p) throws CSSException 
	{
		ArgList	argList	= null;
		// p must be a CSSBusComp, or the cast throws ClassCastException. A null p sends 601 with
		// no arguments. The server call comes first, so if it throws, the base class keeps its old
		// bus comp.
		if	( p	!= null) {
			argList	= new ArgList();
			argList.addArg("busCompId",new ArgSpec(((CSSBusComp)p).m_sisBusCompId,ArgType.TypeBusCompId));
		}
		// 601: set bus comp request
		sendReceive(RPCCode.CodeSrvcSetBusComp, argList);

		//
		//	Call	the	base	class
		//
		super.setBusComp(p);
	}

	@Override
	protected void deleteObject(){
		releaseSISService();
	}

	private final void releaseSISService(){
		// Any CSSException from the release is dropped, so deleteObject never throws it.
		try{
			// 600: release service request
			sendReceive(RPCCode.CodeSrvcRelService,	null);
		}catch(CSSException	e){}
	}

	private final ArgList	sendReceive(int	rpcCode, ArgList	pArgs) throws CSSException {
		//
		//	Get	the	CSSBusComp associated with service.	We will	pass it	to
		//	the sendReceive	so that	we can process any resulting notifyList.
		//
		CSSBusObj busObj	= null;
		if(m_iBusComp != null)
			busObj =  (CSSBusObj)m_iBusComp.getBusObj();

		int objIdType	= ArgType.TypeServiceId;
		int serviceId	= m_sisServiceId;
		
		// For 1001, the id type, service id and bus object are all cleared. The request
		// carries no service binding, and no notify list is processed.
		switch(rpcCode){
		case	RPCCode.CodeOOBCancelQuery:
			// cancel query is not bound to this service
			objIdType  = ArgType.TypeVoid;
			busObj	= null;
			serviceId = 0;
			break;
		
		}
		ArgList	retArgs	= ((CSSModel)m_iModel).sendReceive(rpcCode,pArgs,objIdType,	serviceId, busObj);

		//	Pick out the notify list if present.
		if	(busObj	!= null) {
			ArgSpec	pNotifyList	= retArgs.getArg2("notifyList");
			if	(pNotifyList!=null) {
				busObj.processNotifyList(pNotifyList.getNotifyList());
			}
		}

		return(retArgs);
	}

	private	void validateServiceDef()	throws CSSException	{
		// The definition is loaded only once. m_listProps is set on that first load, so
		// doGetNextProperty can run before doGetFirstProperty. m_iModel must be set before any
		// property call.
		if	(m_serviceDef==null	&& m_iModel	!=	null)	{
			m_serviceDef = m_iModel.getServiceDef(m_name);

			//
			//	Renormalize this list...
			//
			m_listProps	= m_serviceDef.m_userPropMap.keys();
		}
	}

	@Override
	protected String doGetFirstProperty() throws CSSException 
	{
		validateServiceDef();
		// Each call restarts the key enumeration, so iteration begins again from the first key.
		m_listProps	= m_serviceDef.m_userPropMap.keys();
		if	(m_listProps.hasMoreElements())	{
			return((String)m_listProps.nextElement());
		}
		return(null);
	}

	@Override
	protected String doGetNextProperty() throws CSSException {
		validateServiceDef();
		if	(m_listProps.hasMoreElements())	{
			return((String)m_listProps.nextElement());
		}
		return(null);
	}

	@Override
	protected String doGetProperty(String name) throws CSSException 
	{
		validateServiceDef();
		return(m_serviceDef.m_userPropMap.get(name));
	}

	@Override
	protected boolean	doPropertyExists(String	name)	throws CSSException	{
		validateServiceDef();
		return(m_serviceDef.m_userPropMap.containsKey(name));
	}

	@Override
	protected void doRemoveProperty(String	name)	throws CSSException	{
		validateServiceDef();
		m_serviceDef.m_userPropMap.remove(name);
	}

	@Override
	protected void doSetProperty(String	name,String	val) throws	CSSException {
		validateServiceDef();
		m_serviceDef.m_userPropMap.put(name,val);	
	}
}
