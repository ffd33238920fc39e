package com.garbeno.om.sisnapi;

import com.garbeno.common.common.CSSException;
import com.garbeno.om.sisnapi.APIConsts.RequestType;

/**
 * LogonRequest represents a Siebel Incoming Session Manager request to start a new connection session.
 * Since a Logon request is a special type of Request, this subclasses from the Request class.
 **/


public class LogonRequest extends Request
{
    private String m_instance;
    private String m_userName;
    private String m_password;
    private int m_service;
    private boolean m_anonymous;
    private int m_nMsConn;
    private int m_nversion;
    private String m_clientSessionType;
    private String m_clientType;
    private String m_debugData;

    /**
     * Construct an instance of a LogonRequest object given a set 
     * of connection parameters.
     * 
     *  @param  instance    is string instance of logon.
     *  @param  userName    is user name.
     *  @param  password    is user password.
     *  @param  service     is service to connect to.
     *  @param  anonymous   is whether anonymous logon request
     *  @param  msConn      is the connection value sent to the server
     *  @param  version     is the version sent to the server
     **/
    public LogonRequest(String instance, String userName, String password, int service, boolean anonymous,
            int msConn, int version, String clientSessionType, String clientType) throws CSSException
    {
        m_instance = instance;
        m_userName = userName;
        m_password = password;
        m_service = service;
        m_anonymous = anonymous;
        m_nMsConn = msConn;
        m_nversion = version;
        m_clientSessionType = clientSessionType;
        m_clientType = clientType;
        // The shorter constructor still sends an empty debug string, so the body always has the
        // same field count.
        m_debugData = "";

        // startRequest writes this type, Logon (102), as the first header int, and it passes
        // isValidType.
        setRequestType(RequestType.TypeLogon);
    }

    public LogonRequest(String instance, String userName, String password, int service, boolean anonymous,
            int msConn, int version, String clientSessionType, String clientType, String debugData) throws CSSException
    {
        m_instance = instance;
        m_userName = userName;
        m_password = password;
        m_service = service;
        m_anonymous = anonymous;
        m_nMsConn = msConn;
        m_nversion = version;
        m_clientSessionType = clientSessionType;
        m_clientType = clientType;
        m_debugData = debugData;
        setRequestType(RequestType.TypeLogon);
    }

    /**
     * Writes the request header followed by the logon body.
     */
    public void startRequest() throws CSSException
    {
        // The header must come first. The body order below must match what the server reads: three
        // strings, then service, the anonymous flag, msConn and version, then three more strings.
        super.startRequest();

        writeString( m_instance );
        writeString( m_userName );
        writeString( m_password );

        writeInt( m_service );
        writeBool( m_anonymous );
        writeInt( m_nMsConn );
        writeInt( m_nversion );

        writeString( m_clientSessionType );
        writeString( m_clientType );
        writeString( m_debugData );

        // This closes the packet after the last body field. Setters only affect the sent data if
        // called before startRequest.
        finishPacket();
    }

    /**
     * Accessor method for instance
     */
    public String getInstance()
    { return m_instance; }

    /**
     * Set instance.
     */
    public void setInstance(String instance)
    { this.m_instance = instance; }

    /**
     * Accessor method for user name
     */
    public String getUserName()
    { return m_userName; }

    /**
     * Set user name.
     */
    public void setUserName(String name)
    { this.m_userName = name; }

    /**
     * Accessor method for password
     */
    public String getPassword()
    { return m_password; }

    /**
     * Set password.
     */
    public void setPassword(String pw)
    { this.m_password = pw; }

    public int getService()
    { return m_service; }

    public void setService(int s)
    { this.m_service = s; }

    public boolean getAnonymous()
    { return m_anonymous; }

    public void setAnonymous(boolean val)
    { this.m_anonymous = val; }

    public int getMsConn()
    { return m_nMsConn; }

    public void setMsConn(int val)
    { this.m_nMsConn = val; }

    public int getVersion()
    { return m_nversion; }

    public void setVersion(int val)
    { this.m_nversion = val; }

    public String getClientSessionType()
    { return m_clientSessionType; }

    public void setClientSeesionType(String str)
    { this.m_clientSessionType = str; }

    public String getClientType()
    { return m_clientType; }

    public void setClientType(String str)
    { this.m_clientType = str; }
}
