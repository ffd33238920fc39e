/*
 * Holds the process-wide SSL setup: it reads the keystore and truststore paths, the key alias and
 * both passwords, loads the JKS stores and builds an SSLV3 and a TLSv1.2 SSLContext that share the
 * same key and trust managers. GetInstance creates the single instance lazily. Its constructor
 * runs initallparams and, only if that succeeds, init, and m_bIntilized records the outcome, which
 * the getters check. The store settings are static, so the setters and decryptPasswords change
 * them for everyone, but the contexts are built only in the constructor.
 */
package com.garbeno.om.conmgr;

import com.garbeno.common.common.CSSException;
import com.garbeno.common.crypt.AESDCrypter;
import com.garbeno.common.crypt.SiebelCipher;
import com.garbeno.integration.util.SiebelTrace;
import com.garbeno.om.sisnapi.APIConsts;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ResourceBundle;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLConfig {

	private ResourceBundle m_bundle = null;
	private String         m_bundleName = "siebel";
	private static final String DEFAULT_PROPERTY_FILE_NAME 			= "siebel";
	private static final String SSL_KEYSTORE_PROPERTY				= "siebel.ssl.keystore";
	private static final String SSL_TRUSTORE_PROPERTY				= "siebel.ssl.truststore";
	private static final String SSL_KEYSTOREALIAS_PROPERTY			= "siebel.ssl.keystorealias";
	private static final String SSL_KEYSTORE_PASSWORD				= "siebel.ssl.keystorepassword";
	private static final String SSL_TRUSTTORE_PASSWORD				= "siebel.ssl.trutstorepassword";
	private static final String REST_KEYSTORE_PROPERTY				= "javax.net.ssl.keyStore";
	private static final String REST_TRUSTORE_PROPERTY				= "javax.net.ssl.trustStore";
	private static final String REST_KEYSTOREALIAS_PROPERTY			= "javax.net.ssl.keyStoreAlias";
	private static final String REST_KEYSTORE_PASSWORD				= "javax.net.ssl.keyStorePassword";
	private static final String REST_TRUSTORE_PASSWORD				= "javax.net.ssl.trustStorePassword";
	private static String  m_strKeyStorename 	= null;
	private static String  m_strTrustStorename 	= null;
	private static String  m_strAlias 			= null;
	private static String  m_strKeyStorePassword 	= null;
	private static String  m_strTrustStorePassword = null;
	private static String  m_siebelCipherSeed = null;
	private static boolean m_encrypted = true;
	private final AESDCrypter crypter = new AESDCrypter();
	private SiebelKeyManager  m_keyManager;
	private TrustManager[]    m_trustManagers;
	private SSLContext        m_sslcontext;
	private SSLContext        m_tlscontext;
	private static SSLConfig  m_sslconf = null;
	private boolean           m_bIntilized = false ;
	private static Object     m_mutex = new Object();
	private SiebelTrace       m_logger = SiebelTrace.getInstance() ;
	
	private SSLConfig()
	{
		// A false result skips init, so no store is opened and the context and manager getters
		// return null.
		if ( ! initallparams())
		{
			m_bIntilized = false;
			return ;
		}
		init();
	}
	private Boolean  initallparams()
	{
		try { m_bundle = ResourceBundle.getBundle(m_bundleName); }
		catch (Exception exc) { ; }
		// On the bundle path each key is read on its own, so a missing key leaves that field as it
		// was. The alias and both passwords go through crypter.decrypt, and if decrypt throws, the
		// field keeps the raw bundle string.
		if ( m_bundle != null )
		{
			// Get the name of the certificate keystore file
			try { m_strKeyStorename = m_bundle.getString(SSL_KEYSTORE_PROPERTY);}
			catch (Exception exc) { ; }
			
			// Get the alias of the certificate user
			try { m_strAlias = m_bundle.getString(SSL_KEYSTOREALIAS_PROPERTY); 
			m_strAlias = crypter.decrypt(m_strAlias);
			}
			catch (Exception exc) { ;}
			
			// Get the name of the certificate trust store file
			try { m_strTrustStorename = m_bundle.getString(SSL_TRUSTORE_PROPERTY);}
			catch (Exception exc) { ; }
			
			// Get the password of the certificate keystore file
			try { m_strKeyStorePassword = m_bundle.getString(SSL_KEYSTORE_PASSWORD);
			      m_strKeyStorePassword = crypter.decrypt(m_strKeyStorePassword);
			}
			catch (Exception exc) { ; }
			
			// Get the password of the certificate truststore file
			try { m_strTrustStorePassword = m_bundle.getString(SSL_TRUSTTORE_PASSWORD);
			      m_strTrustStorePassword = crypter.decrypt(m_strTrustStorePassword);
			}
			catch (Exception exc) { ; }
		}
		else { //read from java system properties
			 // This path is used only when no bundle loads: the fields are set all together or not
			 // at all, and these values are not decrypted.
			 String strKeyStorename =	System.getProperty(REST_KEYSTORE_PROPERTY);
			 String strTrustStorename = System.getProperty(REST_TRUSTORE_PROPERTY);
			 String strAlias = System.getProperty(REST_KEYSTOREALIAS_PROPERTY);
			 String strKeyStorePassword = System.getProperty(REST_KEYSTORE_PASSWORD);
			 String strTrustStorePassword = System.getProperty(REST_TRUSTORE_PASSWORD);
			 if(strKeyStorename != null && !strKeyStorename.trim().isEmpty() &&
			    strTrustStorename != null && !strTrustStorename.trim().isEmpty() && 
			    strAlias != null && !strAlias.trim().isEmpty() &&
			    strKeyStorePassword != null && !strKeyStorePassword.trim().isEmpty() &&
			    strTrustStorePassword != null && !strTrustStorePassword.trim().isEmpty())
			 {
				 //it is safe to set the variables
				 m_strKeyStorename = strKeyStorename;
				 m_strAlias = strAlias;
				 m_strTrustStorename = strTrustStorename;
				 m_strKeyStorePassword = strKeyStorePassword;
				 m_strTrustStorePassword = strTrustStorePassword;
			 }
		}
		// Only the store names and the alias are logged; the passwords are never passed to
		// logConfigValues.
		logConfigValues(m_strKeyStorename, SSL_KEYSTORE_PROPERTY);
		logConfigValues(m_strTrustStorename,SSL_TRUSTORE_PROPERTY);
		logConfigValues(m_strAlias,SSL_KEYSTOREALIAS_PROPERTY);
		
		// Success needs all five fields non-null. Empty strings pass here, but init then treats an
		// empty name or password as a missing store.
		if(null != m_strTrustStorePassword && null != m_strKeyStorePassword &&
		   null != m_strAlias && null != m_strTrustStorename && null != m_strKeyStorename)
			return true;
		m_logger.trace(null, 1, "SSLConfig", "Error reading SSL parameters");
		return false;
	}
	private void init()
	{
		KeyManagerFactory kmf;
		TrustManagerFactory tmf;
		try
		{
		    Boolean keystorefound = true;
			Boolean truststorefound = true;
			//check for keystore
			KeyStore ks = KeyStore.getInstance("JKS", "SUN");
			// A store is loaded only when both its path and its password are non-empty; otherwise
			// its found flag turns false and its managers are not built.
			if(null != m_strKeyStorename && !m_strKeyStorename.isEmpty()
			   && null != m_strKeyStorePassword && !m_strKeyStorePassword.isEmpty())
				ks.load(new FileInputStream(m_strKeyStorename), (m_strKeyStorePassword).toCharArray());
			else
				keystorefound = false;
			//check for trust store
			KeyStore tks = KeyStore.getInstance("JKS", "SUN");
			if(null != m_strTrustStorename && !m_strTrustStorename.isEmpty() && 
			  null != m_strTrustStorePassword && !m_strTrustStorePassword.isEmpty())
				tks.load(new FileInputStream(m_strTrustStorename), (m_strTrustStorePassword).toCharArray());
			else
				truststorefound = false;
			// When no truststore was loaded, m_trustManagers stays null, and SSLContext.init then
			// falls back to the provider's default trust factory.
			tmf = TrustManagerFactory.getInstance("SunX509");
			if(truststorefound){
				tmf.init(tks);
				m_trustManagers = tmf.getTrustManagers();
			}
			
			kmf = KeyManagerFactory.getInstance("SunX509");
			KeyManager[] keyManager = null;
			if(keystorefound)
			{
				kmf.init(ks, (m_strKeyStorePassword).toCharArray());
				KeyManager[] keymanagers = kmf.getKeyManagers();
				// Only the first key manager from the factory is wrapped, together with the
				// configured alias.
				m_keyManager = new SiebelKeyManager (keymanagers[0], m_strAlias);
				keyManager = new KeyManager[1];
				keyManager[0] = m_keyManager;
			}	
			// Both contexts get the same managers, and the null SecureRandom lets each use its
			// default source. Any exception from the store loads onward leaves m_bIntilized false.
			m_sslcontext = SSLContext.getInstance ("SSLV3");
			m_tlscontext = SSLContext.getInstance ("TLSv1.2");
			m_sslcontext.init (keyManager, m_trustManagers, null);
			m_tlscontext.init (keyManager, m_trustManagers, null);   
			m_bIntilized = true;			
		}
		catch (Exception exc)
		{
			m_logger.trace(null, 1, "SSLConfig", "Error initilaising SSL context"+exc.toString());
			m_bIntilized = false;
		}
	}
	public static SSLConfig GetInstance() 

	{

		// The unlocked check skips the lock once the instance exists, and the second check inside
		// stops two threads from both constructing it. An instance whose initialisation failed is
		// kept too, so later calls get the same uninitialised object.
		if (null == m_sslconf)
		{
			synchronized(m_mutex)
			{
				if (null == m_sslconf)
				   m_sslconf = new SSLConfig();
			
		
			}
		}
		return m_sslconf;
	}
	
	public boolean isInitlized()
	{
		return m_bIntilized;
	}
	
	/**
	 * Also null when no keystore was configured, since m_keyManager is set only after a keystore
	 * loads.
	 */
	public SiebelKeyManager getKeyManager()
	{
		if (m_bIntilized)
			return m_keyManager;
		return null;
	}
	
	public TrustManager  getTrustManager()
	{
		if (m_bIntilized)
			return m_trustManagers[0];
		return null;
	}
	
	public SSLContext  getSSLContext (int identifier)
	{	
		if (m_bIntilized)
		{
			// APIConsts.SIS_COMM_TLS selects the TLSv1.2 context; any other identifier gets the
			// SSLV3 one.
			if (identifier == APIConsts.SIS_COMM_TLS)
				return m_tlscontext;
			else
				return m_sslcontext;
		}
		return null;
	}
	
	/**
	 * Returns the SSLV3 context, the one the no-argument SSLClient constructor uses.
	 */
	public SSLContext  getSSLContext ()
	{	
		if (m_bIntilized)
			return m_sslcontext;
		return null;
	}
	
	/**
	 * Replaces only the shared field and reloads nothing already built; a later first GetInstance
	 * may overwrite it with the bundle or system-property value.
	 */
	public static void setKeyStoreName(String strKeyStorename)
	{
	    m_strKeyStorename = strKeyStorename;
	}
	
	public static void setTrustStorename(String strTrustStorename)
	{
	    m_strTrustStorename = strTrustStorename;
	}
	
	public static void setKeyStoreAlias(String strAlias)
	{
	    m_strAlias = strAlias;
	}
	
	public static void setKeyStorePassword(String strKeyStorePassword)
	{
	    m_strKeyStorePassword = strKeyStorePassword;
	}
	
	public static void setTrustStorePassword(String strTrustStorePassword)
	{
	    m_strTrustStorePassword = strTrustStorePassword;
	}
	
	private void logConfigValues(String paramValue, String nameofparam)
	{
		// Produces, for example, "[SSL] Reading parameter  siebel.ssl.keystore  Failed" at trace
		// level 3 when the value is null or empty, and the value itself in place of Failed
		// otherwise.
		String readFlag = "[SSL] Reading parameter";
		StringBuffer logMessage = new StringBuffer();
		String padding = "  ";
		String header = "SSLConfig Initlisation";
		String failed = "Failed";
		logMessage.append(readFlag);
		logMessage.append(padding);
		logMessage.append(nameofparam);
		logMessage.append(padding);
		if(null != paramValue && !paramValue.isEmpty())
			logMessage.append(paramValue);
		else
			logMessage.append(failed);
		m_logger.trace(null, 3, header, logMessage.toString());
	}
	
	public static void decryptPasswords(String siebelCipherSeed) throws CSSException {
		// m_encrypted is cleared only after both passwords decrypt. The checks before and inside
		// the lock run the work once and let later calls skip locking, while a CSSException leaves
		// the flag set and reaches the caller.
		if(m_encrypted) {  //skipping synchronization to avoid performance penalty
			synchronized(m_mutex) {
				if(m_encrypted) {
					try {
						//do decryption only once
						m_siebelCipherSeed = siebelCipherSeed;
						
						SiebelCipher cipher = new SiebelCipher(m_siebelCipherSeed);
						
						m_strTrustStorePassword = cipher.decrypt(m_strTrustStorePassword);
						
						m_strKeyStorePassword = cipher.decrypt(m_strKeyStorePassword);
				
						m_encrypted = false;						
					} catch(CSSException cssEx) {
						throw cssEx;
					}
				}
			}
		}
		
	}
}
