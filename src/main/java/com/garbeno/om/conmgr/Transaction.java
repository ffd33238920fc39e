package com.garbeno.om.conmgr;

import com.garbeno.om.sisnapi.Packet;
import com.garbeno.om.sisnapi.Request;

public class Transaction {

	//
	//	The member data
	//
	public static final long INVALID_SEQ = -1;
	protected boolean m_abandoned            = false;
	/**
	 * INVALID_SEQ (-1) marks a transaction with no sequence number assigned yet. reset restores
	 * it.
	 */
	protected long    m_sequence             = INVALID_SEQ;

	protected String  m_conId;				/* The connection id */
	protected Request m_req;
	protected Packet  m_res;
	protected long    m_startT               = 0;
	protected long    m_stopT                = 0;
	protected SessionHandle sessionHandle = null;

	//
	//	Constructs the object
	//
	public Transaction ()
	{
	}


	/**
	 * Reset all attributes back to their initial state. Use when
	 *  recycling transaction objects.
	 */
	public synchronized void reset ()
	{
		m_abandoned = false;
		m_sequence = INVALID_SEQ;
		m_conId = null;
		m_req = null;
		m_res = null;
		m_startT = 0;
		m_stopT = 0;
		sessionHandle = null;
	}

	/** Indicates whether the result of this transaction is available. */
	public boolean isDone ()
	{
		// This read is unsynchronized. Done means the response is non-null, so setResponse(null)
		// makes the transaction not done again.
		return (m_res!=null);
	}

	/** Indicates whether this transaction has been abandoned. */
	public boolean isAbandoned ()
	{
		return (m_abandoned);
	}

	/** Abandons the transaction (sets flag). */
	public synchronized void abandon ()
	{
		m_abandoned = true;
		notifyAll ();
	}

	/** Abandons the transaction (sets flag). */
	public void abandonFast ()
	{
		m_abandoned = true;
		// notifyAll needs this object's monitor, so abandonFast must run inside
		// synchronized(this). Otherwise Java throws IllegalMonitorStateException.
		notifyAll ();
	}

	/** Sets the transaction's request object. */
	public synchronized void setRequest (Request p)
	{
		m_req = p;
	}

	/** Sets the transaction's request object. */
	public void setRequestFast (Request p)
	{
		// The Fast variants take no lock. Another thread is only sure to see this write if both
		// sides synchronize on this object.
		m_req = p;
	}

	/** Gets the transaction's request object. */
	public synchronized Request getRequest ()
	{
		return (m_req);
	}

	/** Gets the transaction's request object. */
	public Request getRequestFast ()
	{
		return (m_req);
	}

	/** Gets the transaction's response object. */
	public synchronized Packet getResponse ()
	{
		return (m_res);
	}

	/** Gets the transaction's response object. */
	public Packet getResponseFast ()
	{
		return (m_res);
	}

	/** Sets the transaction's response object. */
	public synchronized void setResponse (Packet p)
	{
		m_res = p;
		notifyAll ();
	}

	/** Sets the transaction's response object. */
	public void setResponseFast (Packet p)
	{
		m_res = p;
		// As in abandonFast, the caller must already hold this object's monitor for notifyAll to
		// succeed.
		notifyAll ();
	}


	/** Sets the request's sequence number. */
	public synchronized void setSequence (long seq)
	{
		m_sequence = seq;
	}

	/** Sets the request's sequence number. */
	public void setSequenceFast (long seq)
	{
		m_sequence = seq;
	}
	
	public SessionHandle getSessionHandle() {
		return sessionHandle;
	}

	public void setSessionHandle(SessionHandle sessionHandle) {
		this.sessionHandle = sessionHandle;
	}

	/** Gets the request's sequence number. */
	public synchronized long getSequence ()
	{
		return m_sequence;
	}

	/** Gets the request's sequence number. */
	public long getSequenceFast ()
	{
		return m_sequence;
	}


	/** Sets the connection id */
	public synchronized void setConnectionId (String conId)
	{
		m_conId = conId;
	}

	/** Sets the connection id */
	public void setConnectionIdFast (String conId)
	{
		m_conId = conId;
	}

	/** Indicates the connection on which the request was sent. */
	public synchronized String getConnectionId ()
	{
		return m_conId;
	}


	/** Set time the transaction was started */
	public synchronized void setStartTime (long t)
	{
		m_startT = t;
	}

	/** Sets time the transaction was started */
	public void setStartTimeFast (long t)
	{
		m_startT = t;
	}

	/** Returns the time the transaction was started */
	public synchronized long getStartTime ()
	{
		return m_startT;
	}


	/** Set time the transaction was finished */
	public synchronized void setStopTime (long t)
	{
		m_stopT = t;
	}

	/** Sets time the transaction was finished */
	public void setStopTimeFast (long t)
	{
		m_stopT = t;
	}

	/** Returns the time the transaction was finished */
	public synchronized long getStopTime ()
	{
		return m_stopT;
	}


	/** Returns the duration */
	public synchronized long getDuration ()
	{
		// A time of zero means it was never set. With start 1000 and stop still 0, the result is
		// -1000.
		return (m_stopT - m_startT);
	}

	/** Returns the duration */
	public long getDurationFast ()
	{
		return (m_stopT - m_startT);
	}
}
