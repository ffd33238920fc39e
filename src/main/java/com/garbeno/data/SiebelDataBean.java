package com.garbeno.data;

import com.garbeno.common.common.CSSException;
import com.garbeno.common.common.CSSMsgMgr;
import com.garbeno.om.om.CSSIBusObj;
import com.garbeno.om.om.CSSIModel;
import com.garbeno.om.om.CSSIService;
import com.garbeno.om.om.CSSModel;
import com.garbeno.om.sisnapi.ArgList;

import java.io.IOException;

public class SiebelDataBean {

    // The object model backing this bean
    private CSSIModel m_iModel= null;
    
    /**
     * Default constructor; the session is created later by login or attach.
     */
	public SiebelDataBean() {

	}    

    /**
     * Connect constructor that logs the user onto the Siebel Server.
     *
     * @param  conStr   				Connect string to the Object Manager.
     * @param  user     				User name for the login.
     * @param  pass    					Password for the login.
     * @param  language 				Name of the language to be used.
     */
    public SiebelDataBean(String conStr, String user, String pass, String language) throws SiebelException {
        if (login(conStr, user, pass, language, false, -1, null)) {
        }
    }

    /**
     * Connect constructor that logs the user onto the Siebel Server.
     *
     * @param conStr     				Connect string to the Object Manager.
     * @param user       				User name for the login.
     * @param pass     					Password for the login.
     * @param language   				Name of the language to be used.
     * @param bUnicode   				True if Unicode string encoding is desired.
     */
    public SiebelDataBean(String conStr, String user, String pass, String language, Boolean bUnicode) throws SiebelException {
        if (login(conStr, user, pass, language, bUnicode,-1,null)) {
        }
    }

    /**
     * Connect constructor that logs the user onto the Siebel Server.
     *
     * @param conStr    				 Connect string to the Object Manager.
     * @param user    				 User name for the login.
     * @param pass     					 Password for the login.
     * @param language   				 Name of the language to be used.
     * @param bUnicode   				 True if Unicode string encoding is desired.
     * @param nEncryptionAlgo 			 Encryption algorithm to be used.
     */
    public SiebelDataBean(String conStr, String user, String pass, String language, Boolean bUnicode, int nEncryptionAlgo) throws SiebelException
    {
        if (login(conStr, user, pass, language, bUnicode, nEncryptionAlgo, null)) {
        }
    }

    /**
     * Connect constructor that logs the user onto the Siebel Server.
     *
     * @param conStr   				   Connect string to the Object Manager.
     * @param user  				   User name for the login.
     * @param pass     			       Password for the login.
     * @param language   			   Name of the language to be used.
     * @param bUnicode  			   True if Unicode string encoding is desired.
     * @param nEncryptionAlgo 		   Encryption algorithm to be used.
     * @param sSiebCtrlLibDirectory    The path to the directory in which the crypt library resides.
     */
    public SiebelDataBean(String conStr, String user, String pass, String language, Boolean bUnicode, int nEncryptionAlgo, String sSiebCtrlLibDirectory) throws SiebelException
    {
        if (login(conStr, user, pass, language, bUnicode, nEncryptionAlgo, sSiebCtrlLibDirectory)) {
        }
    }

    /**
     * Attach to an existing Siebel session.
     *
     * @param sToken The session token of a previous session.
     * @return true if the attach was sucessful.
     */

    public boolean attach(String sToken) throws SiebelException {
        if(sToken == null){
            throw new SiebelException(new CSSException(8716496, "Session ID"));
        }
        try {
            if(m_iModel == null) {
                m_iModel = new CSSModel();
            }
            return m_iModel.attach(sToken);
        } catch (CSSException e) {
            throw new SiebelException(e);
        }
    }

    /**
     * Login to the Siebel server using a previously-acquired session token.
     *
     * @param sToken The session token of a previous session.
     * @return true if the attach was sucessful.
     */

    public boolean attachEx(String sToken) throws SiebelException {
        if(sToken == null){
            throw new SiebelException(new CSSException(8716496, "Session ID"));
        }
        try {
            if(m_iModel == null) {
                m_iModel = new CSSModel();
            }
            return m_iModel.attachEx(sToken);
        } catch (CSSException e) {
            throw new SiebelException(e);
        }
    }

     /**
     * Returns user's currency code.
     *
     * @return Currency code.
     */
    public String currencyCode() {
        try{
            return m_iModel.getCurrencyCode();
        } catch(CSSException e){
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Detach the current session/thread from Siebel server.
     *
     * @return the session token of the current session.
     */

    public String detach() throws SiebelException {
        try {
            return m_iModel.detach();
        } catch (CSSException e) {
            throw new SiebelException(e);
        }
    }

   /**
     * Get the requested business object.
     *
     * @param busObjName Name of the Business Object to be retrieved.
     * @return A reference to the business object with the given Name.
     */
    public synchronized SiebelBusObject getBusObject(String busObjName) throws SiebelException {
        if(busObjName == null) {
            throw new SiebelException(new CSSException(8716496, "Business Object Name"));
        }

        try {
            CSSIBusObj iBusObj = m_iModel.getBusObj(busObjName);
            return new SiebelBusObject(iBusObj);
        } catch(CSSException e){
            throw new SiebelException(e);
        }
    }

     /**
     * Gets the value of a session variable.
     *
     * @param attr Profile attribute Name.
     * @return Profile attribute value, or null if there is no session.
     */
    public String getProfileAttr(String attr) throws SiebelException {
        if(attr == null) {
            throw new SiebelException(new CSSException(8716496, "Profile Name"));
        }

        if(m_iModel == null) {
            return null;
        }

        try {
            return m_iModel.getProfileAttr(attr);
        } catch(CSSException e) {
            throw new SiebelException(e);
        }
    }

    /**
     * Invoke one of the methods defined on this object and process the result.
     *
     * @param sMethodName The name of the method to be invoked.
     * @param inArgs the input arguments of the method.
     * @return outArg    Property format output argument.
     */
    public synchronized String invokeMethod(String sMethodName, String[] inArgs) throws SiebelException
    {
        if(sMethodName == null) {
            throw new SiebelException(new CSSException(8716496, "Method Name"));
        }

        try {
            return m_iModel.invokeMethod(sMethodName, inArgs);
        } catch(CSSException e) {
            throw new SiebelException(e);
        }
    }


    /**
     * Aynchronously transmit data to the server without any processing of that data.
     *
     * @param inArgs   Input argument list.
     * @return         Property format output argument.
     */
    public String sendMsgAsync(ArgList inArgs) throws SiebelException {
        if(inArgs == null) {
            throw new SiebelException(new CSSException(8716496,"Arg List"));
        }

        try {
            return m_iModel.sendMsgAsync(inArgs);
        } catch (CSSException e) {
            throw new SiebelException(e);
        }
    }

    /**
     *  Asynchronous issuing of a query.
     *
     * @param inArgs      Input argument list.
     * @param nRequestId  The request id of the query, which a cancel can name.
     * @return            Property format output argument.
     */
    public String sendExecuteQueryAsync(ArgList inArgs, int nRequestId) throws SiebelException {
        if(inArgs == null) {
            throw new SiebelException(new CSSException(8716496,"Arg List"));
        }
        try {
            return m_iModel.sendExecuteQueryAsync(inArgs, nRequestId);
        } catch (CSSException e) {
            throw new SiebelException(e);
        }
    }


    /**
     * Gets user's login Id.
     *
     * @return Login Id.
     */
    public String loginId() {
        try{
            return m_iModel.getLoginId();
        } catch(CSSException e){
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Password-based login to the Siebel server using the default language.
     *
     * @param conStr		The connect string to the application server.
     * @param user			The user name for this login.
     * @param password		The password for this login.
     */
    public synchronized boolean login(String conStr, String user, String password) throws SiebelException {
        return login(conStr, user, password, "enu", false, -1, null);
    }

    /**
     * Password-based login to the Siebel server.
     *
     * @param conStr		Connect string to the Object Manager.
     * @param user			User name for the login.
     * @param password		Password for the login.
     * @param language		Name of the language to be used.
     */
    public synchronized boolean login(String conStr, String user, String password, String language) throws SiebelException {
        return login(conStr, user, password, language, false, -1, null);
    }

    /**
     * Login to the Siebel server.
     *
     * @param conStr    Connect string to the Object Manager.
     * @param user      User name for the login.
     * @param password  Password for the login.
     * @param language  Name of the language to be used; empty means "enu".
     * @param bUnicode  True if Unicode string encoding is desired.
     * @param nEncryptionAlgo Encryption algorithm to be used.
     * @param sSiebCtrlLibDirectory    The path to the directory in which the crypt library resides.
     */
    public synchronized boolean login( String conStr, String user, String password, String language, Boolean bUnicode, int nEncryptionAlgo, String sSiebCtrlLibDirectory)
            throws SiebelException
    {

        if(conStr == null){
            throw new SiebelException(new CSSException(8716496, "Connection String"));
        }

        if(user == null){
            throw new SiebelException(new CSSException(8716496, "User Name"));
        }

        if(password == null){
            throw new SiebelException(new CSSException(8716496, "Password"));
        }

        if(language == null){
            throw new SiebelException(new CSSException(8716496, "Language"));
        }

        String lang = language.toLowerCase();
        try {
            if (lang.equals(""))
                lang = "enu";
            CSSMsgMgr.loadMessages(lang);
            m_iModel = new CSSModel();
            m_iModel.login(conStr, user, password, lang,  bUnicode, nEncryptionAlgo, sSiebCtrlLibDirectory);
            return true;
        }
        catch (CSSException e) {
            throw new SiebelException(e);
        } catch (java.io.IOException e) {
            throw new SiebelException(new CSSException(65535, e.getMessage()));
        }
    }

    /**
     * Gets user's login name.
     *
     * @return Login name.
     */
    public String loginName(){
        try{
            return m_iModel.getLoginName();
        } catch(CSSException e){
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Log off from the server.
     *
     * @return    True if the operation succeeds..
     */
    public synchronized boolean logoff() throws SiebelException {
        try{
            m_iModel.logoff();
            return true;
        } catch(CSSException e){
            throw new SiebelException(e);
        }
    }

    /**
     * Gets the initial position Id.
     *
     * @return Position Id.
     */
    public String positionId(){
        try{
            return m_iModel.getPositionId();
        } catch(CSSException e){
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Gets the initial position name.
     *
     * @return Position name.
     */
    public String positionName(){
        try{
            return m_iModel.getPositionName();
        } catch(CSSException e){
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Writes a trace message to the trace log.
     *
     * @param msg   The message to be traced.
     * @return true if the operation succeeds.
     */
    public boolean trace(String msg) throws SiebelException {
        if(msg == null){
            throw new SiebelException(new CSSException(8716496, "Message"));
        }

        try{
            m_iModel.trace(msg);
            return true;
        } catch (CSSException e) {
            throw new SiebelException(e);
        }
    }

    /**
     * When tracing is active, stops any further trace messages from being written
     * to the log file.
     *
     * @return true if the operation succeeds
     */
    public boolean traceOff() throws SiebelException {
        try{
            m_iModel.traceOff();
            return true;
        } catch(CSSException e) {
            throw new SiebelException(e);
        }
    }

    /**
     * Turns on the tracing facility.
     *
     * @param fName File name of the trace log.
     * @param category Trace category.
     * @param selection Trace selection.
     * @return true if the operation succeeds.
     */
    public boolean traceOn(String fName, String category, String selection) throws SiebelException {
        if(fName == null){
            throw new SiebelException(new CSSException(8716496, "File Name"));
        }
        if(category == null){
            throw new SiebelException(new CSSException(8716496, "Category"));
        }
        if(selection == null){
            throw new SiebelException(new CSSException(8716496, "Selection"));
        }

        try{
            m_iModel.traceOn(fName, category, selection);
            return true;
        } catch(CSSException e){
            throw new SiebelException(e);
        }
    }

    /**
     * Returns handle to named service object.
     *
     * @param svcName Name of the Service Object
     * @return A reference to the requested service object.
     */
    public synchronized SiebelService getService(String svcName) throws SiebelException {
        if(svcName == null) {
            throw new SiebelException(new CSSException(8716496, "Service Name"));
        }
        try {
            CSSIService iService = m_iModel.getService(svcName);
            return new SiebelService(iService);
        } catch (CSSException e) {
            throw new SiebelException(e);
        }
    }

    /**
     * Gets new property set object.
     *
     * @return Property set object.
     */
    public SiebelPropertySet newPropertySet() {
        return new SiebelPropertySet();
    }


    /**
     * Sets the initial position Id.
     *
     * @param posId Position ID.
     * @return  True if the operation succeeds, false if there is no session
     */
    public boolean setPositionId(String posId) throws SiebelException {
        if(posId == null){
            throw new SiebelException(new CSSException(8716496, "Position Id"));
        }

        if(m_iModel == null){
            return false;
        }

        try{
            m_iModel.setPositionId(posId);
            return true;
        } catch(CSSException e){
            throw new SiebelException(e);
        }
    }

    /**
     * Sets the initial position Name.
     *
     * @param posName Position Name.
     * @return  True if the operation succeeds, false if there is no session
     */
    public boolean setPositionName(String posName) throws SiebelException {
        if(posName == null){
            throw new SiebelException(new CSSException(8716496, "Position Name"));
        }

        if(m_iModel == null){
            return false;
        }

        try{
            m_iModel.setPositionName(posName);
            return true;
        } catch(CSSException e){
            throw new SiebelException(e);
        }
    }

    /**
     * Sets the value of a session variable.
     *
     * @param attr Name of the Profile attribute.
     * @param value Value of the Profile attribute.
     * @return  True if the operation succeeds, false if there is no session
     */
    public boolean setProfileAttr(String attr, String value) throws SiebelException {
        if(attr == null){
            throw new SiebelException(new CSSException(8716496, "Profile Name"));
        }

        if(value == null){
            throw new SiebelException(new CSSException(8716496, "Profile Value"));
        }

        if(m_iModel == null){
            return false;
        }

        try{
            m_iModel.setProfileAttr(attr, value);
            return true;
        } catch(CSSException e){
            throw new SiebelException(e);
        }
    }

    /**
     * Get the session token associated with this data bean's current session.
     *
     * @return the session token of the current session.
     */

    public String getSessionID() {
       return m_iModel.getSessionID();
    }

}
