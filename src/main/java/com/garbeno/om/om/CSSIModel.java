/*
 * Declares the contract for a client-side model: logging in and off, fetching definition objects
 * by name, reading and writing preferences, profile attributes and session state, moving files,
 * invoking methods and services, and tracing. Most operations report failure with CSSException,
 * and the login forms and file transfers can also throw IOException. Several methods pair up
 * through their types: beginSetupView returns the CSSIBusObj that endSetupView takes as pBusObj,
 * getSession yields the CSSPropertySet that putSession accepts, and detach returns a String of the
 * kind attach and attachEx take as pSessId.
 */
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
import com.garbeno.om.sisnapi.ArgList;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Code reaches the model only through these declarations, so any method added here must be
 * supplied by every implementing class.
 */
public interface CSSIModel {

	///////////////////////////////////////////
	//	Security and Authentication		commands /////////
	///////////////////////////////////////////
	
	public void	login(String	pConStr,	String	pUser,	String	pPassword)	throws CSSException, IOException;
	/**
	 * Each login overload adds arguments to the one before. bUnicode is a Boolean object, so it
	 * can also be null.
	 */
	public void	login(String	pConStr,	String	pUser,	String	pPassword,	String	pLanguage)	throws CSSException, IOException;
	public void	login(String	pConStr,	String	pUser,	String	pPassword,	String	pLanguage,	Boolean bUnicode)	throws CSSException, IOException;
	/**
	 * nEncryptionAlgo and pLibDirectory appear only in this longest form of login.
	 */
	public void	login(String	pConStr,	String	pUser,	String	pPassword,	String	pLanguage,	Boolean bUnicode,	int	nEncryptionAlgo,	String pLibDirectory)	throws CSSException, IOException;
	/**
	 * release declares no checked exception, so callers need no try block around it, unlike
	 * logoff.
	 */
	public void	logoff()	throws CSSException;
	public void	release();

	///////////////////////////////////////////
	//	Objects commands		///////////////////
	///////////////////////////////////////////
	
	public CSSMenuDef getAppMenuDef()	throws CSSException;
	public CSSIBusObj getBusObj(String	pBusObjName)throws CSSException;
	/**
	 * Each definition getter from here through getPageTabDef takes a single String and returns a
	 * typed definition object, and each can throw CSSException.
	 */
	public CSSUdfFrame	getAppletDef(String	pAppletName)throws CSSException;
	public CSSUdfScreen	getScreenDef(String	pScreenName)throws CSSException;
	public CSSScreenMenuDef	getScreenMenuDef(String	pScreenMenuName)throws CSSException;
	public CSSUdfView	getViewDef(String	pViewName)throws CSSException;
	public CSSToolbarDef getToolbarDef(String	pToolbarName)throws CSSException;
	public CSSBitmapCategoryDef getBitmapCategoryDef(String	pToolbarName)	throws CSSException;
	public CSSBitmapDef	getBitmapDef(String	pToolbarName)throws CSSException;
	public CSSCommandDef getCommandDef(String	pToolbarName)throws CSSException;
	public CSSPageTabDef getPageTabDef(String	pPageTabName)throws CSSException;
	public CSSIBusObj beginSetupView(String	pViewName,CSSIBusObj	ppBusObj,boolean	bActivateFields,boolean	bAutoPersist)	throws CSSException;
	public void	emptyLOVCache();
	public void	emptyCurrencyCache();
	/**
	 * pActCoordFlds is a raw Vector, so its elements carry no declared type and must be cast when
	 * read.
	 */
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
							boolean	bLOVs[])throws CSSException;
	public String getCurrencyCode() throws CSSException;
	public String getConfigProp(String	pConfigKey)throws CSSException;
	public String getPreference(String	pAppletName,String	pPrefName)throws CSSException;
	public CSSPropertySet getPrefSubset(String	pAppletName)throws CSSException;
	public void	setPreference(String	pAppletName,String	pPrefName,String	pPrefValue)throws CSSException;
	/**
	 * enumFindDefs declares no checked exception, while the other three enum methods can throw
	 * CSSException; all four return raw Enumerations whose elements must be cast.
	 */
	public Enumeration enumFindDefs();
	public Enumeration enumMenuScreens() throws CSSException;
	public Enumeration enumPageTabDefs() throws CSSException;
	public Enumeration enumToolbarDefs() throws CSSException;
	public String[]	getAccessibleViews(String	pScreenName)throws CSSException;
	public String invokeMethod(String	pMethodName,String	pDelimitedInArgs[])throws CSSException;
	/**
	 * The result comes back as a String; sendExecuteQueryAsync, declared last, also takes an int
	 * request id alongside its ArgList.
	 */
	public String sendMsgAsync(ArgList pInArgs) throws CSSException;
	public boolean isModuleLicensed(String moduleName);
	public boolean savePreferences() throws CSSException;
	/**
	 * setPrefsDirty exists with and without a boolean flag and returns a boolean in both forms,
	 * while setPrefsUserDirty returns nothing.
	 */
	public boolean setPrefsDirty();
	public boolean setPrefsDirty(boolean f);
	public void	setPrefsUserDirty(boolean f);
	public boolean isPrefsDirty();
	public boolean isPrefsUserDirty();
	public boolean isViewAccessible(String	pViewName) throws CSSException;
	/**
	 * No checked exception is declared here; pHeightWidth is an array reference, so an
	 * implementation can write values into it that the caller then reads.
	 */
	public byte[] getBitmapData(CSSBitmapDef	pBitmapDef,int[] pHeightWidth);
	public	String getDefaultFindName()	;
	public	CSSFindDef	getFindDef(String	pName)	;
	/**
	 * getService can throw CSSException, whereas findService declares none, so a caller of
	 * findService needs no try block.
	 */
	public	CSSIService	getService(String	pServiceName)	throws CSSException;
	public	CSSIService	findService(String	pServiceName)	;
	/**
	 * The three-argument form adds the fBinary flag; putFile has only the two-name form.
	 */
	public	void getFile(String	pRemoteFileName,String	pLocalFileName)throws CSSException, IOException;
	public	void getFile(String	pRemoteFileName,String	pLocalFileName,boolean	fBinary)throws CSSException, IOException;
	public	String getLanguage()throws CSSException;
	public	String getLoginId()throws CSSException;
	public	String getLoginName()throws CSSException;
	public	String getLovLanguage();
	public	String getPositionId()throws CSSException;
	public	String getPositionName()throws CSSException;
	public	String getLovNameVal(String	pLovType,String	pLovDispVal)throws CSSException;
	public	String	initSchemaVersion()throws CSSException;
	public	void putFile(String	pRemoteFileName,String	pLocalFileName)throws CSSException, IOException;
	public	CSSPropertySet getSession()	throws CSSException;
	public	void putSession(CSSPropertySet	pSess)	throws CSSException;
	///////////////////////////////////////////
	// CSSI private commands /////////////
	///////////////////////////////////////////
	public CSSClassDef getClassDef(String	iVal)	throws CSSException;
	public CSSServiceDef getServiceDef(String	pServiceName)	throws CSSException;
	/**
	 * Registering and unregistering a CSSIService declare no checked exception, unlike
	 * getServiceDef above them.
	 */
	public void	registerService(CSSIService	pService);
	public	void unRegisterService(CSSIService	pService);
	public String getServerVersion()throws CSSException;
	public	void setPositionId(String	pPositionId)throws CSSException;
	public void	setPositionName(String	pName)throws CSSException;
	public String getProfileAttr(String	pAttrName)throws CSSException;
	public	void setProfileAttr(String	pAttrName,String	pProfileValue)throws CSSException;
	public String	detach()throws CSSException;
	/**
	 * Both attach forms return a boolean and take the same String session id.
	 */
	public	boolean attach(String	pSessId)throws CSSException;
	public	boolean attachEx(String	pSessId)throws CSSException;
	public void	trace(String	pMsg)throws CSSException;
	/**
	 * traceOn takes a file name, a category and a selection, and it, trace and traceOff can each
	 * throw CSSException.
	 */
	public void	traceOn(String	pFileName,String	pCategory,String	pSelection)	throws CSSException;
	public void	traceOff() throws CSSException;
	public String getSessionID();
	public String sendExecuteQueryAsync(ArgList	pInArgs,int	reqId	)	throws CSSException;
}
