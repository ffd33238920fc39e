package com.garbeno.opcgw.utils.serviceregistry;

import com.garbeno.opcgw.utils.ConfigException;
import com.garbeno.opcgw.utils.ConfigNodeNotExists;
import com.garbeno.opcgw.utils.ConnectStringUtility;
import com.garbeno.opcgw.utils.ValidateCredentials;
import com.garbeno.opcgw.utils.common.exception.GatewayNotAvailableException;
import com.garbeno.opcgw.utils.common.exception.GatewayRegistryException;
import com.garbeno.opcgw.utils.common.exception.GatewayRegistryGenericException;
import com.garbeno.opcgw.utils.common.exception.InputValidationException;
import com.garbeno.opcgw.utils.common.exception.RegistryNotAvailableException;
import com.garbeno.opcgw.utils.common.logging.SRDLogging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.Logger;

/* 
 * ServiceRegistry is the interface class which gets instantiated from Invoking JAR.
 * It provides methods for applications to register a service, update its load
 * and manage its keys.
 */

public class ServiceRegistry 
{
	/**
	 * Created only in register(), so deRegister, the load methods and the key methods need
	 * register() to have been called first.
	 */
	ServiceRegistryInternal objinternal;
	private String m_fileName;
	private boolean validation_flag = false;
	private String m_cgConnStr;
	private final String final_path = "/siebel/v1.0/cloudgateway";	
	private final String HTTPs = "https://";
	private final String HTTP = "http://";
	private String strReqType = HTTPs;
	private boolean m_isloggingenabled = false;
        // Logger for logging messages.
	private Logger m_logger = null;
	

	
  /**
  * Creates a service registry object from a connect string and a data directory
  * without authenticating with the framework.
  * 
  * @param cgConnStr This is the connect string in host:port format of the framework.
  * @param dataDir This is the Data folder path in which the metafile is stored. 
  * 
  */
	public ServiceRegistry(String cgConnStr, String dataDir)
	{
		m_cgConnStr = cgConnStr;
		// For example, dataDir "/data" gives "/data/cgclientstore.dat". This constructor does no
		// authentication and keeps the HTTPS default.
		m_fileName =  new StringBuilder(dataDir).append(File.separator).append("cgclientstore.dat").toString();
	}
  	
	/*
     * This method is responsible to set the CG metafile location and CG Connectstring
     */
	public void setCGCS(String cgConnStr, String dataDir)
	{
		m_cgConnStr = cgConnStr;
		m_fileName = new StringBuilder(dataDir).append(File.separator).append("cgclientstore.dat").toString();
	}
  	
  public ServiceRegistry(String cgConnStr, String clientId, String clientSecret, String userName, String password, String tenantId, String appkey, String dataDir, Logger logger, Boolean clientAuth) throws InputValidationException, IOException
  {
	init(cgConnStr, clientId, clientSecret, userName, password, tenantId, appkey, dataDir, logger, clientAuth);
  }

  public ServiceRegistry(String cgConnStr, String clientId, String clientSecret, String userName, String password, String tenantId, String appkey, String dataDir, Boolean clientAuth) throws InputValidationException, IOException
  {
	this(cgConnStr, clientId, clientSecret, userName, password, tenantId, appkey, dataDir, null, clientAuth);
  }  
  
  /*
   * Constructor to initialize the instance with only default logger
   */
  public ServiceRegistry(String cgConnStr, String clientId, String clientSecret, String userName, String password, String tenantId, String appkey, String dataDir) throws InputValidationException, IOException
  {
	this(cgConnStr, clientId, clientSecret, userName, password, tenantId, appkey, dataDir, null, true);
  }
  
  /**
   * encodedCredentials is Base64 text split at its first colon into tenant and appkey, so the
   * appkey may itself hold colons. Bad Base64 throws IllegalArgumentException, and text without a
   * colon throws ArrayIndexOutOfBoundsException.
   */
  public ServiceRegistry(String cgConnStr,String clientId, String clientSecret,String userName, String password, String encodedCredentials, String dataDir, Logger logger, Boolean clientAuth) throws InputValidationException, IOException
  { 
	byte[] decodedBytes = Base64.getDecoder().decode(encodedCredentials);
    String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);
	String[] creds = decodedString.split(":", 2);
	init(cgConnStr, clientId, clientSecret, userName, password, creds[0], creds[1], dataDir, logger, clientAuth);
  }
  
  public ServiceRegistry(String cgConnStr,String clientId,String clientSecret,String userName,String password,String encodedCredentials, String dataDir, Boolean clientAuth) throws InputValidationException, IOException
  {
	  this(cgConnStr, clientId, clientSecret, userName, password,encodedCredentials, dataDir, (Logger)null, clientAuth);
  }
  /*
   * Constructor to initialize the instance with only default logger
   */
  public ServiceRegistry(String cgConnStr,String clientId,String clientSecret,String userName,String password,String encodedCredentials, String dataDir) throws InputValidationException, IOException
  {
	  this(cgConnStr, clientId, clientSecret, userName, password,encodedCredentials, dataDir, (Logger)null, true);
  }
	  /**
	  * Init method is called by the Constructor to set the parameters passed and also validate 
	  * that the framework is authenticate-able using the parameteres passed.
	  * If logger is not passed and none is configured yet, a default logger is configured
	  * with the data directory.
	  * 
	  * @param cgConnStr This is the connect string in host:port format needed to authenticate with framework.
	  * @param clientId This is the client id needed to authenticate with framework.
	  * @param clientSecret This is the client secret needed to authenticate with framework.
	  * @param userName This is the user name needed to authenticate with framework.
	  * @param password This is the password needed to authenticate with framework.
	  * @param dataDir This is the Data folder path required to store the metafile. 
	  * @param logger This the Logger instance of the application used for logging Registry messages. 
	  * @param clientAuth This is a boolean flag to check if the framework is http/https enabled.
	  * 
	  */  
  private void init(String cgConnStr,String clientId,String clientSecret,String userName,String password,String tenant,String appkey, String dataDir, Logger logger, Boolean clientAuth) throws IOException
  {
	  // A supplied logger replaces the shared one. Otherwise an existing shared logger is kept,
	  // and a default one in dataDir is configured only when none exists.
	  if (null != logger)
		{
			// user supplied a Logger.
			SRDLogging.getInstance().setLogger(logger);
			m_isloggingenabled = true;
		}
		else
		{
			if(SRDLogging.getInstance().getLogger()==null)
				SRDLogging.getInstance().configureDefaultLogger(dataDir);
			m_isloggingenabled = true;
		}
		m_logger = SRDLogging.getInstance().getLogger();
		if(m_isloggingenabled)
		m_logger.info("Registry: clientAuth for framework is : "+ clientAuth +" .");
	
		// HTTPS needs all four credentials to be non-null. If any is null, an IOException without
		// a message is thrown before any file or network access.
		if(clientAuth)
		{
			if(clientId==null || clientSecret== null || userName==null || password==null)
			{
				if(m_isloggingenabled)
					m_logger.error("Registry: Parameters for HTTPS have null value.");
				throw new IOException();
			}
		}
		m_fileName =  new StringBuilder(dataDir).append(File.separator).append("cgclientstore.dat").toString();
		// The connect strings stored in the metafile are read before validation, so they can serve
		// as fallbacks. Null means there is nothing to fall back to.
		List ll_path = ConnectStringUtility.getConnectStringfromFile(m_fileName);
		
		if(clientAuth)
		{
			strReqType = HTTPs;
		}
		else
		{
			strReqType = HTTP;
		}
		if(m_isloggingenabled)
		m_logger.info("Registry: ReqType for framework is : "+ strReqType +" .");
		
		// The first attempt uses only the connect string passed in. m_cgConnStr changes only when
		// this attempt or a fallback succeeds.
		validation_flag = ValidateCredentials.doValidation(clientId, clientSecret, userName, password,tenant,appkey,strReqType+cgConnStr+final_path+"/bootstrapCG",clientAuth);		
		if(validation_flag)
		{
			m_cgConnStr=cgConnStr;
			if(m_isloggingenabled)
			m_logger.info("Registry: Authentication to framework successfully done");
		}	
		// With no stored connect strings, the first failure is final.
		if(!validation_flag && ll_path==null)
		{
			if(m_isloggingenabled)
			m_logger.error("Registry: Authentication to the framework failed. Try re-initalisation with valid parameters");
			throw new IOException();
		}	
		if(!validation_flag)
		{	
			if(m_isloggingenabled)
			m_logger.error("Registry: Authentication to the framework failed. Retrying again");	
			try
			{
				// Stored connect strings are tried in file order, and the first one that validates
				// becomes m_cgConnStr. Any exception ends all retries with IOException.
				for (Iterator iterator = ll_path.iterator(); iterator.hasNext();) 
	            {
					String ll_connstr =  (String) iterator.next();
					validation_flag = ValidateCredentials.doValidation(clientId, clientSecret, userName, password, tenant, appkey, strReqType+ll_connstr+final_path+"/bootstrapCG", clientAuth);
					if(validation_flag)
					{
						if(m_isloggingenabled)
						m_logger.info("Registry: Authentication to framework successfully done");
						m_cgConnStr = ll_connstr;
						break;
					}
				}				
			}
			catch(Exception e)
			{
				if(m_isloggingenabled)
				{
					m_logger.error("Registry: Authentication to the framework failed");
					m_logger.error("Registry: Exception Occurred:: "+e.getMessage());
				}
				throw new IOException();
			}
		}	
		if(!validation_flag)
		{		
			if(m_isloggingenabled)
			m_logger.error("Registry: Authentication to the framework failed");	
			throw new IOException();
		}		
		// Opening without append truncates the metafile to zero bytes, which discards the connect
		// strings read above. This is reached only after a successful validation.
		OutputStream dataFile = new FileOutputStream(m_fileName);
		if(m_isloggingenabled)
		m_logger.info("Registry: CGmetafile created successfully:: "+m_fileName);
		dataFile.close();	
  }
  /*
   * Service Registration method. The method takes service name, host, port,
   * max service capacity and keys as arguments and invokes the internal class
   * to register the service.
   */
	public void register(String serviceName, String host, String port, Integer maxLoad, String keys) throws GatewayNotAvailableException, RegistryNotAvailableException, GatewayRegistryGenericException
	{
		// Each call replaces the internal object, so later load and key calls act only on the most
		// recent registration.
		objinternal = new ServiceRegistryInternal(serviceName,host,m_cgConnStr,m_fileName,strReqType);	
		objinternal.register(m_cgConnStr, serviceName, host, port, maxLoad, keys);
	}
		
	/*
	* Method to remove the registered service node.
	*/
	public void deRegister() throws ConfigNodeNotExists, ConfigException,GatewayRegistryException, IOException, InterruptedException
	{
		objinternal.deRegister();
	}
	
	/*
	 * Method to update the current load of the Node.
	 */
	public void updateLoad(int currentLoad)throws GatewayNotAvailableException, RegistryNotAvailableException, GatewayRegistryGenericException
	{
		objinternal.updateLoad(currentLoad);
	}

	/*
	 * Method to increment the current load of the Node.
	 * incrementValue -> value by which the load needs to be incremented
	 */
	public void incrementLoadBy(int incrementValue)throws GatewayNotAvailableException, RegistryNotAvailableException, GatewayRegistryGenericException
	{
		objinternal.incrementLoadBy(incrementValue);
	}
	
	/*
	 * Method to decrement the current load of the Node.
	 * decrementValue -> value by which the load needs to be decremented
	 */
	public void decrementLoadBy(int decrementValue)throws GatewayNotAvailableException, RegistryNotAvailableException, GatewayRegistryGenericException
	{
		objinternal.decrementLoadBy(decrementValue);
	}
	
	public void addKeys(String keys)throws GatewayNotAvailableException, RegistryNotAvailableException, GatewayRegistryGenericException
	{
		objinternal.addKeys(keys);
	}
	public void removeKeys(String keys)throws GatewayNotAvailableException, RegistryNotAvailableException, GatewayRegistryGenericException
	{
		objinternal.removeKeys(keys);
	}
	public void removeAllKeys()throws GatewayNotAvailableException, RegistryNotAvailableException, GatewayRegistryGenericException
	{
		objinternal.removeAllKeys();
	}
	
	
}
