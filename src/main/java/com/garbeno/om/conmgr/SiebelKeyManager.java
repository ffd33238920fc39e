/*
 * Wraps an X509 key manager so the socket-based alias choices, client and server, return the one
 * alias given at construction, whatever key type, issuers or socket are passed. Certificate
 * chains, private keys and alias lists still come from the wrapped manager.
 */
package com.garbeno.om.conmgr;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

/**
 * An X509 key manager that always picks the configured alias; keys and certificates come from the
 * wrapped key manager.
 */
public class SiebelKeyManager extends X509ExtendedKeyManager
{
	private final X509KeyManager m_delegate;
	private final String m_alias;

	public SiebelKeyManager(KeyManager delegate, String alias)
	{
		// A delegate that is not an X509KeyManager fails here with ClassCastException, before any
		// handshake.
		m_delegate = (X509KeyManager) delegate;
		m_alias = alias;
	}

	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
	{ return m_alias; }

	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
	{ return m_alias; }

	public X509Certificate[] getCertificateChain(String alias)
	{ return m_delegate.getCertificateChain(alias); }

	public PrivateKey getPrivateKey(String alias)
	{ return m_delegate.getPrivateKey(alias); }

	public String[] getClientAliases(String keyType, Principal[] issuers)
	{ return m_delegate.getClientAliases(keyType, issuers); }

	public String[] getServerAliases(String keyType, Principal[] issuers)
	{ return m_delegate.getServerAliases(keyType, issuers); }
}
