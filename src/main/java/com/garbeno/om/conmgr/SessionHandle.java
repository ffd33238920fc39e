package com.garbeno.om.conmgr;

import com.garbeno.om.sisnapi.SessHelloAck;

import java.util.StringTokenizer;

/**
 *  The session handle identifies a session by its URL and session info.
 */
public class SessionHandle {

	/**
	 * Radix for the hex ids stored in this handle.
	 */
	private static final int HEX			= 16;
	
	/* Pool key formed by the URL, the server ID and the process ID. */
	private String m_poolKey; 
	private String m_url;           // The URL
	private String m_sid;			// The server ID
	private String m_pid;			// The process ID
	private String m_tid;           // The task ID
	private String m_ts;			// The timestamp
 
	/**
	 * Constructor
	 * 
	 * @param handleStr		The raw session handle string
	 */
	public SessionHandle ( String handleStr ) 
	{
		// Expects "url!sid.pid.tid.ts". Without '!', substring(0, -1) throws
		// StringIndexOutOfBoundsException. Missing trailing tokens stay null.
		int bangIndex = handleStr.indexOf("!");

		/* split the URL from the session info */
	    m_url = handleStr.substring( 0, bangIndex);
		String sessInfoRaw = handleStr.substring( bangIndex+1);

		StringTokenizer sessInfoToks = new StringTokenizer(sessInfoRaw, ".");

		if (sessInfoToks.hasMoreTokens())
			m_sid = sessInfoToks.nextToken();
		if (sessInfoToks.hasMoreTokens())
			m_pid = sessInfoToks.nextToken();
		if (sessInfoToks.hasMoreTokens())
			m_tid = sessInfoToks.nextToken();
		if (sessInfoToks.hasMoreTokens())
			m_ts = sessInfoToks.nextToken();

		m_poolKey = createKey();
    }

	/**
	 * Constructor
	 * 
	 * @param sessHelloAck		The server reply for the SESS_HELLO request
	 */
	public SessionHandle ( SessHelloAck sessHelloAck, String url ) 
	{	
		// Ids are kept as lowercase hex without a prefix, e.g. a task id of 255 becomes "ff".
		m_sid = Integer.toHexString(sessHelloAck.getServerId() );
		m_pid = Integer.toHexString(sessHelloAck.getProcId() );
		m_tid = Integer.toHexString(sessHelloAck.getTaskId() );
		m_ts = Integer.toHexString(sessHelloAck.getTimestamp() );
		m_url = url;
		// Ensures a trailing slash, so "host/app" and "host/app/" give the same pool key.
		if (!m_url.endsWith ( "/" ) )
			m_url += "/";

		m_poolKey = createKey();
   	}
	
	/**
 	 *  Format the session handle as a string.
 	 * 
 	 *  @return  The session handle string
 	 */
	public String toString() 
	{	
		StringBuffer buf = new StringBuffer(m_url);

		buf.append("!" + m_sid + "." + m_pid + "." + m_tid + "." + m_ts);
		return buf.toString();	
	}	
	
	public int getTid() {
		// The id is kept as unsigned hex: "ff" gives 255, "ffffffff" gives back -1.
		return Integer.parseUnsignedInt(m_tid,HEX);
	}

	/**
	 * Returns the pool key for this session.
	 */
	public String toPoolKey() {
		return m_poolKey;
	}

	public String getSessionInfo()
	{
		return "[SessionKey:"
		       +Long.parseLong(m_ts,HEX)
			   + ", ProcessId:"
			   + Long.parseLong(m_pid,HEX)
			   + ", TaskId:"
			   + Long.parseLong(m_tid,HEX)
			   +"]";
		
	}
	
	/**
	 * The key leaves out task id and timestamp, so every session on the same url, server and
	 * process shares one pool.
	 */
	private String createKey() {
		StringBuffer buf = new StringBuffer(m_url);

		buf.append("!");
		buf.append(m_sid);
		buf.append(".");
		buf.append(m_pid);

		return buf.toString();
	}
	
	/**
	 * Returns a string which identifies this session as a triple of
	 * server ID, process ID, and task ID, in hexadecimal, useful for
	 * cross-referencing log messages with the session.
	 */
	public String getDebuggerId()
	{
		return m_sid + '_' + m_pid + '_' + m_tid;
	}
}
