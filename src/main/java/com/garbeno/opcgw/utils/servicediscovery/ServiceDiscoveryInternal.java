package com.garbeno.opcgw.utils.servicediscovery;

import com.garbeno.data.SiebelPropertySet;
import com.garbeno.opcgw.utils.ConnectStringUtility;
import com.garbeno.opcgw.utils.EncoderDecoder;
import com.garbeno.opcgw.utils.RegCallBckNtfy;
import com.garbeno.opcgw.utils.ZKConfigOperations;
import com.garbeno.opcgw.utils.common.exception.GatewayNotAvailableException;
import com.garbeno.opcgw.utils.common.exception.GatewayRegistryException;
import com.garbeno.opcgw.utils.common.exception.GatewayRegistryGenericException;
import com.garbeno.opcgw.utils.common.exception.InputValidationException;
import com.garbeno.opcgw.utils.common.exception.RegistryNotAvailableException;
import com.garbeno.opcgw.utils.common.logging.SRDLogging;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Class used for the operations related to service discovery
 */
public class ServiceDiscoveryInternal {

	/**
	 * Single shared instance for the process. Whichever getInstance overload runs first picks the
	 * constructor; later calls get that instance back and their arguments are ignored.
	 */
	private static volatile ServiceDiscoveryInternal instance;
	/**
	 * Lock for the double-checked creation in both getInstance overloads.
	 */
	private static Object mutex = new Object();
	final String service_path = "/ServiceRegistry";// default service registry
													// path
	private String m_cghosturi;
	private Strategy m_st;
	/**
	 * Static and null until getZKHandle runs in discover. Every registry read below, and the one
	 * in the callback, goes through this handle.
	 */
	private static ZKConfigOperations zkop;
	private RegCallBckNtfy m_regcall;
	private ServiceData sd;
	private Logger m_logger = null;
	private boolean m_isloggingenabled = false;
	/**
	 * Replaced by updateServiceNode with the child list read from the registry. The callback takes
	 * this list as its baseline for later child notifications.
	 */
	private List<String> service_nodes;
	private final String final_path = "/siebel/v1.0/cloudgateway";// The final
																	// path
																	// for
																	// connection
																	// to
																	// registry
	private String filter_keys = "";
	private boolean validation_flag = false;
	private ServiceNotificationCallBack sNCB;
	private String m_filepath;
	private boolean isServer;

	/********************************************************************************************************************************
	 * 
	 * METHOD: public ServiceDiscoveryInternal(boolean isServer, String
	 * cghostname, String filepath, String baseURI);
	 * 
	 * Description: Constructor used by the Factory pattern implementation of
	 * Singleton pattern
	 * 
	 * 
	 * @param isServer
	 *            : not used; the instance is always marked as server
	 * @param cghostname
	 *            : Name of the gateway host on which CG is deployed
	 * @param filepath
	 *            : complete path with the filename of the file where the CG
	 *            URIs are to be stored
	 * @param baseURI
	 *            : base uri for which the services are to be discovered
	 *
	 **********************************************************************************************************************************/

	public ServiceDiscoveryInternal(boolean isServer,String cghostname, String filepath,
			String baseURI) {

		this.isServer = true;
		sd = new ServiceData();
		m_cghosturi = new StringBuilder(baseURI).append(cghostname).append(final_path).toString();
		validation_flag = true;
		m_filepath = filepath;
		// Built before any registry handle exists, so it gets the current zkop and a null service
		// name, which gives the path "/ServiceRegistry/null". discover later replaces both through
		// setValues.
		sNCB = new ServiceNotificationCallBack(zkop, null, sd, service_nodes, this);
		m_logger = SRDLogging.getInstance().getLogger();
		if (null != m_logger)
			m_isloggingenabled = true;
	}

	/********************************************************************************************************************************
	 * 
	 * METHOD: public static ServiceDiscoveryInternal getInstance(boolean
	 * isServer, String cghostname, String filepath, String baseURI);
	 * 
	 * Description: To get the instance of the service discovery class.
	 * 
	 * 
	 * @param isServer
	 *            : not used; the instance is always marked as server
	 * @param cghostname
	 *            : Name of the gateway host on which CG is deployed
	 * @param filepath
	 *            : complete path with the filename of the file where the CG
	 *            URIs are to be stored
	 * @param baseURI
	 *            : base uri for which the services are to be discovered
	 * @return the instance of ServiceDiscovery Class
	 *
	 **********************************************************************************************************************************/

	public static ServiceDiscoveryInternal getInstance(boolean isServer,String cghostname, String filepath,
			String baseURI) {
		// The first check skips locking once the instance exists. The second check, inside the
		// lock, stops two threads that both saw null from each building an instance.
		if (instance == null) {
			synchronized (mutex) {
				if (instance == null)
					instance = new ServiceDiscoveryInternal(isServer,cghostname, filepath,baseURI);
			}
		}
		return instance;
	}

	/********************************************************************************************************************************
	 * 
	 * METHOD: private ServiceDiscoveryInternal(String cghostname, String
	 * keyPass, String trustPass, String pas, String keyfilepath, String
	 * trustfilepath,String filepath, String baseURI);
	 * 
	 * Description: Private constructor to be used for Factory pattern
	 * implementation of Singleton pattern
	 * 
	 * 
	 * @param cghostname
	 *            : Name of the gateway host on which CG is deployed
	 * @param keyPass
	 *            : keystore password for the registry server
	 * @param trustPass
	 *            : truststore password for the registry server
	 * @param pass
	 *            : server connection password for the cloudgateway server
	 * @param keyFilePath
	 *            : location of the keystore file
	 * @param trustFilePath
	 *            : location of the truststore file
	 * @param filepath
	 *            : complete path with the filename of the file where the CG
	 *            URIs are to be stored
	 * @param baseURI
	 *            : base uri for which the services are to be discovered
	 *
	 **********************************************************************************************************************************/
	private ServiceDiscoveryInternal(String cghostname, String keyPass, String trustPass, String pass,
			String keyfilepath, String trustfilepath, String filepath,String baseURI) {

		// Service data, registry URI, metafile path and notification callback as in the other
		// constructor; logging stays disabled.
		sd = new ServiceData();
		m_cghosturi = new StringBuilder(baseURI).append(cghostname).append(final_path).toString();
		m_filepath = filepath;
		sNCB = new ServiceNotificationCallBack(zkop, null, sd, service_nodes, this);
	}

	/********************************************************************************************************************************
	 * 
	 * METHOD: public static ServiceDiscoveryInternal getInstance(String
	 * cghostname, String keyPass, String trustPass, String pass, String
	 * keyFilePath, String trustFilePath,String filepath, String baseURI)
	 * throws IOException ;
	 * 
	 * Description: To get the instance of the service discovery class.
	 * 
	 * 
	 * @param cghostname
	 *            : Name of the gateway host on which CG is deployed
	 * @param keyPass
	 *            : keystore password for the registry server
	 * @param trustPass
	 *            : truststore password for the registry server
	 * @param pass
	 *            : server connection password for the cloudgateway server
	 * @param keyFilePath
	 *            : location of the keystore file
	 * @param trustFilePath
	 *            : location of the truststore file
	 * @param filepath
	 *            : complete path with the filename of the file where the CG
	 *            URIs are to be stored
	 * @param baseURI
	 *            : base uri for which the services are to be discovered
	 * @return the instance of ServiceDiscovery Class
	 *
	 **********************************************************************************************************************************/
	public static ServiceDiscoveryInternal getInstance(String cghostname, String keyPass, String trustPass,
			String pass, String keyFilePath, String trustFilePath,String filepath,String baseURI) throws IOException {
		// Same double-checked creation as the other overload, sharing the same instance and lock.
		if (instance == null) {
			synchronized (mutex) {
				if (instance == null) {
					instance = new ServiceDiscoveryInternal(cghostname, keyPass, trustPass, pass,
							keyFilePath, trustFilePath, filepath,baseURI);

				}
			}
		}
		return instance;
	}

	/********************************************************************************************************************************
	 * 
	 * METHOD: public void discover(String servicepath, String filter_keys)
	 * throws InputValidationException, GatewayRegistryGenericException;
	 * ;
	 * 
	 * Description: To perform the discovery operation
	 * 
	 * 
	 * @param servicepath
	 *            : Service path where the service is to be registered
	 * @param filter_keys
	 *            : if the servers should be filtered from openning
	 *            connection(since they are being used for certain keys) &
	 *            keys(comma separated strings) should be passed
	 * @throws InputValidationException 
	 * @throws GatewayRegistryGenericException 
	 * @throws RegistryNotAvailableException 
	 * @throws GatewayNotAvailableException 
	 *
	 **********************************************************************************************************************************/
	public void discover(String servicepath, String filter_keys) throws InputValidationException, GatewayRegistryGenericException, GatewayNotAvailableException, RegistryNotAvailableException{
		// A null filter becomes "*", which updateServiceNode treats as matching every node.
		if (null != filter_keys && filter_keys != "")
			this.filter_keys = filter_keys;
		else
			this.filter_keys = "*";

		// The connection comes first because every step below uses the handle stored in zkop. Any
		// failure reaches the caller only as GatewayRegistryGenericException; the cause appears
		// only in the log.
		try {
			getZKHandle();
			if (m_isloggingenabled)
				m_logger.info("Discovery: Connection to Registry successful");
		} catch (Exception e) {
			if (m_isloggingenabled) {
				m_logger.error("Discovery: Connection to Registry Failed");
				m_logger.error("Discovery: Exception Occurred:: " + e.getMessage());
			}
			throw new GatewayRegistryGenericException();
			
		}

		// The gateway list is written to the metafile before the service checks, so the file is
		// refreshed even when discovery of the requested service then fails.
		String gancestry = new StringBuilder(service_path).append("/").append("Gateway").toString();
		persistCG(zkop, gancestry);
		// A failed watch here is only logged and discovery goes on. Later gateway changes then do
		// not refresh the metafile.
		try {
			setWatch(new StringBuilder(service_path).append("/").append("Gateway").toString());
		} catch (Exception e) {
			if (m_isloggingenabled) {
				m_logger.error("Discovery: CGMetafile is not notification enabled");
				m_logger.error("Discovery: Exception Occurred: " + e.getMessage());
			}

		}
		String ancestry = new StringBuilder(service_path).append("/").append(servicepath).toString();
		try {
			// The InputValidationExceptions thrown here are caught by the catch below and rethrown
			// as GatewayRegistryGenericException.
			if (!zkop.exists(service_path)) {
				if (m_isloggingenabled)
					m_logger.error("Discovery: Cannot discover Fatal Error occurred");
				throw new InputValidationException();
			}
			if (!zkop.exists(ancestry)) {
				if (m_isloggingenabled)
					m_logger.error("Discovery: Cannot discover an unregistered service");
				throw new InputValidationException();
			}
		} catch (Exception e) {
			if (m_isloggingenabled) {
				m_logger.error("Discovery: Exception Occurred");
				m_logger.error(e.getMessage());
			}
			throw new GatewayRegistryGenericException();
		}
		// Must run before setValues, which hands the callback the child list this call has just
		// read.
		updateServiceNode(ancestry, sd);
		// The callback is given the bare service path and builds "/ServiceRegistry/" + servicepath
		// itself, which matches ancestry.
		sNCB.setValues(zkop, servicepath, sd, service_nodes, this);
		decideStrategy(ancestry);
		if (m_isloggingenabled)
			m_logger.info("Discovery: Service Discovery Successful");
	}

	/**
	 * The service node's own data picks the balancing strategy: exactly "LL" gives least-loaded,
	 * and any other value gives round-robin. The chosen strategy works on the shared sd.
	 */
	private void decideStrategy(String ancestry) throws GatewayRegistryGenericException{
		try {

			if (zkop.read(ancestry).equals("LL")) {

				m_st = new LLLoadBalancingStrategy(sd);
				if (m_isloggingenabled)
					m_logger.debug("Discovery: LoadBalancing Strategy followed is LeastLoaded");
			} else {
				m_st = new RRLoadBalancingStrategy(sd);
				if (m_isloggingenabled)
					m_logger.debug("Discovery: LoadBalancing Strategy followed is RoundRobin");
			}
		} catch (Exception e) {
			if (m_isloggingenabled) {
				m_logger.error("Discovery: Exception Occurred");
				m_logger.error(e.getMessage());
			}
			throw new GatewayRegistryGenericException();
		}
	}

	/********************************************************************************************************************************
	 * 
	 * METHOD: public void persistCG(ZKConfigOperations operations, String node_path)
	 * ;
	 * 
	 * Description: Updates the data stored in the file pointed by the filepath
	 * with the cloudgateway URIs stored in the registry
	 * 
	 * @param operations
	 *            : not used; the registry handle held by this class is used
	 * @param node_path
	 *            : Node location where the service nodes are registered
	 *
	 **********************************************************************************************************************************/
	public void persistCG(ZKConfigOperations operations, String node_path) {
		// The operations argument is not read; the static zkop is used instead.
		List<String> cglist = ConnectStringUtility.getConnectStrings(zkop, node_path);
		try {
			// A FileWriter opened without append truncates the file. The file therefore holds only
			// the current list, one connect string per line.
			PrintWriter pw = new PrintWriter(new FileWriter(m_filepath));
			pw.print("");
			pw.close();
			pw = new PrintWriter(new FileWriter(m_filepath));
			for (String conn_str : cglist) {
				pw.println(conn_str);
			}
			pw.close();
			if (m_isloggingenabled)
				m_logger.info("Discovery: CGMetafile updated successfully");
		} catch (Exception e) {
			if (m_isloggingenabled) {
				m_logger.error("Discovery: Exception Occurred while updating the CGMetafile");
				m_logger.error(e.getMessage());
			}

		}
	}

	/********************************************************************************************************************************
	 * 
	 * METHOD: public String getConnectString(String keyname);
	 * 
	 * Description: To get the connect string for an available service
	 * 
	 * @param keyname
	 *            : Name of the key for which the connection is to be established
	 *            
	 * @return connect string of the available service node, or null if no
	 *         server is registered
	 *
	 **********************************************************************************************************************************/
	public String getConnectString(String keyname){
		// m_st is set only by a discover that completed; before that there is no server to pick.
		// The strategy is given the current service data before each pick.
		if (null == m_st)
			return null;
		m_st.setSD(getServiceData());
		ServiceNode sn = m_st.getAvailableServiceNode(keyname);
		if (null == sn) {
			if (m_isloggingenabled)
				m_logger.error("Discovery: No Servers Registered");
			return null;
		}
		if (m_isloggingenabled) {
			m_logger.info("Discovery: Get Connect String Successful");
			m_logger.debug("Discovery: ConnectString :: " + sn.getM_connectString());
		}
		return sn.getM_connectString();
	}

	/**
	 * Each call builds a new RegCallBckNtfy wired to sNCB and takes the registry handle from it,
	 * replacing the static zkop.
	 */
	private void getZKHandle() throws IOException, InterruptedException, GatewayRegistryException {
		m_regcall = new RegCallBckNtfy(m_cghosturi, sNCB);
		m_regcall.getZKHandle(zkop);
		zkop = m_regcall.getZkop();
	}

	/********************************************************************************************************************************
	 * 
	 * METHOD: public void updateServiceNode(String servicename, ServiceData
	 * sd);
	 * 
	 * Description: To configure the service data object (doesn't remove the
	 * older items, only adds the new ones)
	 * 
	 * 
	 * @param servicename
	 *            : Name of the service for which the service node data is to be
	 *            updated
	 * @param sd
	 *            : ServiceData object where the service node data is to be
	 *            added
	 *
	 **********************************************************************************************************************************/
	public void updateServiceNode(String servicename, ServiceData sd) {
		// The children watch is registered before the child list is read, so notifications for the
		// service path reach sNCB.
		try {
			m_regcall.registerCallbackChildren(servicename);
			if (m_isloggingenabled)
				m_logger.debug("Discovery: Register watches successful on the Service Path");
			service_nodes = zkop.getChildren(servicename);
			ServiceNode sn;
			for (String child : service_nodes) {
				String ephemeral = new StringBuilder(servicename).append("/").append(child).toString();
				String data = zkop.read(ephemeral);
				SiebelPropertySet propset = new SiebelPropertySet(data);
				sn = (ServiceNode) EncoderDecoder.psToJSON(propset, ServiceNode.class);
				
				String key_list = sn.getStructnodes();
				// This is a substring match on key_list. A filter of "K1" matches "K1,K2" and also
				// "K10". Nodes that do not match are neither added nor watched.
				if (filter_keys.equals("*") || key_list.contains(filter_keys)) {
					// Existing entries are updated in place and nothing is removed here; removal
					// happens in the notification callback.
					if (!sd.nodeExists(sn))
						sd.addNode(sn);
					else
						sd.updateNode(sn);
					m_regcall.registerCallbackNode(ephemeral);
					if (m_isloggingenabled)
						m_logger.debug("Discovery: Register watches successful on the Ephemeral Path");

				}

			}
		} catch (Exception e) {
			if (m_isloggingenabled) {
				m_logger.error("Discovery: Exception Occurred while registering notifications");
				m_logger.error(e.getMessage());
			}
		}
	}

	/********************************************************************************************************************************
	 * 
	 * METHOD: public void setWatch(String servicename) throws IOException;
	 * 
	 * Description: To set watch on a particular node in the registry
	 * 
	 * 
	 * @param servicename
	 *            : Path of the node where the watch is to be registered
	 *
	 **********************************************************************************************************************************/
	public void setWatch(String servicename) throws IOException {
		try {
			m_regcall.registerCallback(servicename);
			if (m_isloggingenabled)
				m_logger.debug("Discovery: Register Notification successfull after a callback");
		} catch (Exception e) {
			if (m_isloggingenabled) {
				m_logger.error("Discovery: Exception Occurred while registering notification after a callback");
				m_logger.error(e.getMessage());
			}
			// The original exception is replaced by a bare IOException, so the cause shows only in
			// the log.
			throw new IOException();
		}
	}

	/********************************************************************************************************************************
	 * 
	 * METHOD: public ServiceData getServiceData();
	 * 
	 * Description: To get the serviceData object
	 * 
	 * @return ServiceData object
	 *
	 **********************************************************************************************************************************/
	public ServiceData getServiceData() {
		return sd;
	}

}
