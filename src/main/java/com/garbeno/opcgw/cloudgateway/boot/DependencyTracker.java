package com.garbeno.opcgw.cloudgateway.boot;

import com.garbeno.opcgw.utils.servicediscovery.ServiceDiscovery;
import com.garbeno.common.crypt.AESDCrypter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Single-instance tracker. Each register call stores the config and starts discovery on its own
 * thread; the outcome reaches the component through the callback described on callBack.
 */
public enum DependencyTracker {
INSTANCE ;
		public final static String GATEWAYHOST = "CGHostURI";
		public final static String AUTHTOKEN = "AuthToken";
		public final static String CLIENTAUTH = "ClientAuth";
		public final static String HTTPS_SCHEME = "https://";
		public final static String HTTP_SCHEME = "http://";
		public final static String CG_NAME = "cloudgateway";
		public final static String CG_HOST_URI_VAL= "/siebel/v1.0/cloudgateway";
		public final static String TRUSTSTORE = "TrustStoreName";
		public final static String KEYSTORE = "KeyStoreName";
		public final static String TRUSTSTOREPWD = "TrustStorePassword";
		public final static String KEYSTOREPWD = "KeyStorePassword";
		public final static String CALLBACKOBJ = "CbObj";
		public final static String CALLBACKPARAMS = "CbParams";
		public final static String CALLBACKPARAMVALUES = "CbParamValues";
		public final static String CALLBACK = "Method";
		public final static String PROFILEPROP = "ProfileProperty";
		public final static String PROFILE = "Profile";
		public final static String PROFILEBASE = "BaseUri";
		public final static String STATUS = "Status";
		public final static String PIVOTS = "Pivot";
		public final static String PROPERTY_SET = "PropertySet";
		
		//key==name, value==Property
		private ConcurrentHashMap<String, Object> m_registry = new ConcurrentHashMap<String, Object>();
		private ServiceDiscovery m_disc=null;
		private final AESDCrypter m_crypter=new AESDCrypter();
		/**
		 * Number of attempts for validateURI and validateAndFetchProfile: the check retry++ < 3
		 * runs the loop with retry at 0, 1 and 2, giving three tries.
		 */
		private final int m_retry = 3;

		public static final String LOCATION_HEADER = "Location";
		public static final String AUTH_HEADER = "Authorization";
		public static final String BASIC_AUTH_VAL_PREFIX = "Basic ";
		public static final String HTTP_CONTENT_TYPE = "Content-Type";
		public static final String HTTP_CONTENT_LANG = "Content-Language";
		public static final String HTTP_CONTENT_JSON = "application/json";
		public static final String GET_REQUEST = "GET";		
		public static final String CARRIAGERETURN_NEWLINE = "\r\n";
		public static final String LANG_ENGLISH_US = "en_US";


		/**
		 * Runs discovery off the caller's thread and always ends in setService, which fires the
		 * component's callback.
		 */
		private class InitializationThread extends Thread
		{
			private Properties m_config;
			private DependencyTracker m_depend;
			
			public void run()
			{				
				// Reuse an existing service if one was already discovered
				if(m_depend.getService()!=null)	
				{
					m_depend.setService(m_disc,m_config,GatewayStatus.RUNNING);
				}
				else
				{
							
						GatewayStatus status = GatewayStatus.LIGHTWEIGHT;
						try {
							    // Returns LIGHTWEIGHT with no gateway host, UNAVAILABLE without
							    // ClientAuth or with an empty connect string, and RUNNING
							    // otherwise.
							    status = initServiceDiscovery(m_config);
						} catch (Exception e) {
								status = GatewayStatus.UNAVAILABLE;
						}
						// Only a discovery that found the gateway is kept for later registrations.
						if(status!=GatewayStatus.RUNNING)
							m_disc = null;
						m_depend.setService(m_disc,m_config,status);
				}
			}
			
			public InitializationThread(Properties  p, DependencyTracker d)
			{
				m_config = p;
				m_depend = d;
			}
		}
	
		public enum GatewayStatus
		{
			//Indicates if the gateway is available or not
			RUNNING,UNAVAILABLE,LIGHTWEIGHT,PROFILEFETCHFAILED
		}	
				
		/**
		 * Every call, even with an instance name already present, replaces the registry entry and
		 * starts a new thread. The callback therefore fires for each call.
		 */
		public synchronized  void register(String instancename, Properties config)
		{
			m_registry.put(instancename, config);
			InitializationThread initThread = new InitializationThread(config,this);
			initThread.start(); 
		}
		
		
		public ServiceDiscovery getService()
		{
			return m_disc;
		}
		
		 /**
		  * When a new Gateway is setup, all those 
		  * inbound and outbound components that explicitly depend on the
		  * Gateway host in which they operate must be notified of the 
		  * availability of the Gateway service at that host. This is done via
		  * callback interfaces and is conditional on the notifying component
		  * specifying the callback interface and an associated callback
		  * parameters array.
		  */
		private void callBack(Properties config,GatewayStatus gstat)
		{
			// Get the callback obj & params
			Object cbobj = config.get(CALLBACKOBJ);
			// The config must hold CbObj, a non-empty Class[] under CbParams and an Object[] of
			// the same length under CbParamValues. These reads run outside the try, so a missing
			// entry throws out of callBack.
			Class[] cbparams = (Class[])config.get(CALLBACKPARAMS);
			
			/*
			 * Add a HashMap as the last parameter to callback method.
			 */
			cbparams[cbparams.length-1] = HashMap.class;
			
			// intialize the method and invoke
			Class cbclass = cbobj.getClass();
			Method cbmetd;
			try
			{
				// getMethod matches exact public parameter types, so the callback's last parameter
				// must be declared as HashMap.
				cbmetd = cbclass.getMethod(config.getProperty(CALLBACK),cbparams);
				Object[] cbparamvalues = (Object[])config.get(CALLBACKPARAMVALUES);
				HashMap paramValues = new HashMap();
				paramValues.put(STATUS, gstat);
				// The same Properties object goes to the callback, so a Profile stored by
				// validateAndFetchProfile is visible to it.
				paramValues.put(PROPERTY_SET, config);
				cbparamvalues[cbparamvalues.length-1] = paramValues;
				cbmetd.invoke(cbobj, cbparamvalues);			

			}catch(Exception e)
			{
				// callback errors are ignored
			}
				
		}
		
		
		/*
		 * Set the necessary properties and map discovery and status
		 */
		private void setService(ServiceDiscovery d, Properties p, GatewayStatus gstat)
		{	
			// Check if the service is available and profile is fetched
			// Either profile name unspecified in service properties or 
			// profile is fetchable from Gateway.
			if(m_disc!=null && gstat==GatewayStatus.RUNNING)
			{
				// The profile is checked first; the || short-circuits, so pivots are not tried
				// once the profile fetch fails.
				if(!validateAndFetchProfile(p) || !validatePivots(p) )
					gstat=GatewayStatus.PROFILEFETCHFAILED;				
			}			
			// trigger any callback
				callBack(p,gstat);							
		}
			
		/*
		 * Pivot entries are  URIs fetchable from the cloud gateway.
		 * Make sure all pivot URIs are fetchable before continuing.
		 * If no pivots exist, by default, it is true.
		 */
		private Boolean validatePivots(Properties p)
		{
			// The Pivot entry must be an ArrayList<String> put with Properties.put; any other type
			// throws ClassCastException.
			ArrayList<String> lPivots = (ArrayList<String>)p.get("Pivot");
			if (lPivots==null){
				return true;
			}
			else{
				// Stops at the first pivot that does not answer with 2xx.
				for(int pndx=0;pndx<lPivots.size();pndx++)
				{
					// validate each uri is fetchable
					if(!validateURI(lPivots.get(pndx),p.getProperty(AUTHTOKEN)))
						return false;
					}
				return true;
				}
			
		}
		
		/*
		 * Infrastructure component component to test availability of a uri.
		 */
		private Boolean validateURI(String uri, String authToken)
		{
			// A malformed URL, a decrypt failure or an I/O error each use up one attempt, the same
			// as a non-2xx reply.
			int retry = 0;
			while(retry++<m_retry)
			{
					try
					{
						URL connectURL = null;
						HttpURLConnection conn = null; 
						try
						{
							connectURL = new URL(uri);
						}catch(Exception e)
						{
							continue; // go back top of while for a retry...
						}
						
						/*
						 * create a connection object based on the protocol. If
						 * encryption indicated in URL or protocol specified then set up
						 * SSL file aware https connection
						 */
						if("https".equals(connectURL.getProtocol()))
						{
							conn = (HttpsURLConnection)connectURL.openConnection();
							SSLSocketFactory sslSocketFact = (SSLSocketFactory) SSLSocketFactory.getDefault();
							((HttpsURLConnection)conn).setSSLSocketFactory(sslSocketFact);
						}	
						else
						{
							conn = (HttpURLConnection)connectURL.openConnection();
						}
								
						conn.setRequestMethod(GET_REQUEST);
						conn.setRequestProperty(HTTP_CONTENT_TYPE, HTTP_CONTENT_JSON);
						conn.setRequestProperty(HTTP_CONTENT_LANG, LANG_ENGLISH_US);
						conn.setRequestProperty(AUTH_HEADER, BASIC_AUTH_VAL_PREFIX + m_crypter.decrypt(authToken));

						// useCaches is set to false and output is enabled
						conn.setUseCaches(false);
						conn.setDoOutput(true);
						// 12000 ms for connect and again for read, so three failing attempts can
						// take up to 3 × 24 s = 72 s.
						int timeout = 12*1000;
						conn.setConnectTimeout(timeout);
						conn.setReadTimeout(timeout);
						
						// Get the response code
						 if(  !(HttpURLConnection.HTTP_OK > conn.getResponseCode() || conn.getResponseCode() > 299) )
						 {
							 conn.disconnect();
							 return true;
						 }
						
						 //else continue retrying
						 conn.disconnect();
					} catch (Exception e)
					{
					}
			}
			
			// if you failed to get the response even after retrying, return false
			return false;
			
		}
		
		/*
		 * As part of association with a Gateway endpoint, the Component 
		 * registration step accepts a property value indicating property name
		 * that has (consume) the Profile.
		 * This operation fetches that Profile from the associated Gateway, 
		 * if no profile name is given, nothing is fetched and true is returned.
		 */
		public Boolean validateAndFetchProfile(Properties p)
		{
			int retry=0;
			
			while(retry++<m_retry)
			{
					try
					{
						// get the name of the property
						// ProfileProperty holds the name of another property that holds the
						// profile name. For example, ProfileProperty=X and X=abc give "abc". If
						// either is empty, nothing is fetched.
						String profilename = p.containsKey(PROFILEPROP) && !p.getProperty(PROFILEPROP, "").isEmpty()?p.getProperty(p.getProperty(PROFILEPROP),""):"";

						if(profilename.isEmpty())
							return true;				
						
						// assemble profile URI
						String profileuri =  p.getProperty(PROFILEBASE) + profilename;
						
						//check if secure connection ?
						Boolean cgmode = Boolean.parseBoolean(p.getProperty(CLIENTAUTH));
						
						// check if service is available to get connect string (default filters)
						if(m_disc==null)
							initServiceDiscovery(p);
						// If discovery is still null here, the NullPointerException is caught and
						// costs one attempt.
						String connectstring = m_disc.getConnectString(null);
						String webURL="";
						if(cgmode)
						{
							webURL = HTTPS_SCHEME + connectstring + CG_HOST_URI_VAL + profileuri;
						}else
						{
							webURL = HTTP_SCHEME + connectstring + CG_HOST_URI_VAL + profileuri;
						}
		
						
						URL connectURL = null;
						HttpURLConnection conn = null; 
						try
						{
							connectURL = new URL(webURL);
						}catch(Exception e)
						{
							continue; // go back top of while for a retry...
						}
						
						/*
						 * create a connection object based on the protocol. If
						 * encryption indicated in URL or protocol specified then set up
						 * SSL file aware https connection
						 */
						if(cgmode)
						{
							conn = (HttpsURLConnection)connectURL.openConnection();
							SSLSocketFactory sslSocketFact = (SSLSocketFactory) SSLSocketFactory.getDefault();
							((HttpsURLConnection)conn).setSSLSocketFactory(sslSocketFact);
						}	
						else
						{
							conn = (HttpURLConnection)connectURL.openConnection();
						}
								
						conn.setRequestMethod(GET_REQUEST);
						conn.setRequestProperty(HTTP_CONTENT_TYPE, HTTP_CONTENT_JSON);
						conn.setRequestProperty(HTTP_CONTENT_LANG, LANG_ENGLISH_US);
						conn.setRequestProperty(AUTH_HEADER, BASIC_AUTH_VAL_PREFIX + m_crypter.decrypt(p.getProperty(AUTHTOKEN,"")));

						// useCaches is set to false and output is enabled
						conn.setUseCaches(false);
						conn.setDoOutput(true);
						int timeout = 12*1000;
						conn.setConnectTimeout(timeout);
						conn.setReadTimeout(timeout);
						
						// Get the response code
						 if(  (HttpURLConnection.HTTP_OK > conn.getResponseCode() || conn.getResponseCode() > 299) )
						 {
							 // A non-2xx status uses up an attempt without reading the body.
							 conn.disconnect();
							 continue;
						 }
						
						// Every line of the body, including the last, is stored followed by CRLF.
						InputStream bodyStream = conn.getInputStream();
						BufferedReader bodyReader = new BufferedReader(new InputStreamReader(bodyStream));
						String line = "";
						StringBuilder outResponse = new StringBuilder();
						try {
							while ((line = bodyReader.readLine()) != null) {
					            outResponse.append(line+CARRIAGERETURN_NEWLINE);
					        }
						} finally {
							bodyReader.close();
							
							conn.disconnect();
						}
						
						// set profile
						p.setProperty(PROFILE, outResponse.toString());
						return true;
					} catch (Exception e)
					{
					}
			}
			
			// if you failed to get the response even after retrying, return false
			return false;
		}
		
		/**
		 *   	Initialize the service discovery object. Steps
		 *   			1. Determine the service configuration parameters
		 *   				for communicating with the cloud gateway.
		 *   			2. If configuration cues exist, then use them to 
		 *   				instantiate a default service discovery object with
		 *   				these parameters.
		 *   			
		 * @param p
		 * 		Service discovery properties as read from configuration file.
		 * @throws Exception
		 */
		private GatewayStatus initServiceDiscovery(Properties p) throws Exception
		{
			// The host is checked before ClientAuth, and neither early return touches m_disc.
			if(p.getProperty(GATEWAYHOST,"").isEmpty())
				return GatewayStatus.LIGHTWEIGHT;
			else if(!Boolean.parseBoolean(p.getProperty(CLIENTAUTH,"")))
				return GatewayStatus.UNAVAILABLE;
			else{
				// Web application directory under the servlet container's base directory, handed
				// to ServiceDiscovery.
				String catalinaWebapps = System.getProperty("catalina.base") +File.separator+"webapps";
				// Store passwords and the auth token are kept encrypted in the config and
				// decrypted only here.
				m_disc = new ServiceDiscovery(p.getProperty(GATEWAYHOST,""),
												p.getProperty(KEYSTORE,""),
												m_crypter.decrypt(p.getProperty(KEYSTOREPWD,"")),
												p.getProperty(TRUSTSTORE,""),
												m_crypter.decrypt(p.getProperty(TRUSTSTOREPWD,"")),
												m_crypter.decrypt(p.getProperty(AUTHTOKEN,"")),
												catalinaWebapps );
				
				m_disc.discover("Gateway",null);	
				// RUNNING only when discovery produced a non-empty connect string.
				return m_disc.getConnectString(null).isEmpty()?GatewayStatus.UNAVAILABLE:GatewayStatus.RUNNING;
			}
			
		}
}
