package com.garbeno.om.conmgr;

import com.garbeno.common.common.CSSException;
import com.garbeno.debug.SiebelDebug;
import com.garbeno.integration.util.SiebelTrace;
import com.garbeno.om.sisnapi.ACK;
import com.garbeno.om.sisnapi.SessHelloAck;
import com.garbeno.om.sisnapi.SessHelloReq;

import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Process-wide singleton, built when the class loads. The static entry points all go through s_cm.
 * Connections are pooled per server process, keyed by the session handle's pool key.
 */
public  class ConnectionManager implements IPoolManager
{	
	// Default time out on the session hello message

	public static final int SESS_TIMEOUT				=  2700;
	
	// Default number of open connection attempts
	public static final int GAP_RETRY					=  3;

	// Default name of property resource
	protected static final String DEFAULT_PROPERTY_FILE_NAME		= "siebel";

	// Property for valid transaction timeout
	protected static final String CM_TIMEOUT_PROPERTY			= "siebel.conmgr.txtimeout";
	
	// Property for pool size
	protected static final String CM_POOLSIZE_PROPERTY			= "siebel.conmgr.poolsize";

	// Property for pool session timeout
	protected static final String CM_SESSTIMEOUT_PROPERTY			= "siebel.conmgr.sesstimeout";

	// Property for number of open connection attempts
	protected static final String CM_RETRY_PROPERTY				= "siebel.conmgr.retry";
	
	// Property for JCE implementation
	protected static final String CM_ENCRYPTION_JCE				= "siebel.conmgr.jce";
	
	// Property for Virtual Servers
	protected static final String CM_VIRTUAL_SERVERS				= "siebel.conmgr.virtualhosts";
	

	// Singleton instance
    private static ConnectionManager s_cm = new ConnectionManager(); 
	
	// The listener thread group
	protected static ThreadGroup s_tg = new ThreadGroup( "Listener Threads" );
	
	// Resource bundle
	protected ResourceBundle m_bundle = null;
	
	// Resource bundle name
	protected String m_bundleName = DEFAULT_PROPERTY_FILE_NAME;

	// Connection pools
	protected Hashtable m_pools = new Hashtable(); 

	// Default size of a pool object
	protected int m_poolSize = 2;
	
    /**
     * 10 * 60 * 1000 = 600000 ms. The siebel.conmgr.txtimeout property replaces this only when it
     * is positive.
     */
    protected int m_txTimeout = 10 * 60 * 1000; // 10 minutes

	// Default time out
	protected int m_sessTimeout = SESS_TIMEOUT;

	// Number of open connection attempts
	protected int m_retry = GAP_RETRY;
	
	
	// JCE flag
	protected boolean m_jce_enable		= false;
	

	/**
	 * Set the pool size.
	 * 
	 * @param		// The pool size
	 */
	public static void setPoolSize ( int poolSize ) 
	{	
		// Values outside 1..199 are ignored. Only pools created afterwards get the new size,
		// because getPool passes m_poolSize when it creates a pool.
		s_cm.resize ( poolSize );
	}
	
	
	/**
	 * Set the session time-out.
	 * 
	 * @param		// The time out in seconds
	 */
	public static void setSessionTimeout ( int timeOut ) 
	{	
		s_cm.setSessTimeout ( timeOut );
	}
	
	

	/**
	 * Get the connection transaction timeout.
	 *
	 * @returns		// transaction timeout
	 */
	public int getTxTimeout()
	{
		return m_txTimeout;
	}



	/**
	 * Set the connection transaction timeout.
	 * 
	 * @param		// transaction timeout
	 */
	public void setTxTimeout ( int timeout ) 
	{	
		m_txTimeout = timeout;
	}
	

	public static int getConnTxTimeout()
	{
		return s_cm.m_txTimeout;
	}



	/**
	 * Set the connection transaction timeout.
	 * 
	 * @param		// transaction timeout
	 */
	public static void setConnTxTimeout ( int timeout ) 
	{	
		s_cm.m_txTimeout = timeout;
	}
	

	  /**
	  * Get the session time-out.
	  * 
	  * @returns		// The time out in seconds
      * 
	  */
	public int getSessTimeout() 
	{	
		return m_sessTimeout;
	}
	/**
	   * Set the session time-out.
	   * 
	   * @param in		// The time out in seconds
	   */
	public void setSessTimeout ( int timeout )
	{	
		m_sessTimeout = timeout;
	}

	
	
	/**
	 * Static accessor for JCE flag.
	 */
	public static boolean isJCE()
	{
		return s_cm.m_jce_enable;
	}
	
	
	/**
	 * Removes the pool of connections from the manager.
	 * 
	 * @param pool  The pool of connections to remove.
	 */
	public void remove ( ConnectionPool pool ) 
	{
		// A null pool or a pool with a null key is ignored without a warning.
		if (pool != null) {
			String key = pool.getKey();
			if (key != null) {
				System.err.println("[CMGR WARNING] Removing connection pool " + key);
				m_pools.remove(key);
			}
		}
	}
	
	/**
	 * Resize the pool object.
	 * 
	 * @param size	The size
	 */
	protected void resize ( int size )
	{	
		// Both bounds are exclusive, so 1 through 199 are accepted. The constructor's property
		// path has no upper bound.
		if (0 < size && size < 200)
		{
			m_poolSize = size;
		}
	}
	
	
	/**
	 * Returns the current list of pools.
	 * 
	 * @returns	A list of pools
	 */
	static Hashtable getPools()
	{
		// Clone the hash table
		return (Hashtable) s_cm.m_pools.clone();
	}
	
	
    
	// Open system calls

   
	public static SessionHandle open (final String url) throws CSSException
	{ 
		// Uses the session timeout configured on the singleton.
		return open (url, s_cm.m_sessTimeout);
	}
	

	/**
	 * Tries up to m_retry connections and moves to another server after each failure. On success
	 * the new connection is added to the pool for the returned handle.
	 */
	public static SessionHandle open ( final String url, final int timeout) throws CSSException
	{
		Connection conx = null;
		SessionHandle sh = null;
		Transaction tx_open = new Transaction();
		boolean opened = false;
		int nAttempts = 0;
		// A spec that fails verification ends the call with 8716589 before any connection is
		// attempted.
		SISString sissr = new SISString(url.trim());
		Exception lastEx = null;
		if ((sissr == null) || (!sissr.verifySpec()))
			throw new ConMgrException(8716589);

		// nAttempts counts the tries made, so when every try fails it equals m_retry, the count
		// reported.
		while (opened != true && nAttempts < s_cm.m_retry)
		{
			nAttempts++;
			try
			{
				// Only the HelloNAK and MaxTasks handlers set lastEx. If the final attempt fails
				// with any other exception, the error is thrown without a cause.
				lastEx = null;
				conx = new Connection(sissr, s_cm.m_txTimeout);
				// The hello carries the requested session timeout, plus the connection id and
				// transaction code of this connection.
				SessHelloReq shreq = new SessHelloReq((byte)1, timeout);
				shreq.setSessionId(conx.getConId());
				shreq.setTransCode(conx.getTransCode());
				tx_open.setRequest(shreq);
				// A reply that is not a SessHelloAck fails the cast and falls into the generic
				// handler, which retries on another server.
				SessHelloAck ak = (SessHelloAck) conx.send(tx_open);
				sh = new SessionHandle(ak, url);
				opened = true;
			}
			catch (HelloNAKException exc)
			{
				lastEx = exc;
				sissr.setNewServer();
			}
			catch (MaxTasksException exc)
			{
				// Closes the output side of the refused connection before moving to another
				// server.
				if (conx != null)
					conx.shutdownOutput();
				lastEx = exc;				
				sissr.setNewServer();				
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
				if (conx != null)
					conx.shutdownOutput();
				// Load-balanced specs also log through SiebelDebug, in addition to the stack trace
				// above.
				if (sissr.isLoadBalanced()) {
					SiebelDebug.printException("ConnectionManager", "open", exc);
				}
				
				sissr.setNewServer();
			}
		}
		if (opened == false)
		{
			if (lastEx == null)			
				throw new ConMgrException(8716488, String.valueOf(nAttempts));
			else
				throw new ConMgrException(8716488, String.valueOf(nAttempts), lastEx);
		}

		// add connection to pool

		s_cm.getPool(sh).addConnection(conx);

		// return session handle
		return sh;
	}
	
	
	/**
	 * Send a transaction to the connection manager for delivery.
	 * 
	 * @param sess	    The sessions handle
	 * @param trans	    The transaction to send
	 * 
	 * @returns			The ACK
	 * 
	 * @exception		ConMgrException
	 */
	public static ACK send ( SessionHandle sess, Transaction trans )
		throws ConMgrException, com.garbeno.common.common.CSSException
	{
		if ((sess == null) || (trans == null) || (trans.getRequest() == null))
			throw new ConMgrException(8716588);

		try {
			// The request's session id is overwritten with the handle's task id, parsed from hex.
			trans.getRequestFast().setSessionId(sess.getTid());
			trans.setSessionHandle(sess);
			// A pool is created on demand if none exists for the handle's key. HelloNAK and
			// MaxTasks failures are rewrapped as CSSException 65535; other ConMgrExceptions pass
			// through unchanged.
			return s_cm.getPool(sess).getConnection().send(trans);  
		} catch (HelloNAKException exc) {
			 throw new CSSException(65535, exc.getMessage());
		} catch (MaxTasksException exc) {
			 throw new CSSException(65535, exc.getMessage());	
		}
	}
	
	
	/**
	 * Send a transaction to the connection manager for delivery.
	 * 
	 * @param url	    The url
	 * @param trans	    The transaction to send
	 * 
	 * @returns			The ACK
	 * 
	 * @exception		ConMgrException
	 */
	public static ACK send ( String url, Transaction trans )
		throws ConMgrException, com.garbeno.common.common.CSSException
	{
		if ((url == null) || (trans == null) || (trans.getRequest() == null))
			throw new ConMgrException(8716588);

		// The url must be in handle form, "url!sid.pid.tid.ts"; the constructor splits it at '!'.
		SessionHandle sess = new SessionHandle(url);
		return send( sess, trans);
	}

	
	// The Constructor 
  
	protected ConnectionManager()
	{ 
		String msg = null;
		int val = 0;
		
		// Without the bundle every default stays. Each property is parsed in its own try, so a bad
		// value affects only that setting.
		try { m_bundle = ResourceBundle.getBundle(m_bundleName); }
		catch (Exception exc) { ; }
		
		// Get property values
		if ( m_bundle != null )
		{
			// Connection transaction timeout
			try
			{
				msg = m_bundle.getString(CM_TIMEOUT_PROPERTY);
				val = ( new Integer(msg)).intValue();
				// A non-positive transaction timeout is ignored. Pool size must be positive, and
				// session timeout accepts 0.
				if (val > 0) m_txTimeout = val;
                msg = null;
			}
			catch ( Exception ex ) 
            { 
            }
			
			// Pool size
			try
			{
				msg = m_bundle.getString(CM_POOLSIZE_PROPERTY);
				val = ( new Integer(msg)).intValue();
				if (val > 0) m_poolSize = val;
			}
			catch ( Exception ex ) 
			{ 
			}
			
			// Session timeout
			try
			{
				msg = m_bundle.getString(CM_SESSTIMEOUT_PROPERTY);
				val = ( new Integer(msg)).intValue();
				if (val >= 0) m_sessTimeout = val;
                msg = null;
			}
			catch ( Exception ex ) 
            { 
            }
			
			// Open connection retry
			try
			{
				msg = m_bundle.getString(CM_RETRY_PROPERTY);
				val = ( new Integer(msg)).intValue();
				if (val > 0) m_retry = val;
                msg = null;
			}
			catch ( Exception ex ) 
            { 
            }
			
			// JCE
			try
			{
				msg = m_bundle.getString(CM_ENCRYPTION_JCE);
				val = ( new Integer(msg)).intValue();
				// Any integer of 1 or more enables JCE. A parsed 0 or negative value disables it.
				// A missing or non-numeric value leaves it false.
				if (val >= 1) m_jce_enable = true;
				else m_jce_enable = false;
                msg = null;
			}
			catch ( Exception ex ) 
            { 
            }
            try
            {
                // Virtual hosts are set up only for a non-empty value. A ConMgrException is
                // printed; other failures are dropped.
                msg = m_bundle.getString(CM_VIRTUAL_SERVERS);
                if ((msg != null) && (msg.length() != 0)) {
                    VirtualServer.initializeVirtualServers(msg);
                }
                msg = null;
            }
            catch ( ConMgrException ex )
            {
                ex.printStackTrace();
            }
            catch ( Exception ex ) 
            { 
            }
		}
		
	}

	
	/**
	 * Get the pool of connections specified by the session handle.  If
	 * does not exist, create one, add it to the repository and return
	 * it.
	 * 
	 * @param sessH		The session handle
	 *
	 * @return			The connection pool
	 * 
	 * @exception		ConMgrException	
	 */
	protected ConnectionPool getPool ( SessionHandle sessH ) 
						throws ConMgrException, com.garbeno.common.common.CSSException
	{	
		Object p = null;
		SISString sisstr = null;
		String key;
		// Lookup and creation happen under one lock, so concurrent callers with the same key share
		// a single pool. The pool takes its size and transaction timeout at creation.
		synchronized (m_pools)
		{
		 	p = m_pools.get( sessH.toPoolKey() );
		 	if ( p == null )
		 	{
		 		sisstr = new SISString( sessH );
		 		key = sessH.toPoolKey();
		 		p = new ConnectionPool ( sisstr, m_poolSize, s_cm, m_txTimeout );
		 		m_pools.put ( key, p );
		 	}
		}
		return (ConnectionPool)p;	
	}
	
	
	/**
	 * Accessor for the thread group.
	 * 
	 * @return 		The thread group
	 */
	static ThreadGroup getThreadGroup() 
	{	
		return s_tg;
	}
	
	/**
	 * Initialize virtual servers from the given virtual hosts string.
	 * 
	 */

	public static void InitVirtualServer(String virtualhosts) 
	{
		// Failures are traced at level 1 and not rethrown.
		try {
			VirtualServer.initializeVirtualServers(virtualhosts);
			SiebelTrace.getInstance().trace(null, 3, "[ConnectionManager]", "Virtual servers sucessfully initilaised vitualhosts="+virtualhosts);
		}
	   catch (ConMgrException e) {
		   SiebelTrace.getInstance().trace(null, 1, "[ConnectionManager]", "Error in travesing the property virtualhosts . Please check the property virualhosts ");
		}
	}
}
