/*
 * Manages configuration nodes in ZooKeeper through the connection held by ConnectionManager. The
 * constructor fetches the connect string and credentials from CloudGatewayRegistry and connects
 * before any operation runs. Each operation then calls con.getConnection() and turns ZooKeeper
 * failures into the config exceptions: a missing node becomes ConfigNodeNotExists, and
 * interruption becomes IOException. delete and readTree recurse through getChildren and read to
 * cover a whole subtree.
 */
package com.garbeno.opcgw.utils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.ACL;
import org.apache.zookeeper.data.Stat;

public class RegistryConfigOperations implements ConfigOperation{
    
   
    /**
     * Set by the field initializer, so it exists before the constructor body calls connect on it.
     */
    ConnectionManager con = ConnectionManager.getInstance();
    

    public RegistryConfigOperations() throws IOException, InterruptedException {

       CloudGatewayRegistry cgReg = new CloudGatewayRegistry();
       RegistryConnectInfo cgRegistryConnectString = cgReg.getCGRegistryConnectString();
       // Only the connect string is checked for empty; the user name and password are passed to
       // connect without checks.
       if (cgRegistryConnectString == null) throw new IOException(); 
       String zkServerAddr = cgRegistryConnectString.getConnectString();
       String zkUsrName =cgRegistryConnectString.getUserName();
       String zkUsrPass =cgRegistryConnectString.getUserPassword();
       if (zkServerAddr == null || zkServerAddr.isEmpty()) throw new IOException();
       con.connect(zkServerAddr, zkUsrName, zkUsrPass);
    }

    @Override
    public void create(String nodePath, String nodeValue) throws IOException, ConfigException, ConfigNodeExists {
        create(nodePath, nodeValue, CreateMode.PERSISTENT);
    }

    @Override
    public void createEphemeral(String nodePath, String nodeValue) throws IOException, ConfigException, ConfigNodeExists {
        // Removed by ZooKeeper when this connection's session ends.
        create(nodePath, nodeValue, CreateMode.EPHEMERAL);
    }

    private void create(String nodePath, String nodeValue, CreateMode mode) throws IOException, ConfigNodeExists {
        try {
            // AUTH_IDS with Perms.ALL gives full rights to the identities that authenticated this
            // connection, and to no one else.
            List<ACL> acl = Collections.singletonList(new ACL(ZooDefs.Perms.ALL, ZooDefs.Ids.AUTH_IDS ) );
            // The value is encoded with the platform default charset, and read decodes with the
            // same default, so the text round-trips on one platform.
            con.getConnection().create(nodePath, nodeValue.getBytes(), acl, mode);
        } catch (KeeperException ex) {
            // NODEEXISTS is the only error code given its own exception; every other
            // KeeperException becomes a plain IOException.
            if (ex.code() == KeeperException.Code.NODEEXISTS){
                throw new ConfigNodeExists();
            } else {
                throw new IOException();
            }
        } catch (InterruptedException ex) {
            throw new IOException();
        }

    }
    
    @Override
    public String read(String nodePath) throws IOException, ConfigException, ConfigNodeNotExists {
        byte[] nodevalue;
         try {
             // false sets no watch, and the null Stat means the node's metadata is not returned.
             nodevalue = con.getConnection().getData(nodePath, false, null);
         } catch (KeeperException ex) {
             if (ex.code() == KeeperException.Code.NONODE){
                 throw new ConfigNodeNotExists();
             } else {
                 throw new IOException();
             }
         } catch (InterruptedException ex) {
             throw new IOException();
         }

         return new String(nodevalue);
    }

    @Override
    public void update(String nodePath, String nodeValue) throws IOException, ConfigException, ConfigNodeNotExists {
       try{
           // Version -1 tells ZooKeeper to skip the version check, so the write replaces the data
           // whatever its current version.
           con.getConnection().setData(nodePath, nodeValue.getBytes(), -1);
        }  catch (KeeperException ex) {
            if (ex.code() == KeeperException.Code.NONODE){
                throw new ConfigNodeNotExists();
            } else if (ex.code() == KeeperException.Code.BADVERSION){
                throw new ConfigBadVersion();
            } else{
                throw new IOException();
            }
        } catch (InterruptedException ex) {
            throw new IOException();
        }

    }

    @Override
    public void delete(String nodePath) throws IOException, ConfigException, ConfigNodeNotExists, ConfigBadVersion, ConfigNotEmpty {
        List<String> children;
        try {
            // Children are deleted depth-first before the parent, because ZooKeeper rejects
            // deleting a node that has children. For /a with child b, delete("/a/b") runs first,
            // then /a itself is removed. A missing nodePath fails here in getChildren as
            // ConfigNodeNotExists.
            children = getChildren(nodePath);
            if(children != null ){
                for (String s : children) {
                    delete(nodePath + "/" + s);
                }
            }
            con.getConnection().delete(nodePath, -1);
        }
        catch (KeeperException ex) {
            if (ex.code() == KeeperException.Code.NONODE) {
                throw new ConfigNodeNotExists();
            } else if (ex.code() == KeeperException.Code.BADVERSION) {
                throw new ConfigBadVersion();
            } else if(ex.code() == KeeperException.Code.NOTEMPTY){
                throw new ConfigNotEmpty();
            } else {
                throw new IOException();
            }
        } catch (InterruptedException ex) {
            throw new IOException();
        }
    }

    /*
    * Returns all childrens of a particular node
    * param - node path Zookeeper node
    * throws - com.garbeno.opcgw.utils.ConfigNodeNotExists
    * throws - com.garbeno.opcgw.utils.ConfigException
    * throws - java.io.IOException
    * return - List of children
     */
    @Override
    public List<String> getChildren(String nodePath) throws IOException, ConfigException, ConfigNodeNotExists {
        List<String> children = null;
        try {
            // Unlike the other operations, KeeperException codes other than NONODE become
            // ConfigException here, not IOException.
            children = con.getConnection().getChildren(nodePath, false);
        } catch (KeeperException ex ) {
            if(ex.code() == KeeperException.Code.NONODE){
                throw new ConfigNodeNotExists();
            }
            else {
                throw new ConfigException();
            }
        } catch (InterruptedException ex) {
            throw new IOException();
        }
        return children;
    }

    /*
    * Returns Node exists or not.
    * param - node path Zookeeper node
    * throws - com.garbeno.opcgw.utils.ConfigNodeNotExists
    * throws - com.garbeno.opcgw.utils.ConfigException
    * throws - java.io.IOException
    * return - true or false
     */
    @Override
    public Boolean exists(String nodePath) throws IOException, ConfigException, ConfigNodeNotExists {
        Stat nodeStat = null;
        try {
            // Passing true leaves the connection's default watcher on this path. Any
            // KeeperException becomes ConfigException, and a null Stat means the node is absent.
            nodeStat = con.getConnection().exists(nodePath, true);
        } catch (KeeperException ke) {
            throw new ConfigException();
        } catch (InterruptedException ex) {
            throw new IOException();
        }
       if (nodeStat == null){
           return false;
       }
       return true;
    }
    /*
    * Returns all nodevalues Recursively a particular node.
    * param - node path Zookeeper node
    * throws - com.garbeno.opcgw.utils.ConfigNodeNotExists
    * throws - com.garbeno.opcgw.utils.ConfigException
    * throws - java.io.IOException
    * return - Properties holding the node value and the subtrees of its children
    */
    public Properties readTree(String nodePath) throws IOException, ConfigException, ConfigNodeNotExists {
        Properties tree = new Properties();
        if (nodePath.isEmpty()){
            throw new IOException();
        }
        // The node's own full path maps to its value, and each child's short name maps to a nested
        // Properties built by the recursive call. For /a = "x" with child b = "y", the result is
        // {"/a": "x", "b": {"/a/b": "y"}}.
        tree.put(nodePath, read(nodePath));
        List<String> children = getChildren(nodePath);
        for (String child : children) {
                tree.put(child, readTree(nodePath + "/" + child));
        }
        return tree;
    }

}
