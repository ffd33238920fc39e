package com.garbeno.opcgw.utils;

import com.garbeno.opcgw.utils.common.exception.GatewayNotAvailableException;
import com.garbeno.opcgw.utils.common.exception.GatewayRegistryException;
import com.garbeno.opcgw.utils.common.exception.GatewayRegistryGenericException;
import com.garbeno.opcgw.utils.common.exception.RegistryNotAvailableException;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.logging.LoggingFeature;

/*
 * Provides interface to Register Callbacks for event notifications
 * on creation or modification or deletion of a Node or children under a node
 * creation or deletion of Node or children
 */
public class RegCallBckNtfy {
    
    private ConfigNotify m_NotifyObj; // Watcher class Object to handle call backs
    private ZooKeeper m_ZKHandle; // ZooKeeper Handle to entire Client-Server connection
    private Boolean m_ConnectStatus = Boolean.FALSE; // Connection status - true when connected otherwise false
    private String m_ZKServer; // Connect String of the ZooKeeper Cluster
    //These values are used to authenticate connection to ZooKeeper.
    private String m_UserName;
    private String m_UserPassword;
    private CountDownLatch m_ConnectedSignal = new CountDownLatch(1);
    // Maps to maintain list of Node path to register / un-register for call backs
    private HashMap<String, Integer> regCallbackList = new HashMap<>();
    private HashMap<String, Integer> regCallbackNodeList = new HashMap<>();
    private HashMap<String, Integer> regCallbackChildrenList = new HashMap<>();
    // Map to maintain root paths Nodes of all Callback Trees; the event thread walks it while
    // registerCallbackTree adds to it
    private ConcurrentHashMap<String, Integer> regCallbackTreeList = new ConcurrentHashMap<>();
    private final String SSL_VERSION = "TLSv1.2"; 
    private static final String HTTP = "http://"; 
    private static final String HTTPS = "https://";
    private static final String CGREGINFO = "/deployments/cg-cluster/cgregistoryconnectstring";
    
    
    public static final String AUTH_HEADER = "Authorization";
    public static final String BASIC_AUTH_VAL_PREFIX = "Basic";  
    
    private ZKConfigOperations zkop;

    /*
     * Function Process Notify event occurred on ZK Server and pass the same to registered watcher
     */
    Watcher myWatcher = new Watcher() {
        public void process(WatchedEvent we) {
            // This default is kept only for None events, and those are never forwarded below.
            ConfigNotify.ConfigEvent evt = ConfigNotify.ConfigEvent.EVENT_CHANGE_CHILDREN;
            switch (we.getType()) {
                case None: // Spurious Event
                    break;
                case NodeCreated: 
                    //Shouldn't get this Event for registered Nodes to watch.
                    evt = ConfigNotify.ConfigEvent.EVENT_SPURIOUS; 
                    break;
                case NodeChildrenChanged:
                    evt = ConfigNotify.ConfigEvent.EVENT_CHANGE_CHILDREN;                    
                    // Need to re-register the watcher to get further watched events.
                    try {
                        String tmpPath = we.getPath();
                        // Sets the child watch again; if this fails, the node is treated as lost
                        // and is dropped from every registration list.
                        m_ZKHandle.getChildren(tmpPath, myWatcher, null);
                        // Only the first tree root that holds the changed path is used, because of
                        // the break below.
                        Iterator it = regCallbackTreeList.entrySet().iterator();
                        while (it.hasNext()) {
                            HashMap.Entry pair = (HashMap.Entry) it.next();                            
                            // Walk each registered Hierarchy to see new node registration is required
                            String treeRoot = (String) pair.getKey();
                            if (tmpPath.equals(treeRoot) || tmpPath.startsWith(treeRoot.endsWith("/") ? treeRoot : treeRoot + "/")) {
                                try {
                                    // registerCallback returns early for paths it already holds,
                                    // so only newly added children get new data and child watches.
                                    List<String> children = m_ZKHandle.getChildren(tmpPath, myWatcher);
                                    for (String child : children) {
                                        try {
                                            // A child that is missing or cannot be watched is
                                            // skipped, so one bad child does not block the others.
                                            registerCallback((tmpPath.endsWith("/") ? tmpPath : tmpPath + "/") + child);
                                        } catch (ConfigNodeNotExists ex) {
                                            continue;
                                        } catch (IOException ex) {
                                            continue;
                                        }
                                    }
                                } catch (KeeperException ex) {
                                    // Children could not be read; the event is still reported as a children change
                                } catch (InterruptedException ex) {
                                    // Children could not be read; the event is still reported as a children change
                                }
                                break;
                            }
                        }
                    } catch (KeeperException ex) {
                        // The node can no longer be watched, so listeners are told to reset and
                        // the path is dropped so that it can be registered again later.
                        evt = ConfigNotify.ConfigEvent.EVENT_RESET;
                        removeFromList(we.getPath());
                    } catch (InterruptedException ex) {
                        evt = ConfigNotify.ConfigEvent.EVENT_RESET;
                        removeFromList(we.getPath());
                    }
                    break;
                case NodeDataChanged:
                    evt = ConfigNotify.ConfigEvent.EVENT_CHANGE_DATA;
                    // Need to re-register the watcher to get further watched events.
                    try {
                        // If the data watch cannot be set again, listeners get a reset, but the
                        // path stays in the lists.
                        m_ZKHandle.getData(we.getPath(), myWatcher, null);
                    } catch (KeeperException ex) {
                        evt = ConfigNotify.ConfigEvent.EVENT_RESET;
                    } catch (InterruptedException ex) {
                        evt = ConfigNotify.ConfigEvent.EVENT_RESET;
                    }
                    break;
                case NodeDeleted:
                    evt = ConfigNotify.ConfigEvent.EVENT_DELETE;
                    // Dropping the path lets a later registerCallback on a node created again at
                    // the same path set fresh watches instead of returning early.
                    removeFromList(we.getPath());
                    break;
                default: // Default Spurious Event
                    evt = ConfigNotify.ConfigEvent.EVENT_SPURIOUS;
                    break;
            }
            // None events report connection state, not node changes, so they are not forwarded.
            if (we.getType() != Event.EventType.None){
                m_NotifyObj.process(we.getPath(), evt); // Process event and Notify watcher
            }
        }
    };
    
    /*
     * Constructor for RegCallBckNtfy
     * It will read connect info and connect to configuration registry (Apache ZooKeeper)
     * param cgUrl String - URL for Cloud Gateway service
     * param notifyObj ConfigNotify - Object reference to notifier class
     * throws java.io.IOException
     * throws java.lang.InterruptedException
     */
    public RegCallBckNtfy(String cgUrl, ConfigNotify notifyObj) throws IOException, InterruptedException {
        if (cgUrl == null || cgUrl.isEmpty()) {  
            throw new IOException();
        }
        RegistryConnectInfo cgRegistryConnectString = this.ReadRegistryInfo(cgUrl);
        
        if (cgRegistryConnectString == null || cgRegistryConnectString.isEmpty()) {
            throw new IOException();            
        }
        // Any failure to connect, including no connection within 180 seconds, ends construction
        // with IOException.
        if (false == this.connect(cgRegistryConnectString.getConnectString(), cgRegistryConnectString.getUserName(), cgRegistryConnectString.getUserPassword())) {
            throw new IOException();            
        }
         // connect to Apache ZooKeeper and then only extract the handler
        // get the received notification class object.
        this.m_NotifyObj = notifyObj; 
        // set the status to disconnect.
        m_ConnectStatus = false;
    }


 /*
    * To extract Zookeeper Cluster connect information using Get method call
    * to CloudGatewayService, in order to connect to Apache ZooKeeper.
    * param - endPoint String - End Point URI from where to read the CGRegConnectString file.
    * return RegistryConnectInfo
    * throws java.io.IOException
    */
    public RegistryConnectInfo ReadRegistryInfo(String endPoint) throws IOException, InterruptedException {
        String jsonString = null;
        Response response = null;
        RegistryConnectInfo reginfo = new RegistryConnectInfo();
        // url validation.
        String url = null;
        if (endPoint == null || endPoint.isEmpty()) {
            throw new IOException();
        }
        // Build URI to get registry connect info
        StringBuffer urlBuf = new StringBuffer(endPoint);
        urlBuf.append(CGREGINFO);
        url = urlBuf.toString(); // Now URL ready to connect Cloud Gateway service.
        response = cgGet(url); // do a Get call.
        // Any status other than 200, including other 2xx codes, is treated as a failure.
        if (response.getStatus() != 200) {
            throw new IOException();
        }

        jsonString = response.readEntity(String.class);
        try {
            // All three keys must be present; a missing key raises JSONException, which becomes
            // IOException.
            JSONObject json = new JSONObject(jsonString);
            reginfo.setConnectString(json.getString("connectString"));
            reginfo.setUserName(json.getString("userName"));
            reginfo.setUserPassword(json.getString("userPassword"));
        } catch (JSONException ex) {
            throw new IOException();
        }
        return reginfo;
    }
    
    private Response cgGet(String uri) throws IOException {
        Client jerseyClient = null;
        WebTarget webResource = null;
        Invocation.Builder builder = null;
        // Get SSL Context:-
        SSLContext ctx = null;
        KeyStore keyStore = null;
        KeyManagerFactory kmf;
        TrustManagerFactory tmf;        
        String keyLocation = null;
        String keyPass = null;
        if (uri.contains(HTTPS)) {
            keyLocation = System.getProperty("javax.net.ssl.keyStore");
            keyPass = System.getProperty("javax.net.ssl.keyStorePassword");
            // For HTTPS, both the key store path and the key store password must be set as system
            // properties.
            if (keyLocation == null || keyLocation.isEmpty() || keyPass == null || keyPass.isEmpty()) {
                throw new IOException();                
            }
            try {
                keyStore = KeyStore.getInstance("JKS");
                keyStore.load(new FileInputStream(keyLocation), keyPass.toCharArray());
                
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                
                kmf.init(keyStore, keyPass.toCharArray());
                // The same JKS store provides the client key and also the trusted certificates.
                tmf.init(keyStore);
                
                ctx = SSLContext.getInstance(SSL_VERSION);
                ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                
            } catch (NoSuchAlgorithmException | CertificateException | IOException | UnrecoverableKeyException | KeyManagementException | KeyStoreException ex) {
                throw new IOException();
            }
            
            if (ctx != null) {
                jerseyClient = ClientBuilder.newBuilder().sslContext(ctx).build();
            }
        } else {
            jerseyClient = ClientBuilder.newClient(new ClientConfig().register(LoggingFeature.class));            
        }   
        
        webResource = jerseyClient.target(uri);
        // Create Builder and add Headers
        builder = webResource.request(MediaType.APPLICATION_JSON);
        // do a Get call.
        return builder.get();
    }
    
     /*
     * Register watcher on a Node to get Notified of Node Creation, Deletion and Data Change
     * param nodePath String - Node path
     * throws com.garbeno.opcgw.utils.ConfigNodeNotExists
     * throws java.io.IOException
     */
    public void registerCallback(String nodePath) throws ConfigNodeNotExists, IOException {
        if (m_ZKHandle == null) {
            throw new IOException();
        }

        // Registering is idempotent: a path already in the list is not watched twice.
        if (regCallbackList.containsKey(nodePath)) {
            return;
        }

        try {
            // The data watch and the child watch are both set before the path is recorded, so a
            // failure leaves the path unregistered.
            m_ZKHandle.getData(nodePath, myWatcher, null);          
            m_ZKHandle.getChildren(nodePath, myWatcher);
            synchronized (this) {
                regCallbackList.put(nodePath, 1);
            }
        } catch (KeeperException ex) {
            // Only NONODE maps to ConfigNodeNotExists; every other server error becomes
            // IOException.
            if (ex.code() == KeeperException.Code.NONODE) {
                throw new ConfigNodeNotExists();
            } else {
                throw new IOException();
            }
        } catch (InterruptedException ex) {
            throw new IOException();
        }
    }
    public void registerCallbackNode(String nodePath) throws ConfigNodeNotExists, IOException {
        if (m_ZKHandle == null) {
            throw new IOException();
        }

        // This registers only a data watch; paths are tracked apart from registerCallback, so one
        // path can appear in both lists.
        if (regCallbackNodeList.containsKey(nodePath)) {
            return;
        }

        try {
            m_ZKHandle.getData(nodePath, myWatcher, null);          
            synchronized (this) {
                regCallbackNodeList.put(nodePath, 1);
            }
        } catch (KeeperException ex) {
            if (ex.code() == KeeperException.Code.NONODE) {
                throw new ConfigNodeNotExists();
            } else {
                throw new IOException();
            }
        } catch (InterruptedException ex) {
            throw new IOException();
        }
    }

     /*
     * Register watcher on a Node to get Notified of Node Creation, Deletion and Children Change
     * param nodePath String - Node path
     * throws com.garbeno.opcgw.utils.ConfigNodeNotExists
     * throws java.io.IOException
     */
    public void registerCallbackChildren(String nodePath) throws ConfigNodeNotExists, IOException {

        if (m_ZKHandle == null) {
            throw new IOException();
        }

        if (regCallbackChildrenList.containsKey(nodePath)) {
            return;
        }

        try {
            m_ZKHandle.getChildren(nodePath, myWatcher);
            synchronized (this) {
                regCallbackChildrenList.put(nodePath, 1);
            }
        } catch (KeeperException ex) {
            if (ex.code() == KeeperException.Code.NONODE) {
                throw new ConfigNodeNotExists();
            } else {
                throw new IOException();
            }
        } catch (InterruptedException ex) {
            throw new IOException();
        }
    }

    /*
     * Register watcher for a Node Path and descendants to get Notified of Tree
     * Changes Note : Implementation is limited to notification of changes on
     * existing Nodes and newly added child nodes param nodePath String - Root
     * Node path for Tree throws com.garbeno.opcgw.utils.ConfigNodeNotExists
     * throws java.io.IOException
     */
    public void registerCallbackTree(String nodePath) throws ConfigNodeNotExists, IOException {

        if (m_ZKHandle == null) {
            throw new IOException();
        }
        // A null nodePath is not checked here and fails with NullPointerException.
        if (nodePath.isEmpty()) {
            throw new IOException();
        }
        Iterator it = regCallbackTreeList.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry pair = (HashMap.Entry) it.next();
            // Verify if the new node being registered is within 
            // existing Hierarchy: the root itself or a path below it
            String treeRoot = (String) pair.getKey();
            if (nodePath.equals(treeRoot) || nodePath.startsWith(treeRoot.endsWith("/") ? treeRoot : treeRoot + "/")) {
                return;
            }
        }
        // The root is recorded before the walk, so children-changed events under it during the
        // walk already re-register new children.
        synchronized (this) {
            // Added this node to Tree root path list
            regCallbackTreeList.put(nodePath, 1);
        }
        Queue tree = new LinkedList();
        //Iterate over tree and add watch to each descendant
        getChildTree(nodePath, tree);
        Iterator<String> iterator = tree.iterator();
        while (iterator.hasNext()) {
            // Each descendant, root included, gets data and child watches and is tracked in
            // regCallbackList; the tree list holds only the root.
            registerCallback(iterator.next());
        }
    }

    /*
     * Connect to Apache ZooKeeper and creates the valid handle for further
     * operations
     * param connectionString String - Server connection string in the format host1:port1,host2:port2,host3:port3
     * return ZooKeeper Connect Status
     * throws java.io.IOException
     * throws java.lang.InterruptedException
     */
    public boolean connect(String connectionString, String userName, String userPassword) throws IOException, InterruptedException {
        // Once a handle exists, this returns the current status and does not reconnect or change
        // credentials.
        if (m_ZKHandle == null) {
            if (connectionString == null || connectionString.isEmpty() || userName == null || userName.isEmpty() 
                    || userPassword == null || userPassword.isEmpty()) {
                throw new IOException();
            }
            m_ZKServer = connectionString;
            m_UserName = userName;
            m_UserPassword = userPassword;
            m_ConnectedSignal = new CountDownLatch(1);
            // The session timeout requested is 3,000,000 ms, which is 50 minutes.
            m_ZKHandle = new ZooKeeper(m_ZKServer, 3000000, new ConnectionWatcher(m_ConnectedSignal, this));
            m_ConnectedSignal.await(180, TimeUnit.SECONDS);
            // m_ConnectStatus changes only through setStatus; it must be true once the bounded
            // wait ends.
            if (!m_ConnectStatus) {
                // Connection not received in 180 seconds: the handle is closed and cleared.
                close();
                throw new IOException();
            }
            String authString = String.format("%s:%s", userName, userPassword);
            String scheme = new String("digest");            
            // Digest credentials are added as "user:password" only after the session is connected.
            m_ZKHandle.addAuthInfo(scheme, authString.getBytes());
        }
        return m_ConnectStatus;
    }

     /*
     * To Connect / ReConnect to Apache ZooKeeper and creates the valid handle for further operations
     * return ZooKeeper Connect Status
     * throws java.io.IOException
     * throws java.lang.InterruptedException
     */
    public boolean reConnect() throws IOException, InterruptedException {
        // A new handle is made only after close() has cleared the old one, and it uses the
        // credentials kept by connect().
        if (m_ZKHandle == null) {
            if (m_ZKServer == null || m_ZKServer.isEmpty() || m_UserName == null || m_UserName.isEmpty() 
                     || m_UserPassword == null || m_UserPassword.isEmpty()) {
                throw new IOException();
            }
            m_ConnectedSignal = new CountDownLatch(1);
            m_ZKHandle = new ZooKeeper(m_ZKServer, 3000000, new ConnectionWatcher(m_ConnectedSignal, this));
            m_ConnectedSignal.await(180, TimeUnit.SECONDS);
            // Without a connected status, no credentials are added, the handle is closed and
            // cleared, and false is returned.
            if (m_ConnectStatus) {
                String authString = String.format("%s:%s", m_UserName, m_UserPassword);
                String scheme = new String("digest");            
                m_ZKHandle.addAuthInfo(scheme, authString.getBytes());                
            } else {
                close();
            }
        }
        return m_ConnectStatus;
    }

    /*
     * Close the connection and exhausts all resources
     */
    public void close() {
        try {
            if (m_ZKHandle != null) {
                m_ZKHandle.close();
            }
            // The handle is cleared in every case, even when close is interrupted, so that
            // reConnect() can build a new one.
            m_ZKHandle = null;
        } catch (InterruptedException ex) {
        } finally {
            m_ZKHandle = null;
        }
    }

    /*
     * Return Server USed for Connection
     * return String
     */
    public String getServer() {
        return m_ZKServer;
    }

    /*
     * Reset all registered watch callbacks - typically used when disconnected from
     * Zookeeper Server
     */
    public void ResetAll() {
        synchronized (this) {
            regCallbackList.clear();
            regCallbackNodeList.clear();
            regCallbackChildrenList.clear();
            regCallbackTreeList.clear();
        }
        // Listeners get one EVENT_RESET_ALL with the path "All", and only after every list has
        // been cleared.
        m_NotifyObj.process("All", ConfigNotify.ConfigEvent.EVENT_RESET_ALL); // inform all registered watchers
    }

    /*
     * Re-register all registered watch callbacks - typically used when
     * disconnected from Zookeeper Server and reconnected later
     * throws com.garbeno.opcgw.utils.ConfigNodeNotExists
     * throws java.io.IOException
     */
    public synchronized void reRegisterCallback() throws ConfigNodeNotExists, IOException {
        Iterator it;
        if (m_ZKHandle == null) {
            throw new IOException();
        }
        // Tree roots need no pass of their own: their descendants, root included, are already in
        // regCallbackList.
        it = regCallbackList.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry pair = (HashMap.Entry) it.next();

            String path = (String) pair.getKey();

            try {
                m_ZKHandle.getData(path, myWatcher, null);
                m_ZKHandle.getChildren(path, myWatcher);
            } catch (KeeperException ex) {
                if (ex.code() == KeeperException.Code.NONODE) {
                    // The first missing node stops the pass, and the remaining paths are not
                    // re-watched.
                    throw new ConfigNodeNotExists();
                } else {
                    throw new IOException();
                }
            } catch (InterruptedException ex) {
                throw new IOException();
            }
        }

        it = regCallbackNodeList.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry pair = (HashMap.Entry) it.next();

            String path = (String) pair.getKey();

            try {
                m_ZKHandle.getData(path, myWatcher, null);
            } catch (KeeperException ex) {
                if (ex.code() == KeeperException.Code.NONODE) {
                    throw new ConfigNodeNotExists();
                } else {
                    throw new IOException();
                }
            } catch (InterruptedException ex) {
                throw new IOException();
            }
        }
        it = regCallbackChildrenList.entrySet().iterator();
        while (it.hasNext()) {
            HashMap.Entry pair = (HashMap.Entry) it.next();

            String path = (String) pair.getKey();

            try {
                m_ZKHandle.getChildren(path, myWatcher);
            } catch (KeeperException ex) {
                if (ex.code() == KeeperException.Code.NONODE) {
                    throw new ConfigNodeNotExists();
                } else {
                    throw new IOException();
                }
            } catch (InterruptedException ex) {
                throw new IOException();
            }
        }
    }

    private void getChildTree(String nodePath, Queue tree) throws ConfigNodeNotExists, IOException {
        if (m_ZKHandle == null) {
            throw new IOException();
        }
        if (nodePath.isEmpty()) {
            throw new IOException();
        }
        // This is a breadth-first walk that sets a child watch on every node it visits.
        Queue<String> tmpQue = new LinkedList<>();

        tmpQue.add(nodePath);

        while (!tmpQue.isEmpty()) {
            String tmpNode = tmpQue.remove();
            //Add the Node found to tree and a watch added to it.
            tree.add(tmpNode);
            try {
                for (String child : m_ZKHandle.getChildren(tmpNode, myWatcher)) {
                    tmpQue.add((tmpNode.endsWith("/") ? tmpNode : tmpNode + "/") + child);
                }
            } catch (KeeperException ex) {
                // A node whose children cannot be read is still kept in the tree but is not
                // expanded.
                continue;
            } catch (InterruptedException ex) {
                continue;
            }
        }
    }

    public void removeFromList(String path) {
        synchronized (this) {
            regCallbackList.remove(path);
            regCallbackNodeList.remove(path);
            regCallbackChildrenList.remove(path);
            // A path is removed from all four lists, whichever of them it was registered in.
            regCallbackTreeList.remove(path);
        }
    }

    public void setStatus(Boolean status) {
        m_ConnectStatus = status;
    }
    
    /**
     * To connect to registry (Apache ZooKeeper)
     */
     public void getZKHandle(ZKConfigOperations zkhandle) throws GatewayRegistryException {
        // A null server means connect() was never called with valid input; an empty server is
        // reported as a separate error.
        if(null == m_ZKServer){
            throw new GatewayNotAvailableException();
        } else if (m_ZKServer.isEmpty()){
            throw new RegistryNotAvailableException();
        }

        try {
            // This opens a separate ZKConfigOperations connection with the same credentials; it
            // does not share this object's handle.
            zkop = new ZKConfigOperations(m_ZKServer,m_UserName, m_UserPassword);
        } catch (IOException | InterruptedException ex) {
            throw new GatewayRegistryGenericException();
        }

    }

    public ZKConfigOperations getZkop() {
        return zkop;
    }

    public void setZkop(ZKConfigOperations zkop) {
        this.zkop = zkop;
    }
     
}
