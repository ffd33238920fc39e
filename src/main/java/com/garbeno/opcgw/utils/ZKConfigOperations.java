/*
 * Implements ConfigOperation on a ZooKeeper session held by the instance that
 * ConnectionManager.getInstance() returns. Each constructor connects that instance, either with
 * connect details looked up from CloudGatewayRegistry or with the ones passed in, and every
 * operation then fetches the ZooKeeper handle from it. Node data is stored as bytes in the
 * platform default charset. ZooKeeper error codes are translated into the Config exceptions, and
 * other errors and interruptions are reported as IOException.
 */
package com.garbeno.opcgw.utils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.data.ACL;
import org.apache.zookeeper.data.Stat;

public class ZKConfigOperations implements ConfigOperation {
    /**
     * Operations use whatever connection this manager holds at the time of each call.
     */
    ConnectionManager con;

    public ZKConfigOperations() throws IOException, InterruptedException {
        con = ConnectionManager.getInstance();

        CloudGatewayRegistry cgr = new CloudGatewayRegistry();
        String connectString = null;
        String userName = null;
        String userPassword = null;
        RegistryConnectInfo rci = cgr.getCGRegistryConnectString();

        // A missing lookup result or an empty connect string throws IOException before any
        // connection attempt. A null user name or password is passed on unchecked.
        if (rci != null) {
            connectString = rci.getConnectString();
            userName = rci.getUserName();
            userPassword = rci.getUserPassword();

            if ((connectString == null) || connectString.isEmpty()) {
                throw new IOException();
            }
        } else {
            throw new IOException();
        }

        con.connect(connectString, userName, userPassword);
    }

    public ZKConfigOperations(String connectString, String userName, String userPassword) throws IOException, InterruptedException {
        con = ConnectionManager.getInstance();

        con.connect(connectString, userName, userPassword);
    }

    @Override
    public void create(String path, String data) throws IOException, ConfigException, ConfigNodeExists {

        try {

            List<ACL> acls;
            // AUTH_IDS grants all permissions to the identities authenticated on the creating
            // session. ZooKeeper rejects the create with INVALIDACL when the session has no such
            // identity, and that is reported here as IOException.
            acls = Collections.singletonList(new ACL(ZooDefs.Perms.ALL, ZooDefs.Ids.AUTH_IDS));
            con.getConnection().create(path, data.getBytes(), acls, CreateMode.PERSISTENT);

        } catch (KeeperException e) {
            if (e.code() == KeeperException.Code.NODEEXISTS) {
                throw new ConfigNodeExists();
            } else {
                throw new IOException();
            }
        } catch (InterruptedException e) {

            throw new IOException();
        }


    }

    @Override
    public String read(String path) throws IOException, ConfigException, ConfigNodeNotExists {
        String data = null;
        try {

            // Decodes with the platform default charset, matching how create and update encode the
            // data.
            data = new String(con.getConnection().getData(path, false, null));

        } catch (KeeperException e) {
            if (e.code() == KeeperException.Code.NONODE) {
                throw new ConfigNodeNotExists();
            } else {
                throw new IOException();
            }
        } catch (InterruptedException e) {
            throw new IOException();
        }

        return data;
    }


    @Override
    public void update(String path, String data) throws IOException, ConfigException, ConfigNodeNotExists {
        try {
            // Version -1 tells ZooKeeper to overwrite whatever version the node has.
            con.getConnection().setData(path, data.getBytes(), -1);

        } catch (KeeperException e) {
            if (e.code() == KeeperException.Code.NONODE) {
                throw new ConfigNodeNotExists();
            } else if (e.code() == KeeperException.Code.BADVERSION) {
                throw new ConfigBadVersion();
            } else {
                throw new IOException();
            }
        } catch (InterruptedException e) {
            throw new IOException();
        }


    }

    /**
     * Deletes the node together with all of its descendants.
     */
    @Override
    public void delete(String path) throws IOException, ConfigException, ConfigNodeNotExists, ConfigBadVersion, ConfigNotEmpty {
        try {
            // Deletes depth first: for /a with child b that has child c, the calls delete /a/b/c,
            // then /a/b, then /a, so each node is empty when it is removed. ZooKeeper returns an
            // empty list for a leaf, so the loop does nothing there. A missing node surfaces from
            // getChildren as ConfigNodeNotExists rather than through the KeeperException handler.
            List<String> children = getChildren(path);
            if (children == null) {
                con.getConnection().delete(path, -1);
            } else {
                for (String ch : children) {
                    delete(path + "/" + ch);
                }
                con.getConnection().delete(path, -1);
            }

        } catch (KeeperException e) {
            if (e.code() == KeeperException.Code.NONODE) {
                throw new ConfigNodeNotExists();
            } else if (e.code() == KeeperException.Code.BADVERSION) {
                throw new ConfigBadVersion();
            } else if (e.code() == KeeperException.Code.NOTEMPTY) {
                throw new ConfigNotEmpty();
            } else {
                throw new IOException();
            }
        } catch (InterruptedException e) {

            throw new IOException();
        }


    }


    @Override
    public List<String> getChildren(String path) throws IOException, ConfigException, ConfigNodeNotExists {
        List<String> children = null;
        try {
            // NONODE becomes ConfigNodeNotExists and every other ZooKeeper error becomes
            // ConfigException, whereas create, read and update report those as IOException.
            children = con.getConnection().getChildren(path, false);
        } catch (KeeperException e) {
            if (e.code() == KeeperException.Code.NONODE) {
                throw new ConfigNodeNotExists();
            } else {
                throw new ConfigException();
            }
        } catch (InterruptedException e) {

            throw new IOException();
        }
        return children;
    }

    @Override
    public Boolean exists(String path) throws IOException, ConfigException, ConfigNodeNotExists {
        Stat path_stat = null;
        try {
            // Passing true sets a one-time watch that notifies the session's default watcher when
            // the node is created, deleted or changed. A missing node returns false rather than
            // throwing.
            path_stat = con.getConnection().exists(path, true);
        } catch (KeeperException e) {
            throw new ConfigException();
        } catch (InterruptedException e) {
            throw new IOException();
        }
        if (path_stat == null) {
            return false;
        }
        return true;
    }

    @Override
    public void createEphemeral(String path, String data) throws IOException, ConfigException, ConfigNodeExists {

        try {

            List<ACL> acls;
            acls = Collections.singletonList(new ACL(ZooDefs.Perms.ALL, ZooDefs.Ids.AUTH_IDS));
            // ZooKeeper removes ephemeral nodes when the creating session ends, so this node lasts
            // only as long as the shared connection.
            con.getConnection().create(path, data.getBytes(), acls, CreateMode.EPHEMERAL);

        } catch (KeeperException e) {
            if (e.code() == KeeperException.Code.NODEEXISTS) {
                throw new ConfigNodeExists();
            } else {
                throw new IOException();
            }
        } catch (InterruptedException e) {

            throw new IOException();
        }
    }

}
