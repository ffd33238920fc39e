/*
 * Layers TLS over an already connected plain socket, using an SSLContext from the shared SSLConfig
 * singleton. A constructor fixes the context, either the default one or one picked by a transport
 * code. open then builds a client-mode socket on top of the given one, limits it to TLSv1.2, runs
 * the handshake and returns 1 on success or 0 on any failure. getSSLSocket returns null until open
 * has created the socket.
 */
package com.garbeno.om.conmgr;

import com.garbeno.integration.util.SiebelTrace;
import com.garbeno.om.sisnapi.APIConsts;

import java.net.Socket;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SSLClient {

	private SSLSocket    m_sslsocket;
	private SSLConfig    m_sslconf;
	private SSLContext   m_SSLcontext;
	private SiebelTrace  m_logger  = SiebelTrace.getInstance() ;

	public SSLClient ()
	{
		m_sslconf = SSLConfig.GetInstance();
		// When the configuration failed to initialise, m_SSLcontext stays null; open repeats this
		// check and returns 0 before touching it.
		if (!m_sslconf.isInitlized())
		{
			m_logger.trace(null, 1, "SSLClient", "Error in initilising SSL context");
			return ;
		}
		m_SSLcontext = m_sslconf.getSSLContext();
	}

	public SSLClient (int transport)
	{
		m_sslconf = SSLConfig.GetInstance();
		if (!m_sslconf.isInitlized())
		{
			m_logger.trace(null, 1, "SSLClient", "Error in initilising SSL context");
			return ;
		}
		// Per SSLConfig.getSSLContext(int), transport 6 selects the TLSv1.2 context and any other
		// value the SSLV3 one.
		m_SSLcontext = m_sslconf.getSSLContext(transport);
	}

	public int	   open (Socket socket, String address , int port)
	{
		SSLSocketFactory  sslfactory ;
		String method_name = "SSL open";
		if (!m_sslconf.isInitlized())
		{
			m_logger.trace(null, 1, method_name, "Failed initilizing SSL context please check the configuration");
			return 0;
		}
		sslfactory = m_SSLcontext.getSocketFactory();
		try
		{

		   // With autoClose false, closing the TLS socket leaves the underlying socket open, so
		   // the caller still owns it.
		   m_sslsocket = (SSLSocket)sslfactory.createSocket
				(socket,address, port, false);
		   String[] enabled_protocols = {"TLSv1.2"}; 
           m_sslsocket.setEnabledProtocols(enabled_protocols);
           // The SSLV3 context enables no suites once JDK 17 disables SSLv3 and TLSv1: take TLSv1.2's.
           m_sslsocket.setEnabledCipherSuites(m_sslconf.getSSLContext(APIConsts.SIS_COMM_TLS).getDefaultSSLParameters().getCipherSuites());
           // The supported-protocol list is only gathered when the trace level is 4 or more.
           if (SiebelTrace.getInstance().getLogLevel()>= 4) {
        	   String[] supported_protocols = m_sslsocket.getSupportedProtocols();
        	   m_logger.trace(null, 4, method_name,	
				 		"Supported Protocols : " + Arrays.toString(supported_protocols) +
		 				"\nJDK Version : " + System.getProperty("java.version")
		 				);
           }
           // Client mode must be set before startHandshake, which blocks until the handshake ends
           // and throws on failure into the catch below.
           m_sslsocket.setUseClientMode (true);
		   m_sslsocket.startHandshake ();	
		   SSLSession session = m_sslsocket.getSession();
		    m_logger.trace(null, 4, method_name, "SSL handshake sucessfull to "+session.getPeerHost()+" "+session.getPeerPort());
		    m_logger.trace(null, 4, method_name, "Cipher suite "+session.getCipherSuite());
		    m_logger.trace(null, 4, method_name, "Protocol "+session.getProtocol());	
		}
		catch (Exception ex)
		{
		   m_logger.trace(null, 1, "SSL open", "Failed openeing SSL connection"+ex.toString());
		   return 0;	
		}
		return 1;
			
	}
	public SSLSocket getSSLSocket()
	{
		return m_sslsocket;	
	}
	
	
}
