package com.garbeno.om.om;

import com.garbeno.common.common.CSSException;
import com.garbeno.common.common.CSSPropertySet;
import com.garbeno.common.common.objdef.CSSBitmapCategoryDef;
import com.garbeno.common.common.objdef.CSSBitmapDef;
import com.garbeno.common.common.objdef.CSSClassDef;
import com.garbeno.common.common.objdef.CSSCommandDef;
import com.garbeno.common.common.objdef.CSSFindDef;
import com.garbeno.common.common.objdef.CSSMenuDef;
import com.garbeno.common.common.objdef.CSSPageTabDef;
import com.garbeno.common.common.objdef.CSSScreenMenuDef;
import com.garbeno.common.common.objdef.CSSServiceDef;
import com.garbeno.common.common.objdef.CSSToolbarDef;
import com.garbeno.common.common.objdef.CSSUdfFrame;
import com.garbeno.common.common.objdef.CSSUdfScreen;
import com.garbeno.common.common.objdef.CSSUdfView;
import com.garbeno.om.conmgr.ConnectionManager;
import com.garbeno.om.conmgr.SISString;
import com.garbeno.om.conmgr.SessionHandle;
import com.garbeno.om.conmgr.Transaction;
import com.garbeno.om.sisnapi.APIConsts;
import com.garbeno.om.sisnapi.APIConsts.ArgType;
import com.garbeno.om.sisnapi.APIConsts.ObjType;
import com.garbeno.om.sisnapi.APIConsts.RPCCode;
import com.garbeno.om.sisnapi.ArgList;
import com.garbeno.om.sisnapi.ArgSpec;
import com.garbeno.om.sisnapi.LogoffRequest;
import com.garbeno.om.sisnapi.LogonRequest;
import com.garbeno.om.sisnapi.OMRPCRequest;
import com.garbeno.om.sisnapi.Request;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The object model of one object manager session. Every server call goes through the connection
 * manager with the session handle from login or attach; login info is kept from the logon reply.
 * Operations this client has no use for throw CSSException 8716497.
 */
public class CSSModel implements CSSIModel {

	// Operation not available in this client
	private static final int	ERR_NOT_AVAILABLE	= 8716497;

	private SessionHandle	m_sessH	= null;
	private String	m_language	= null;
	private String	m_loginId	= null;
	private String	m_loginName	= null;
	private String	m_positionId	= null;
	private String	m_positionName	= null;
	private String	m_currencyCode	= null;
	private boolean	m_prefsDirty	= false;
	private boolean	m_prefsUserDirty	= false;
	// Services handed out by getService, by name
	private Hashtable<String, CSSIService>	m_services	= new Hashtable<String, CSSIService>();

	public CSSModel ()
	{
	}

	///////////////////////////////////////////
	//	Security and Authentication
	///////////////////////////////////////////

	public void	login(String	pConStr,	String	pUser,	String	pPassword)	throws CSSException, IOException
	{
		login(pConStr, pUser, pPassword, "enu", false, -1, null);
	}

	public void	login(String	pConStr,	String	pUser,	String	pPassword,	String	pLanguage)	throws CSSException, IOException
	{
		login(pConStr, pUser, pPassword, pLanguage, false, -1, null);
	}

	public void	login(String	pConStr,	String	pUser,	String	pPassword,	String	pLanguage,	Boolean bUnicode)	throws CSSException, IOException
	{
		login(pConStr, pUser, pPassword, pLanguage, bUnicode, -1, null);
	}

	/**
	 * Strings always travel as UTF-8 and the connect string decides the encryption, so the last
	 * three change nothing.
	 */
	public void	login(String	pConStr,	String	pUser,	String	pPassword,	String	pLanguage,	Boolean bUnicode,	int	nEncryptionAlgo,	String pLibDirectory)	throws CSSException, IOException
	{
		m_sessH = ConnectionManager.open(pConStr);
		m_language = pLanguage;

		// open has checked the connect string; the logon names "/Enterprise/ObjMgr"
		SISString	sis	= new SISString(pConStr.trim());
		LogonRequest	req	= new LogonRequest("/" + sis.getEnterprise() + "/" + sis.getObjMgr(), pUser, pPassword,
				APIConsts.SIS_SVC_OBJMGR, false, 0, APIConsts.SisnsiomVersion, null, null);
		setLoginInfo(send(req));
	}

	public void	logoff()	throws CSSException
	{
		send(new LogoffRequest());
		// The server dropped the session and its services with it.
		m_services.clear();
	}

	public void	release()
	{
		Vector<CSSIService>	services	= new Vector<CSSIService>(m_services.values());
		for (CSSIService svc : services)
			svc.release();
	}

	///////////////////////////////////////////
	//	Objects commands
	///////////////////////////////////////////

	public CSSMenuDef getAppMenuDef()	throws CSSException
	{
		throw notAvailable("getAppMenuDef");
	}

	public CSSIBusObj getBusObj(String	pBusObjName)throws CSSException
	{
		ArgList	args	= new ArgList();
		args.addArg("name", new ArgSpec(pBusObjName));
		// the reply must name the object's server id, though nothing here uses it
		getId(sendReceive(RPCCode.CodeGetObject, args), "busObjId");
		return new CSSBusObj(pBusObjName);
	}

	public CSSUdfFrame	getAppletDef(String	pAppletName)throws CSSException
	{
		throw notAvailable("getAppletDef");
	}

	public CSSUdfScreen	getScreenDef(String	pScreenName)throws CSSException
	{
		throw notAvailable("getScreenDef");
	}

	public CSSScreenMenuDef	getScreenMenuDef(String	pScreenMenuName)throws CSSException
	{
		throw notAvailable("getScreenMenuDef");
	}

	public CSSUdfView	getViewDef(String	pViewName)throws CSSException
	{
		throw notAvailable("getViewDef");
	}

	public CSSToolbarDef getToolbarDef(String	pToolbarName)throws CSSException
	{
		throw notAvailable("getToolbarDef");
	}

	public CSSBitmapCategoryDef getBitmapCategoryDef(String	pToolbarName)	throws CSSException
	{
		throw notAvailable("getBitmapCategoryDef");
	}

	public CSSBitmapDef	getBitmapDef(String	pToolbarName)throws CSSException
	{
		throw notAvailable("getBitmapDef");
	}

	public CSSCommandDef getCommandDef(String	pToolbarName)throws CSSException
	{
		throw notAvailable("getCommandDef");
	}

	public CSSPageTabDef getPageTabDef(String	pPageTabName)throws CSSException
	{
		throw notAvailable("getPageTabDef");
	}

	public CSSIBusObj beginSetupView(String	pViewName,CSSIBusObj	ppBusObj,boolean	bActivateFields,boolean	bAutoPersist)	throws CSSException
	{
		throw notAvailable("beginSetupView");
	}

	/**
	 * No list of values is read by this client, so there is nothing to empty.
	 */
	public void	emptyLOVCache()
	{
	}

	public void	emptyCurrencyCache()
	{
		m_currencyCode = null;
	}

	public void	endSetupView(CSSIBusObj	pBusObj,
							String	pViewName,
							CSSPropertySet	pActiveMVGFieldMap,
							CSSPropertySet	pJoinFieldMap,
							String	pActiveFieldName,
							String	pPickVarFieldName,
							String	pRequestId,
							int	iSequence,
							boolean	bLoadData,
							String	pCoordAppName,
							Vector	pActCoordFlds,
							String	pLinkNames[],
							boolean	bLOVs[])throws CSSException
	{
		throw notAvailable("endSetupView");
	}

	/**
	 * Asked once from the server, then kept until emptyCurrencyCache.
	 */
	public String getCurrencyCode() throws CSSException
	{
		if (m_currencyCode == null)
			m_currencyCode = getString(sendReceive(RPCCode.CodeGetCurrencyCode, null), "currencyCode");
		return m_currencyCode;
	}

	public String getConfigProp(String	pConfigKey)throws CSSException
	{
		throw notAvailable("getConfigProp");
	}

	public String getPreference(String	pAppletName,String	pPrefName)throws CSSException
	{
		throw notAvailable("getPreference");
	}

	public CSSPropertySet getPrefSubset(String	pAppletName)throws CSSException
	{
		throw notAvailable("getPrefSubset");
	}

	public void	setPreference(String	pAppletName,String	pPrefName,String	pPrefValue)throws CSSException
	{
		throw notAvailable("setPreference");
	}

	/**
	 * Find definitions are not read by this client: there are none.
	 */
	public Enumeration enumFindDefs()
	{
		return new Vector().elements();
	}

	public Enumeration enumMenuScreens() throws CSSException
	{
		throw notAvailable("enumMenuScreens");
	}

	public Enumeration enumPageTabDefs() throws CSSException
	{
		throw notAvailable("enumPageTabDefs");
	}

	public Enumeration enumToolbarDefs() throws CSSException
	{
		throw notAvailable("enumToolbarDefs");
	}

	public String[]	getAccessibleViews(String	pScreenName)throws CSSException
	{
		throw notAvailable("getAccessibleViews");
	}

	/**
	 * 506: the arguments go as a value list, the server's result string comes back.
	 */
	public String invokeMethod(String	pMethodName,String	pDelimitedInArgs[])throws CSSException
	{
		ArgList	args	= new ArgList();
		args.addArg("methodName", new ArgSpec(pMethodName));
		args.addArg("args", new ArgSpec(pDelimitedInArgs == null ? new String[0] : pDelimitedInArgs));
		return getString(sendReceive(RPCCode.CodeModInvokeMethod, args), "result");
	}

	/**
	 * 507: the argument list is handed to the server as it is.
	 */
	public String sendMsgAsync(ArgList pInArgs) throws CSSException
	{
		ArgList	args	= new ArgList();
		args.addArg("args", new ArgSpec(pInArgs));
		return getString(sendReceive(RPCCode.CodeModInvokeServiceMethod, args), "result");
	}

	/**
	 * No licence is made for this client, so no module is licensed.
	 */
	public boolean isModuleLicensed(String moduleName)
	{
		return false;
	}

	public boolean savePreferences() throws CSSException
	{
		throw notAvailable("savePreferences");
	}

	/**
	 * Both forms return the flag's previous value.
	 */
	public boolean setPrefsDirty()
	{
		return setPrefsDirty(true);
	}

	public boolean setPrefsDirty(boolean f)
	{
		boolean	old	= m_prefsDirty;
		m_prefsDirty = f;
		return old;
	}

	public void	setPrefsUserDirty(boolean f)
	{
		m_prefsUserDirty = f;
	}

	public boolean isPrefsDirty()
	{
		return m_prefsDirty;
	}

	public boolean isPrefsUserDirty()
	{
		return m_prefsUserDirty;
	}

	public boolean isViewAccessible(String	pViewName) throws CSSException
	{
		throw notAvailable("isViewAccessible");
	}

	/**
	 * Bitmaps are not read by this client; there is no data.
	 */
	public byte[] getBitmapData(CSSBitmapDef	pBitmapDef,int[] pHeightWidth)
	{
		return null;
	}

	public	String getDefaultFindName()
	{
		return null;
	}

	public	CSSFindDef	getFindDef(String	pName)
	{
		return null;
	}

	/**
	 * 5: the server names the service instance by its id; the service is kept in the registry
	 * until it is released.
	 */
	public	CSSIService	getService(String	pServiceName)	throws CSSException
	{
		ArgList	args	= new ArgList();
		args.addArg("name", new ArgSpec(pServiceName));
		ArgList	retArgs	= sendReceive(RPCCode.CodeGetService, args);
		CSSService	svc	= new CSSService(pServiceName, this, getId(retArgs, "serviceId"));
		registerService(svc);
		return svc;
	}

	public	CSSIService	findService(String	pServiceName)
	{
		return m_services.get(pServiceName);
	}

	public	void getFile(String	pRemoteFileName,String	pLocalFileName)throws CSSException, IOException
	{
		throw notAvailable("getFile");
	}

	public	void getFile(String	pRemoteFileName,String	pLocalFileName,boolean	fBinary)throws CSSException, IOException
	{
		throw notAvailable("getFile");
	}

	public	String getLanguage()throws CSSException
	{
		return m_language;
	}

	public	String getLoginId()throws CSSException
	{
		return m_loginId;
	}

	public	String getLoginName()throws CSSException
	{
		return m_loginName;
	}

	public	String getLovLanguage()
	{
		return m_language;
	}

	public	String getPositionId()throws CSSException
	{
		return m_positionId;
	}

	public	String getPositionName()throws CSSException
	{
		return m_positionName;
	}

	public	String getLovNameVal(String	pLovType,String	pLovDispVal)throws CSSException
	{
		throw notAvailable("getLovNameVal");
	}

	public	String	initSchemaVersion()throws CSSException
	{
		throw notAvailable("initSchemaVersion");
	}

	public	void putFile(String	pRemoteFileName,String	pLocalFileName)throws CSSException, IOException
	{
		throw notAvailable("putFile");
	}

	public	CSSPropertySet getSession()	throws CSSException
	{
		throw notAvailable("getSession");
	}

	public	void putSession(CSSPropertySet	pSess)	throws CSSException
	{
		throw notAvailable("putSession");
	}

	///////////////////////////////////////////
	// CSSI private commands
	///////////////////////////////////////////

	public CSSClassDef getClassDef(String	iVal)	throws CSSException
	{
		throw notAvailable("getClassDef");
	}

	/**
	 * 2: the user properties come as one value list of names and values in turn.
	 */
	public CSSServiceDef getServiceDef(String	pServiceName)	throws CSSException
	{
		ArgList	args	= new ArgList();
		args.addArg("type", new ArgSpec(ObjType.TypeBusComp));
		args.addArg("name", new ArgSpec(pServiceName));
		ArgSpec	props	= sendReceive(RPCCode.CodeGetObjectDef, args).getArg("userProps");
		CSSServiceDef	def	= new CSSServiceDef();
		String[]	vals	= props == null ? null : props.getValues();
		for (int i = 0; vals != null && i + 1 < vals.length; i += 2)
			def.m_userPropMap.put(vals[i], vals[i + 1]);
		return def;
	}

	public void	registerService(CSSIService	pService)
	{
		m_services.put(pService.getName(), pService);
	}

	public	void unRegisterService(CSSIService	pService)
	{
		m_services.remove(pService.getName(), pService);
	}

	public String getServerVersion()throws CSSException
	{
		throw notAvailable("getServerVersion");
	}

	/**
	 * 511 and 512: the reply names the position the session is on now.
	 */
	public	void setPositionId(String	pPositionId)throws CSSException
	{
		ArgList	args	= new ArgList();
		args.addArg("positionId", new ArgSpec(pPositionId));
		setPosition(sendReceive(RPCCode.CodeModSetPosId, args));
	}

	public void	setPositionName(String	pName)throws CSSException
	{
		ArgList	args	= new ArgList();
		args.addArg("positionName", new ArgSpec(pName));
		setPosition(sendReceive(RPCCode.CodeModSetPosName, args));
	}

	/**
	 * 702: null when the session has no such attribute.
	 */
	public String getProfileAttr(String	pAttrName)throws CSSException
	{
		ArgList	args	= new ArgList();
		args.addArg("name", new ArgSpec(pAttrName));
		return getString(sendReceive(RPCCode.CodeElGetProfileAttr, args), "value");
	}

	public	void setProfileAttr(String	pAttrName,String	pProfileValue)throws CSSException
	{
		ArgList	args	= new ArgList();
		args.addArg("name", new ArgSpec(pAttrName));
		args.addArg("value", new ArgSpec(pProfileValue));
		sendReceive(RPCCode.CodeElSetProfileAttr, args);
	}

	/**
	 * 18: the server keeps the session for a later attach; the token is the session handle.
	 */
	public String	detach()throws CSSException
	{
		sendReceive(RPCCode.CodeSessDetach, null);
		return m_sessH.toString();
	}

	/**
	 * Later calls go to the session the token names; the connection manager opens a pool for it
	 * when there is none.
	 */
	public	boolean attach(String	pSessId)throws CSSException
	{
		// SessionHandle splits the token at its '!'
		if (pSessId.indexOf('!') < 0)
			throw new CSSException(8716588);
		m_sessH = new SessionHandle(pSessId);
		return true;
	}

	/**
	 * 13: after the attach, the login info is taken from the session as the server holds it now.
	 */
	public	boolean attachEx(String	pSessId)throws CSSException
	{
		attach(pSessId);
		setLoginInfo(sendReceive(RPCCode.CodeGetSession, null));
		return true;
	}

	public void	trace(String	pMsg)throws CSSException
	{
		ArgList	args	= new ArgList();
		args.addArg("message", new ArgSpec(pMsg));
		sendReceive(RPCCode.CodeTrace, args);
	}

	/**
	 * The values arrive in SiebelDataBean's order: trace file, category, selection.
	 */
	public void	traceOn(String	pFileName,String	pCategory,String	pSelection)	throws CSSException
	{
		ArgList	args	= new ArgList();
		args.addArg("file", new ArgSpec(pFileName));
		args.addArg("category", new ArgSpec(pCategory));
		args.addArg("selection", new ArgSpec(pSelection));
		sendReceive(RPCCode.CodeTraceOn, args);
	}

	public void	traceOff() throws CSSException
	{
		sendReceive(RPCCode.CodeTraceOff, null);
	}

	public String getSessionID()
	{
		return m_sessH == null ? null : m_sessH.toString();
	}

	/**
	 * 201: the int is the request id, so a cancel query (1001) naming it can stop the query.
	 */
	public String sendExecuteQueryAsync(ArgList	pInArgs,int	reqId	)	throws CSSException
	{
		ArgList	args	= new ArgList();
		args.addArg("requestId", new ArgSpec(reqId, ArgType.TypeRequestId));
		args.addArg("args", new ArgSpec(pInArgs));
		return getString(sendReceive(RPCCode.CodeBCExecute, args), "result");
	}

	///////////////////////////////////////////
	// Transport
	///////////////////////////////////////////

	/**
	 * Sends an OM RPC for the target of the given ArgType and id (0 for none) and returns the
	 * reply's arguments, never null. A notify list in the reply is left to the caller, which knows
	 * the business object it concerns.
	 */
	ArgList sendReceive(int	rpcCode, ArgList	args, int	objIdType, int	objId, CSSBusObj	busObj) throws CSSException
	{
		return send(new OMRPCRequest(rpcCode, objIdType, objId, args == null ? new ArgList() : args));
	}

	private ArgList sendReceive(int	rpcCode, ArgList	args) throws CSSException
	{
		return sendReceive(rpcCode, args, ArgType.TypeVoid, 0, null);
	}

	private ArgList send(Request	req) throws CSSException
	{
		Transaction	tx	= new Transaction();
		tx.setRequest(req);
		ArgList	retArgs	= ConnectionManager.send(m_sessH, tx).getArgList();
		return retArgs == null ? new ArgList() : retArgs;
	}

	private void setLoginInfo(ArgList	retArgs)
	{
		m_loginId = getString(retArgs, "loginId");
		m_loginName = getString(retArgs, "loginName");
		setPosition(retArgs);
	}

	private void setPosition(ArgList	retArgs)
	{
		m_positionId = getString(retArgs, "positionId");
		m_positionName = getString(retArgs, "positionName");
	}

	private static String getString(ArgList	args, String	name)
	{
		ArgSpec	arg	= args.getArg(name);
		return arg == null ? null : arg.getString();
	}

	private static int getId(ArgList	args, String	name) throws CSSException
	{
		ArgSpec	arg	= args.getArg(name);
		if (arg == null)
			throw new CSSException(8716693, name);
		return arg.getInt();
	}

	private static CSSException notAvailable(String	op)
	{
		return new CSSException(ERR_NOT_AVAILABLE, op);
	}
}
