package com.garbeno.opcgw.utils.servicediscovery;

import com.garbeno.opcgw.utils.ConnectStringUtility;
import com.garbeno.opcgw.utils.ValidateCredentials;
import com.garbeno.opcgw.utils.common.exception.GatewayNotAvailableException;
import com.garbeno.opcgw.utils.common.exception.GatewayRegistryGenericException;
import com.garbeno.opcgw.utils.common.exception.InputValidationException;
import com.garbeno.opcgw.utils.common.exception.RegistryNotAvailableException;
import com.garbeno.opcgw.utils.common.logging.SRDLogging;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

public class ServiceDiscovery {

    private String m_cgConnStr;

    private String m_servicename;
    private boolean validation_flag = false;
    private final String final_path = "/siebel/v1.0/cloudgateway";
    private final String HTTPs = "https://";
    private final String HTTP = "http://";
    private String strReqType;

    private String m_filename = "";
    /**
     * Static, so all ServiceDiscovery objects with the same scheme and gateway connect string share
     * one ServiceDiscoveryInternal per service name.
     */
    private static HashMap<String, ServiceDiscoveryInternal> service_hm = new HashMap<String, ServiceDiscoveryInternal>();
    private boolean m_isloggingenabled = false;
    private org.apache.logging.log4j.Logger m_logger = null;

    /**
     * Keeps only the connect string, a full URL such as "https://host:port": there is no
     * validation or logging setup, strReqType is "" and m_filename stays "".
     */
    public ServiceDiscovery(boolean serverCall, String connStr) {
        m_cgConnStr = connStr;
        strReqType = "";
    }

    /**
     * Constructor would do validation of client credentials against the connect string, falling back to the
     * connect strings stored in the cgclientstore.dat file in the log directory path
     * 
     * @param _cgConnStr Registry server_name:port on which ConnectString listens
     * @param _realm  realm of the client credentials
     * @param _tenant  tenant of the client credentials
     * @param _cl_id  client id
     * @param _cl_sec  client secret
     * @param _username  gateway user name
     * @param _password  gateway password
     * @param _logDirectory  directory for the log file and cgclientstore.dat
     * @param _in_logger  logger to use, or null for the default file logger
     * @param _secure  true for HTTPS, false for HTTP
     * @throws IOException Throws this exception when validation fails with invalid credentials or wrong connectstring
     * 
     */
    public ServiceDiscovery(String _cgConnStr, String _realm, String _tenant, String _cl_id,
            String _cl_sec, String _username, String _password, String _logDirectory, org.apache.logging.log4j.Logger _in_logger,
            Boolean _secure)
            throws IOException {

        init(_cgConnStr, _realm, _tenant, _cl_id, _cl_sec, _username, _password, _logDirectory, _in_logger,
                _secure);

    }

    // Signature 2
    /**
     * Constructor would do validation of client credentials against the connect string, falling back to the
     * connect strings stored in the cgclientstore.dat file in the log directory path
     * 
     * @param _cgConnStr Registry server_name:port on which ConnectString listens
     * @param _realm  realm of the client credentials
     * @param _tenant  tenant of the client credentials
     * @param _cl_id  client id
     * @param _cl_sec  client secret
     * @param _username  gateway user name
     * @param _password  gateway password
     * @param _logDirectory  directory for the log file and cgclientstore.dat
     * @param _secure  true for HTTPS, false for HTTP
     * @throws IOException Throws this exception when validation fails with invalid credentials or wrong connectstring
     * 
     */
    public ServiceDiscovery(String _cgConnStr, String _realm, String _tenant, String _cl_id,
            String _cl_sec, String _username, String _password, String _logDirectory, Boolean _secure)
            throws IOException {

        this(_cgConnStr, _realm, _tenant, _cl_id, _cl_sec, _username, _password, _logDirectory,
                null, _secure);
    }

    // Signature 3 HTTPS
    /**
     * Constructor would do validation of client credentials against the connect string, falling back to the
     * connect strings stored in the cgclientstore.dat file in the log directory path
     * 
     * (HTTPS)
     * 
     * @param _cgConnStr Registry server_name:port on which ConnectString listens
     * @param _realm  realm of the client credentials
     * @param _tenant  tenant of the client credentials
     * @param _cl_id  client id
     * @param _cl_sec  client secret
     * @param _username  gateway user name
     * @param _password  gateway password
     * @param _logDirectory  directory for the log file and cgclientstore.dat
     * @throws IOException Throws this exception when validation fails with invalid credentials or wrong connectstring
     * 
     */
    public ServiceDiscovery(String _cgConnStr, String _realm, String _tenant, String _cl_id,
            String _cl_sec, String _username, String _password, String _logDirectory)
            throws IOException {
        this(_cgConnStr, _realm, _tenant, _cl_id, _cl_sec, _username, _password, _logDirectory,
                null, Boolean.valueOf(true));
    }

    // Signature 4
    /**
     * Constructor would do validation of client credentials against the connect string using Base64 encoded
     * user:password credentials
     * 
     * @param _cgConnStr Registry server_name:port on which ConnectString listens
     * @param _realm  realm of the client credentials
     * @param _tenant  tenant of the client credentials
     * @param _cl_id  client id
     * @param _cl_sec  client secret
     * @param _encodedcred  Base64 encoded user:password
     * @param _logDirectory  directory for the log file and cgclientstore.dat
     * @param _in_logger  logger to use, or null for the default file logger
     * @param _secure  true for HTTPS, false for HTTP
     * @throws IOException Throws this exception when validation fails with invalid credentials or wrong connectstring
     * 
     */
    public ServiceDiscovery(String _cgConnStr, String _realm, String _tenant, String _cl_id,
            String _cl_sec, String _encodedcred, String _logDirectory, org.apache.logging.log4j.Logger _in_logger, Boolean _secure)
            throws IOException {

        // Invalid Base64 throws IllegalArgumentException.
        byte[] credentialData = Base64.getDecoder().decode(_encodedcred);

        String strCreds = new String(credentialData, StandardCharsets.UTF_8);

        // The decoded text is split at its first ':', so the password may itself hold ':'; text
        // without ':' throws ArrayIndexOutOfBoundsException.
        String[] creds = strCreds.split(":", 2);
        String username = creds[0];
        String password = creds[1];

        init(_cgConnStr, _realm, _tenant, _cl_id, _cl_sec, username, password, _logDirectory, _in_logger, _secure);
    }

    // Signature 5
    /**
     * Constructor would do validation of client credentials against the connect string using Base64 encoded
     * user:password credentials
     * 
     * @param _cgConnStr Registry server_name:port on which ConnectString listens
     * @param _realm  realm of the client credentials
     * @param _tenant  tenant of the client credentials
     * @param _cl_id  client id
     * @param _cl_sec  client secret
     * @param _encodedcred  Base64 encoded user:password
     * @param _logDirectory  directory for the log file and cgclientstore.dat
     * @param _secure  true for HTTPS, false for HTTP
     * @throws IOException Throws this exception when validation fails with invalid credentials or wrong connectstring
     * 
     */
    public ServiceDiscovery(String _cgConnStr, String _realm, String _tenant, String _cl_id,
            String _cl_sec, String _encodedcred, String _logDirectory, Boolean _secure)
            throws IOException {
        this(_cgConnStr, _realm, _tenant, _cl_id, _cl_sec, _encodedcred, _logDirectory,
                (org.apache.logging.log4j.Logger) null, _secure);
    }

    // Signature 6 HTTPS
    /**
     * Constructor would do validation of client credentials against the connect string using Base64 encoded
     * user:password credentials
     * 
     * (HTTPS)
     * 
     * @param _cgConnStr Registry server_name:port on which ConnectString listens
     * @param _realm  realm of the client credentials
     * @param _tenant  tenant of the client credentials
     * @param _cl_id  client id
     * @param _cl_sec  client secret
     * @param _encodedcred  Base64 encoded user:password
     * @param _logDirectory  directory for the log file and cgclientstore.dat
     * @throws IOException Throws this exception when validation fails with invalid credentials or wrong connectstring
     * 
     */
    public ServiceDiscovery(String _cgConnStr, String _realm, String _tenant, String _cl_id,
            String _cl_sec, String _encodedcred, String _logDirectory)
            throws IOException {
        this(_cgConnStr, _realm, _tenant, _cl_id, _cl_sec, _encodedcred, _logDirectory,
                (org.apache.logging.log4j.Logger) null, Boolean.valueOf(true));
    }

    /**
     * Discovers the given service, keeping one ServiceDiscoveryInternal per gateway and service name
     * 
     * @param _servicename    name of the service
     * @param _filterkeys    key the discovered servers must list, or null for all servers
     * @throws GatewayRegistryGenericException on generic registry errors
     * @throws GatewayNotAvailableException    if the gateway is not available
     * @throws RegistryNotAvailableException   if registry not available
     * 
     * @throws InputValidationException        if any input parameter fails validation
     */
    public void discover(String _servicename, String _filterkeys)
            throws GatewayRegistryGenericException, GatewayNotAvailableException, RegistryNotAvailableException,
            InputValidationException {
        // Remembered so that getConnectString uses this service's internal instance.
        m_servicename = strReqType + m_cgConnStr + "/" + _servicename;
        ServiceDiscoveryInternal sdInt;
        // one ServiceDiscoveryInternal per gateway and service name
        if (!service_hm.containsKey(m_servicename)) {
            sdInt = new ServiceDiscoveryInternal(true, m_cgConnStr, m_filename, strReqType);
            service_hm.put(m_servicename, sdInt);
        } else
            sdInt = service_hm.get(m_servicename);

        sdInt.discover(_servicename, _filterkeys);
    }

    /**
     * Returns the connect string for the next use, taken from the service last passed to discover.
     * 
     * @param _servicename    name of the service
     * @return the connect string, or null before discover or when no server is registered
     */
    public String getConnectString(String _servicename) {
        // Looks up by the name last given to discover, not by _servicename.
        ServiceDiscoveryInternal sdInt = service_hm.get(m_servicename);
        return null == sdInt ? null : sdInt.getConnectString(_servicename);
    }

    /**
     * Sets up logging and picks the scheme, then validates against _cgConnStr and, on failure,
     * against each connect string from cgclientstore.dat. The first string that validates becomes
     * m_cgConnStr; IOException is thrown when none does.
     */
    private void init(String _cgConnStr, String _realm, String _tenant,
                      String _cl_id, String _cl_sec, String _cg_user, String _cg_pass, String _logDirectory,
                      org.apache.logging.log4j.Logger _in_logger, Boolean _secure)
            throws IOException {

        // A caller-supplied logger replaces the shared SRDLogging logger for all instances.
        if (null != _in_logger) {
            SRDLogging.getInstance().setLogger(_in_logger);
            // Logger initialized
            m_isloggingenabled = true;
        }

        else {
            // The default file logger is configured only once; later instances reuse whatever
            // logger is already set.
            if (null == SRDLogging.getInstance().getLogger()) {
                // configure log4j

                SRDLogging.getInstance().configureDefaultLogger(_logDirectory);
            }
            m_isloggingenabled = true;
        }
        m_logger = SRDLogging.getInstance().getLogger();

        if (m_isloggingenabled) {
            m_logger.info("Discovery: clientAuth for framework is : " + _secure + " .");
        }

        // _secure is unboxed here, so a null Boolean throws NullPointerException.
        if (_secure == true) {
            // HTTPS needs realm, tenant, client id and secret; HTTP accepts them as null.
            if ((_realm == null) || (_tenant == null) || (_cl_id == null)
                    || (_cl_sec == null)) {
                if (m_isloggingenabled) {
                    m_logger.error("Discovery: Parameters for HTTPS have null value.");
                }
                throw new IOException();

            }
        }

        // The client store lives beside the log file; m_filename is also passed to each new
        // ServiceDiscoveryInternal.
        m_filename = _logDirectory + File.separator + "cgclientstore.dat";
        // Read before validation because it is the fallback list; a null result means there is no
        // fallback.
        List<String> strCGConnStr = ConnectStringUtility.getConnectStringfromFile(m_filename);


        if (_secure == true) {
            strReqType = HTTPs;
        } else {
            strReqType = HTTP;
        }
        if (m_isloggingenabled) {
            m_logger.info("Discovery: ReqType for framework is : " + strReqType + " .");
        }

        validation_flag = ValidateCredentials.doValidation(_realm, _tenant, _cl_id, _cl_sec,
                _cg_user, _cg_pass,
                strReqType + _cgConnStr + final_path + "/bootstrapCG", _secure);

        if (validation_flag) {
            // On failure m_cgConnStr keeps its earlier value unless a stored string validates.
            m_cgConnStr = _cgConnStr;
            if (m_isloggingenabled) {
                m_logger.info("Discovery: Authentication to framework successfully done");
            }

        }
        // With nothing to fall back on, fail at once.
        if (validation_flag == false && strCGConnStr == null) {

            if (m_isloggingenabled) {
                m_logger.error("Discovery: Authentication to the framework failed. Try re-initalisation with valid parameters");
            }
            throw new IOException();
        }

        if (validation_flag == false) {
            if (m_isloggingenabled) {
                m_logger.error("Discovery: Authentication to the framework failed. Retrying again");
            }
            // An exception from any stored-string validation ends the retries and becomes an
            // IOException; the remaining strings are not tried.
            try {
                // retry with the connect strings stored in the file
                for (String cgConnStr : strCGConnStr) {

                    validation_flag = ValidateCredentials.doValidation(_realm, _tenant, _cl_id, _cl_sec,
                            _cg_user, _cg_pass,
                            strReqType + cgConnStr + final_path + "/bootstrapCG", _secure);
                    if (validation_flag) {
                        if (m_isloggingenabled) {
                            m_logger.info("Discovery: Authentication to framework successfully done");

                        }
                        // The first stored string that validates wins.
                        m_cgConnStr = cgConnStr;
                        break;
                    }

                }

            } catch (Exception e) {
                if (m_isloggingenabled) {
                    m_logger.error("Discovery: Authentication to the framework failed");
                    m_logger.error("Discovery: Exception Occurred:: " + e.getMessage());
                }
                throw new IOException();
            }
        }
        // Reached when every stored string failed or the list was empty.
        if (validation_flag == false) {
            if (m_isloggingenabled) {
                m_logger.error("Discovery: Authentication to the framework failed");
            }
            throw new IOException();
        }

    }

}
