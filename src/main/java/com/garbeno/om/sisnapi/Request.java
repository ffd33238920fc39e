package com.garbeno.om.sisnapi;

import com.garbeno.common.common.CSSException;
import com.garbeno.om.sisnapi.APIConsts.MessageType;
import com.garbeno.om.sisnapi.APIConsts.RPCCode;
import com.garbeno.om.sisnapi.APIConsts.RequestType;

/**
 * The Request base class represents a SISN Incoming Session Manager request.
 * It is the starting point for concrete implementations of SISN requests.
 * The SISN requests of interest are: Hello, Logon, Logoff, OM-RPC, NSReadKey,
 * SSMHello, and SSMClose.
 * 
 * <br>Member fields:
 * <br>   m_requestType: Values defined in APIConsts.RequestType.
 * 
 **/
public abstract class Request extends Packet
{
    protected int m_requestType = 0;
    /**
     * Sent as the fourth header int. It stays 0 unless SetWhiteListedMethod is called.
     */
    protected int m_whiteListedMthd = 0;
    
    public int getRequestType()
    { return m_requestType; }

    public void setRequestType(int rt)
    { this.m_requestType = rt; }
    
    public int getWhiteListedMethod()
    { return m_whiteListedMthd; }

    public void  SetWhiteListedMethod(int method)
    { this.m_whiteListedMthd = method; }

    /**
    * Determine whether a request type is supported by this implementation of RSISN.
    * Returns true for following request types:
    *       TypeHello
    *       TypeLogon
    *       TypeLogoff
    *       TypeOMRPC
    *       TypeNSReadKey
    *       TypeSSMHello
    *       TypeSSMClose
    *
    * @param  type is to be tested for validity.
    * @returns true if type is supported, false if not.
    **/
    public boolean isValidType(int type)
    {
        boolean b = true;
        switch(type)
        {
        case RequestType.TypeHello:
        case RequestType.TypeLogon:
        case RequestType.TypeLogoff:
        case RequestType.TypeOMRPC:
        case RequestType.TypeNSReadKey:
        case RequestType.TypeSSMHello:
        case RequestType.TypeSSMClose:
            break;
        default:
            b = false;
        }
        return b;
    }

    /**
     * Writes the request header; subclasses append their body.
     **/
    public void startRequest() throws CSSException
	{
    	// Unknown request types are rejected before any header bytes are written.
    	if(!isValidType(m_requestType))
    		throw new CSSException( 8716695);
        startPacket( MessageType.TypeRequest );
        int nType = m_requestType;

        // --------------------
        // Set the high bit for the out-of-band cancel query call
        // --------------------
        if( m_requestType == RequestType.TypeOMRPC
                &&
            ((OMRPCRequest)this).getRPCCode() == RPCCode.CodeOOBCancelQuery ) {
                // A request of type TypeOMRPC must be an OMRPCRequest, or the cast above throws.
                // For a cancel, 401 (0x191) becomes 0x80000191, which is negative as an int.
                nType = (m_requestType & 0x7FFFFFFF) | 0x80000000;
        }
        // Header layout after startPacket: type, session id, sequence, then white-listed method,
        // four ints in this order.
        writeInt( nType );
        writeInt( getSessionId() );
        writeInt( getSequence() );
        writeInt( m_whiteListedMthd );

	}

	public String getRequestTypeName()
	{
		// Keep these cases in step with isValidType. Any other value prints as "Unknown".
		switch(m_requestType)
		{
        case RequestType.TypeHello:
        	return "Hello";
        case RequestType.TypeLogon:
            return "Logon";
        case RequestType.TypeLogoff:
            return "Logoff";
        case RequestType.TypeOMRPC:
            return "OMRPC";
        case RequestType.TypeNSReadKey:
            return "NSReadKey";
        case RequestType.TypeSSMHello:
            return "SSMHello";
        case RequestType.TypeSSMClose:
            return "SSMClose";
        default:
        	return "Unknown";
		}
		
	}

    public String toString()
    {
        return getRequestTypeName() + " Request";
    }
}
