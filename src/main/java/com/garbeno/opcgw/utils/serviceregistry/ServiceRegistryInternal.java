/*
 * Keeps a service registry in a hierarchical config store reached through ZKConfigOperations,
 * under the root "/ServiceRegistry". Each service node stores a strategy string, "RR" or "LL", and
 * each server child stores a ServiceNode encoded as a property set, holding a connect string, a
 * max load, a current load and comma-separated keys. The constructor builds the gateway URI, gets
 * the store handle and callback holder through getZKHandle, writes the gateway connect strings to
 * a local file and then sets a watch on the gateway node. The load and key methods share one
 * cycle: read the server node, decode it with SiebelPropertySet and EncoderDecoder.psToJSON,
 * change one field, re-encode it and write it back. Those methods use the service and server names
 * fixed in the constructor, while register takes them as arguments; most failures come back as
 * GatewayNotAvailableException, RegistryNotAvailableException or GatewayRegistryGenericException.
 */
package com.garbeno.opcgw.utils.serviceregistry;

import com.garbeno.data.SiebelPropertySet;
import com.garbeno.opcgw.utils.ConfigException;
import com.garbeno.opcgw.utils.ConfigNodeNotExists;
import com.garbeno.opcgw.utils.ConfigNotify;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Holds the store handle and callback holder, created lazily, for the lifetime of the instance, so
 * one instance serves a single service name and server name pair fixed at construction.
 */
public class ServiceRegistryInternal 
{
	
	private final static ConfigNotify ConfigNotify = null;
	/**
	 * Gateway URI built once in the constructor and handed to RegCallBckNtfy each time getZKHandle
	 * runs.
	 */
	private String m_cghosturi;
	/**
	 * Root path that every service node sits under; the gateway node is this root plus "/Gateway",
	 * and a service node is this root plus "/" and the service name.
	 */
	final String service_path = "/ServiceRegistry";
	/**
	 * Appended right after the connect string when the gateway URI is built.
	 */
	final String final_path = "/siebel/v1.0/cloudgateway";
	/**
	 * Store handle; null until getZKHandle runs, so each public method checks it first and
	 * connects on demand.
	 */
	private ZKConfigOperations zkop;
	/**
	 * Service and server names that updateLoad, the increment and decrement methods, the key
	 * methods and deRegister join onto the root to find this server's node.
	 */
	private String m_servicename;
	private String m_servername;
	private Logger m_logger = null;
	/**
	 * Set to true only in the full constructor, when SRDLogging returns a non-null logger;
	 * setLogger swaps the logger but leaves this flag as it is.
	 */
	private boolean m_isloggingenabled = false;
	/**
	 * "RR" when register gets a null max load, "LL" otherwise; it is stored in the service node
	 * only when register creates that node.
	 */
	private String strategy = "";
	/**
	 * File that persistCG overwrites with the gateway connect strings, one per line.
	 */
	private String m_filepath;
	/**
	 * Static, so one flag is shared by every instance; persistCG sets it to true after a write
	 * completes.
	 */
	private static boolean persist_flag = false;
	/**
	 * Created by getZKHandle; it supplies the store handle and registers watches, so setWatch
	 * depends on getZKHandle having run first.
	 */
	private RegCallBckNtfy regcall;
	
	/**
	 * Leaves the URI, the names, the file path and the logging flag at their defaults; only the
	 * full constructor connects and sets these up.
	 */
	public ServiceRegistryInternal(){}
	
	/**
	 * Connects, writes the gateway list file and sets the gateway watch, in that order. Any
	 * exception from these steps is logged and replaced with GatewayRegistryGenericException, so
	 * the original exception type is lost.
	 */
	public ServiceRegistryInternal(String servicename, String servername, String cgConnStr, String filelocation, String reqType) 
			throws GatewayNotAvailableException, RegistryNotAvailableException, GatewayRegistryGenericException
	{
		// Joins the pieces with no separator, e.g. reqType "https://" and cgConnStr "gw:443" give
		// "https://gw:443/siebel/v1.0/cloudgateway".
		this.m_cghosturi = new StringBuilder(reqType)
							.append(cgConnStr)
							.append(final_path)
							.toString();
		
		this.m_servicename = servicename;
		this.m_servername = servername;
		this.m_filepath = filelocation;

		// A null logger leaves logging disabled, and every log call in the class is guarded by the
		// flag this sets.
		this.m_logger = SRDLogging.getInstance().getLogger();
		if(null != this.m_logger)
		{
			this.m_isloggingenabled = true;
		}
		
		try
		{
			// The children of "/ServiceRegistry/Gateway" are what persistCG reads as connect
			// strings.
			String gw_path = new StringBuilder(service_path)
									.append("/")
									.append("Gateway")
									.toString();
			
			// The handle is still null in a new instance, so this branch runs; getZKHandle must
			// come before refreshGateway because it creates regcall, which setWatch uses.
			if(null == this.zkop)
			{
				getZKHandle(this.zkop);
				if(this.m_isloggingenabled)
				{
					this.m_logger.info("Registry: Connection to Registry successful");
				}
			}
			// persistCG catches and logs its own exceptions, so a file that cannot be written does
			// not stop construction.
			persistCG(this.zkop, gw_path);
			refreshGateway();
		}
		catch(Exception e)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Connection to Registry Failed");
				this.m_logger.error("Registry: Exception Occurred:: "+e.getMessage());
			}
			throw new GatewayRegistryGenericException();
		}	
	}
	
	/**
	 * Rebuilds the gateway path and registers a watch on it; a failure is only logged and not
	 * passed to the caller.
	 */
	private void refreshGateway()		
	{		
		try		
		{			
			String gw_path = new StringBuilder(service_path)					
								 .append("/")					
								 .append("Gateway")					
								 .toString();			
			setWatch(gw_path);	
		}	
		catch(Exception e)		
		{			
			if(this.m_isloggingenabled)			
			{				
				this.m_logger.error("Registry: CGMetafile is not notification enabled");				
				this.m_logger.error("Registry: Exception Occurred: "+e.getMessage());			
			}		
		}			
	}
	
	/**
	 * Asks regcall to register a callback for the path. Any failure, including a null regcall, is
	 * logged and rethrown as an IOException with no message.
	 */
	public void setWatch(String gw_path) throws IOException
	{
		try
		{
			this.regcall.registerCallback(gw_path);
			if(this.m_isloggingenabled)
			{
				this.m_logger.debug("Registry: Register Notification successfull after a callback");
			}
		}
		catch(Exception e)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred while registering notification after a callback");
				this.m_logger.error(e.getMessage());
			}
			throw new IOException();
		}
		
	}
	
	public void setLogger(Logger logger)
	{
		this.m_logger = logger;
	}
	
	/**
	 * Validates maxLoad, builds a ServiceNode with current load 0, makes sure the root and service
	 * nodes exist, checks that the service's stored strategy agrees with this call, and then
	 * replaces any existing node for this server. Example: if a service is first registered with
	 * max load 10, its node holds "LL", so a later registration with a null max load raises
	 * InputValidationException, which reaches the caller as GatewayRegistryGenericException.
	 */
	public void register(String cgConnStr, String hierarchical_name, String server_name, String connectString, Integer maxLoad, String struct_nodes)
			throws GatewayNotAvailableException, RegistryNotAvailableException, GatewayRegistryGenericException
	{
		try
		{
			// A null max load is allowed and selects the "RR" strategy; zero passes this check,
			// and only negative values are rejected.
			if(maxLoad != null && maxLoad < 0)
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: Max load cannot be a negative value");
				}
				throw new InputValidationException();
			}
			if(null == this.zkop)
			{
				getZKHandle(this.zkop);
			}
			ServiceNode s = new ServiceNode();
			s.setM_connectString(connectString);
			s.setM_maxLoad(maxLoad);
			s.setM_serverName(server_name);
			s.setM_currentLoad(0);
			// A null or empty key string leaves the ServiceNode's key field as the ServiceNode
			// class sets it by default.
			if(null != struct_nodes && !struct_nodes.isEmpty())
			{
				s.setStructnodes(struct_nodes);
			}
			String value = s.toPropertySet();
			if(null == maxLoad)
			{
				this.strategy = "RR";
			}
			else
			{
				this.strategy = "LL";
			}
			String path = new StringBuilder(service_path)
								.append("/")
								.append(hierarchical_name)
								.toString();
			// The root is created before the service node because the service node is its child.
			if(zkop.exists(service_path) == false)
			{
				zkop.create(service_path, "");
			}
			// An existing service node holds the strategy written by its first registrant. The
			// comparison is case-sensitive, and a stored value other than "LL" or "RR" lets the
			// registration through without a check.
			if(zkop.exists(path))
			{
				String fetchedstrategy = zkop.read(path);
				if(fetchedstrategy.equals("LL"))
				{
					if(null == maxLoad)
					{
						if(this.m_isloggingenabled)
						{
							this.m_logger.error("Registry: Cannot register a server without max load value");
						}
						throw new InputValidationException();
					}
				}
				else if(fetchedstrategy.equals("RR"))
				{
					if(null != maxLoad)
					{
						if(this.m_isloggingenabled)
						{
							this.m_logger.error("Registry: Cannot register a server with max load value");
						}
						throw new InputValidationException();
					}
				}
			}
			else
			{
				// A new service node stores this call's strategy, and every later register call
				// for the service is checked against it.
				zkop.create(path, this.strategy);
			}
			String server_path = new StringBuilder(path)
									.append("/")
									.append(server_name)
									.toString();
			// Deleting first lets a server that registers again replace its old data instead of
			// failing because the node already exists.
			if(zkop.exists(server_path)) 
			{
				zkop.delete(server_path);
			}
			zkop.createEphemeral(server_path, value);
			if(this.m_isloggingenabled)
			{
				this.m_logger.info("Registry: Service Registry Successful");
			}
		}
		catch(GatewayNotAvailableException g)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: Gateway not available");
				this.m_logger.error(g.getMessage());
			}
			throw new GatewayNotAvailableException();
		}
		catch(InputValidationException i)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred");
				this.m_logger.error(i.getMessage());
			}
			throw new GatewayRegistryGenericException();
		}
		catch (RegistryNotAvailableException r)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: Registry not available");
				this.m_logger.error(r.getMessage());
			}
			throw new RegistryNotAvailableException();
		}
		catch(Exception a)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: "+a.getMessage());
			}
			throw new GatewayRegistryGenericException();
		}
	}
	
	/**
	 * Sets the server's current load to an absolute value. Example: with max load 10, a load of 10
	 * is stored and 11 is rejected. A service using "RR" raises GatewayRegistryException, which
	 * the final catch turns into GatewayRegistryGenericException.
	 */
	public void updateLoad(int load) throws GatewayNotAvailableException, RegistryNotAvailableException, GatewayRegistryGenericException 
	{
		try
		{
			if(null == this.zkop)
			{
				getZKHandle(this.zkop);
			}
			if(load < 0)
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: Cannot update load to a negative value");
				}
				throw new InputValidationException();
			}
			String path = new StringBuilder(service_path)
								.append("/")
								.append(this.m_servicename)
								.toString();
			// The service node's data is the strategy string; here it is compared without regard
			// to case, unlike in register.
			String fetchedstrategy = zkop.read(path);
			if(fetchedstrategy.equalsIgnoreCase("RR"))
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: Cannot update load of a service following RoundRobin strategy");
				}
				throw new GatewayRegistryException();
			}
			String server_path_update = new StringBuilder(path)
											.append("/")
											.append(this.m_servername)
											.toString();
			String server_info = "";
			// A missing server node is reported as a generic registry failure, not as a validation
			// error.
			if(zkop.exists(server_path_update))
			{
				try
				{
					server_info = zkop.read(server_path_update);
				}
				catch(ConfigException | IOException c)
				{
					if(this.m_isloggingenabled)
					{
						this.m_logger.error("Registry: Exception Occurred "+c.getMessage());
					}
					throw new GatewayRegistryGenericException();
				}
			}
			else
			{
				if(this.m_isloggingenabled)
				{
				 	this.m_logger.error("Registry: Cannot update load: Server does not exist");	
				}
				throw new GatewayRegistryGenericException();
			}
			SiebelPropertySet ps = new SiebelPropertySet(server_info);
			// Under "LL", register only accepts registrations with a max load, so the max load
			// read here comes from that check.
			ServiceNode server_node = (ServiceNode)EncoderDecoder.psToJSON(ps, ServiceNode.class);
			// A load equal to the max load is accepted; only a value above it is refused.
			if(load > server_node.getM_maxLoad().intValue())
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: Cannot update load: Load provided is greater than the maxload");
				}
				throw new InputValidationException();
			}
			else 
			{
				server_node.setM_currentLoad(load);
			}
			String value = server_node.toPropertySet();
			// The update writes the whole re-encoded node, so the connect string and keys read
			// above are written back unchanged.
			zkop.update(server_path_update, value);
			if(this.m_isloggingenabled)
			{
				this.m_logger.info("Registry: Updateload successful");
			}
		}
		catch(GatewayNotAvailableException g)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: Gateway not available");
				this.m_logger.error(g.getMessage());
			}
			throw new GatewayNotAvailableException();
		}
		catch(RegistryNotAvailableException g)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: Registry not available");
				this.m_logger.error(g.getMessage());
			}
			throw new RegistryNotAvailableException();
		}
		catch(Exception e)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: "+e.getMessage());
			}
			throw new GatewayRegistryGenericException();
		}
	}

	/**
	 * Adds to the stored current load and checks the sum against the bounds. Example: current load
	 * 7 with max 10 accepts an increment of 3, giving 10, and rejects 4, giving 11.
	 */
	public void incrementLoadBy(int load) throws GatewayNotAvailableException, RegistryNotAvailableException, GatewayRegistryGenericException 
	{
		try
		{
			if(null == this.zkop)
			{
				getZKHandle(this.zkop);
			}
			if(load < 0)
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: IncrementLoad failed: Cannot increment by a negative value");
				}
				throw new InputValidationException();
			}
			String path = new StringBuilder(service_path)
								.append("/")
								.append(this.m_servicename)
								.toString();
			String server_path_load = new StringBuilder(path)
										.append("/")
										.append(this.m_servername)
										.toString();
			String fetchedstrategy = zkop.read(path);
			if(fetchedstrategy.equalsIgnoreCase("RR"))
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: IncrementLoad failed: Server is following RoundRobin strategy");
				}
				throw new GatewayRegistryException();
			}
			if(zkop.exists(server_path_load) == false)
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: IncrementLoad failed: Server does not exist");
				}
				throw new GatewayRegistryGenericException();
			}
			String server_info = zkop.read(server_path_load);
			SiebelPropertySet ps = new SiebelPropertySet(server_info);
			ServiceNode server_node = (ServiceNode)EncoderDecoder.psToJSON(ps, ServiceNode.class);
			int currentload = server_node.getM_currentLoad();
			Integer maxload = server_node.getM_maxLoad();
			int calculatedLoad = currentload + load;
			// The check for a sum below zero also catches int overflow: current load 5 plus
			// Integer.MAX_VALUE wraps to -2147483644 and is rejected.
			if(calculatedLoad > maxload || calculatedLoad < 0)
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: IncrementLoad failed: Load reaching greater than maxload");
				}
				throw new InputValidationException();
			}
			else
			{
				server_node.setM_currentLoad(calculatedLoad);
			}
			String updated_value = server_node.toPropertySet();
			zkop.update(server_path_load, updated_value);
			if(this.m_isloggingenabled)
			{
				this.m_logger.info("Registry: Server load incremented successfully");
			}
		}
		catch(GatewayNotAvailableException g)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: Gateway not available");
				this.m_logger.error(g.getMessage());
			}
			throw new GatewayNotAvailableException();
		}
		catch(RegistryNotAvailableException r)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: Registry not available");
				this.m_logger.error(r.getMessage());
			}
			throw new RegistryNotAvailableException();
		}
		catch(Exception a)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: "+a.getMessage());
			}
			throw new GatewayRegistryGenericException();
		}
	}

	/**
	 * Subtracts from the stored current load. Example: a current load of 4 accepts a decrement of
	 * 4, giving 0, and rejects 5, giving -1. A negative argument is refused separately, so this
	 * method cannot be used to raise the load.
	 */
	public void decrementLoadBy(int load) throws GatewayNotAvailableException, RegistryNotAvailableException, GatewayRegistryGenericException 
	{
		try
		{
			try
			{
				int k = Integer.parseInt(Integer.valueOf(load).toString());
			}
			catch(NumberFormatException n)
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: DecrementLoad failed: Invalid value entered");
					this.m_logger.error(n.getMessage());
				}
				throw new InputValidationException();
			}
			if(null == this.zkop)
			{
				getZKHandle(this.zkop);
			}
			if(load < 0)
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: DecrementLoad failed: Cannot decrement by a negative value");
				}
				throw new InputValidationException();
			}
			String path = new StringBuilder(service_path)
								.append("/")
								.append(this.m_servicename)
								.toString();
			String server_path_load = new StringBuilder(path)
										.append("/")
										.append(this.m_servername)
										.toString();
			// As in the other load methods, an "RR" service is refused before the server node is
			// read.
			String fetchedstrategy = zkop.read(path);
			if(fetchedstrategy.equalsIgnoreCase("RR"))
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: DecrementLoad failed: Server is following RoundRobin strategy");
				}
				throw new GatewayRegistryException();
			}
			if(zkop.exists(server_path_load) == false)
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: DecrementLoad failed: Server does not exist");
				}
				throw new GatewayRegistryGenericException();
			}
			String server_info = zkop.read(server_path_load);
			SiebelPropertySet ps = new SiebelPropertySet(server_info);
			ServiceNode server_node = (ServiceNode)EncoderDecoder.psToJSON(ps, ServiceNode.class);
			int currentload = server_node.getM_currentLoad();
			Integer maxload = server_node.getM_maxLoad();
			int calculatedLoad = currentload - load;
			if(calculatedLoad < 0 || calculatedLoad > maxload)
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: DecrementLoad failed: Load cannot be reduced to a negative value");
				}
				throw new InputValidationException();
			}
			else
			{
				server_node.setM_currentLoad(calculatedLoad);
			}
			String updated_value = server_node.toPropertySet();
			zkop.update(server_path_load, updated_value);
			if(this.m_isloggingenabled)
			{
				this.m_logger.info("Registry: Server load decremented successfully");
			}
		}
		catch(GatewayNotAvailableException g)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: Gateway not available");
				this.m_logger.error(g.getMessage());
			}
			throw new GatewayNotAvailableException();
		}
		catch(RegistryNotAvailableException r)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: Registry not available");
				this.m_logger.error(r.getMessage());
			}
			throw new RegistryNotAvailableException();
		}
		catch(Exception a)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: "+a.getMessage());
			}
			throw new GatewayRegistryGenericException();
		}
	}

	/**
	 * Appends comma-separated keys to the server's key list, but only if none of them is already
	 * present; one clash refuses the whole call and nothing is written. Example: with current keys
	 * "a,b", the argument "c,d" gives "a,b,c,d", while "b,e" is refused.
	 */
	public void addKeys(String keys) throws GatewayNotAvailableException, RegistryNotAvailableException, GatewayRegistryGenericException 
	{
		try
		{
			if(null == this.zkop)
			{
				getZKHandle(this.zkop);
			}
			String path = new StringBuilder(service_path)
								.append("/")
								.append(this.m_servicename)
								.toString();
			String server_path_add_keys = new StringBuilder(path)
					.append("/")
					.append(this.m_servername)
					.toString();
			if(zkop.exists(server_path_add_keys) == false)
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: AddKeys failed: Server does not exist");
				}
				throw new GatewayRegistryGenericException();
			}
			String server_info = zkop.read(server_path_add_keys);
			SiebelPropertySet ps = new SiebelPropertySet(server_info);
			ServiceNode server_node = (ServiceNode)EncoderDecoder.psToJSON(ps, ServiceNode.class);
			String current_struct_nodes = server_node.getStructnodes();
			// Splitting an empty key string gives a single empty element, so a non-empty new key
			// never matches it.
			String[] current_keys_split = current_struct_nodes.split(",");
			String[] keys_split = keys.split(",");
			ArrayList<String> al = new ArrayList<String>();
			al.addAll(Arrays.asList(current_keys_split));
			for(int i = 0; i < keys_split.length; i++)
			{
				// Only existing keys are checked, so a key repeated inside the argument itself, as
				// in "c,c", is appended twice.
				if(al.contains(keys_split[i]))
				{
					if(this.m_isloggingenabled)
					{
						this.m_logger.error("Registry: Addkeys failed: key already exist");
					}
					throw new InputValidationException();
				}
			}
			String updated_keys = "";
			// An empty current list takes the new keys as they are, which avoids a leading comma.
			if(current_struct_nodes.isEmpty())
			{
				updated_keys = keys;
			}
			else
			{
				updated_keys = new StringBuilder(current_struct_nodes)
									.append(",")
									.append(keys)
									.toString();
			}
			server_node.setStructnodes(updated_keys);
			String newValue = server_node.toPropertySet();
			zkop.update(server_path_add_keys, newValue);
			if(this.m_isloggingenabled)
			{
				this.m_logger.info("Registry: Keys added successfully");
			}
		}
		catch(GatewayNotAvailableException g)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: Gateway not available");
				this.m_logger.error(g.getMessage());
			}
			throw new GatewayNotAvailableException();
		}
		catch(RegistryNotAvailableException r)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: Registry not available");
				this.m_logger.error(r.getMessage());
			}
			throw new RegistryNotAvailableException();
		}
		catch(Exception a)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: "+a.getMessage());
			}
			throw new GatewayRegistryGenericException();
		}
		
	}

	/**
	 * Removes comma-separated keys from the server's key list and writes the rest back. Example:
	 * with current keys "a,b,c", the argument "b" gives "a,c".
	 */
	public void removeKeys(String keys) throws GatewayNotAvailableException, RegistryNotAvailableException, GatewayRegistryGenericException 
	{
		String updated_keys = "";
			try
			{
				if(null == this.zkop)
				{
					getZKHandle(this.zkop);
				}

				String path = new StringBuilder(service_path)
									.append("/")
									.append(this.m_servicename)
									.toString();

				String server_path_remove_keys = new StringBuilder(path)
										.append("/")
										.append(this.m_servername)
										.toString();

				if(zkop.exists(server_path_remove_keys) == false)
				{
					if(this.m_isloggingenabled)
					{
						this.m_logger.error("Registry: RemoveKeys failed: Server does not exist");
					}
					throw new GatewayRegistryGenericException();
				}
				String server_info = zkop.read(server_path_remove_keys);
				SiebelPropertySet ps = new SiebelPropertySet(server_info);
				ServiceNode server_node = (ServiceNode)EncoderDecoder.psToJSON(ps, ServiceNode.class);
				String current_struct_nodes = server_node.getStructnodes();
				// The check is a substring test on the raw stored string, so the argument must
				// appear there as one contiguous piece. With "a,b,c" stored, "a,c" is refused even
				// though both keys exist.
				if(!current_struct_nodes.contains(keys))
				{
					if(this.m_isloggingenabled)
					{
						this.m_logger.error("Registry: RemoveKeys failed: key does not exist");
					}
					throw new InputValidationException();
				}
				String[] current_struct_nodes_split = current_struct_nodes.split(",");
				
				String[] keys_split = keys.split(",");
				ArrayList<String> al = new ArrayList<String>();
				al.addAll(Arrays.asList(current_struct_nodes_split));
				for(int i = 0; i < keys_split.length; i++)
				{
					// ArrayList.remove(Object) drops only the first equal element, so a key stored
					// twice loses one copy per mention; a piece that matches no whole element
					// removes nothing.
					al.remove(new String(keys_split[i]));
				}
				// Rejoins the remaining keys with a trailing comma, which the next step trims; "a"
				// and "c" become "a,c," and then "a,c".
				StringBuilder updated = new StringBuilder();
				for(String str : al)
				{
					updated.append(str).append(",");
				}
				String final_keys = updated.toString();
				// all keys removed leaves nothing to trim
				updated_keys = final_keys.isEmpty() ? "" : final_keys.substring(0, final_keys.length()-1);
				server_node.setStructnodes(updated_keys);
				String newValue = server_node.toPropertySet();
				zkop.update(server_path_remove_keys, newValue);
				if(this.m_isloggingenabled)
				{
					this.m_logger.info("Registry; Keys removed successfully");
				}
				
			}
			catch(GatewayNotAvailableException g)
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: Exception Occurred: Gateway not available");
					this.m_logger.error(g.getMessage());
				}
				throw new GatewayNotAvailableException();
			}
			catch(RegistryNotAvailableException r)
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry; Exception Occurred: Registry not available");
					this.m_logger.error(r.getMessage());
				}
				throw new RegistryNotAvailableException();
			}
			catch(Exception e)
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: Exception Occurred: "+e.getMessage());
				}
				throw new GatewayRegistryGenericException();
			}
	}

	/**
	 * Writes an empty key list for this server whatever it held before, keeping the connect string
	 * and loads unchanged.
	 */
	public void removeAllKeys() throws GatewayNotAvailableException, RegistryNotAvailableException, GatewayRegistryGenericException
	{
		try
		{
			if(null == this.zkop)
			{
				getZKHandle(this.zkop);
			}
			String path = new StringBuilder(service_path)
						.append("/")
						.append(this.m_servicename)
						.toString();
			String server_path_remove_allkeys = new StringBuilder(path)
								.append("/")
								.append(this.m_servername)
								.toString();
			if(zkop.exists(server_path_remove_allkeys) == false)
			{
				if(this.m_isloggingenabled)
				{
					this.m_logger.error("Registry: RemoveAllKeys failed: Server does not exist");
				}
				throw new GatewayRegistryGenericException();
			}
			String server_info = zkop.read(server_path_remove_allkeys);
			SiebelPropertySet ps = new SiebelPropertySet(server_info);
			ServiceNode server_node = (ServiceNode)EncoderDecoder.psToJSON(ps, ServiceNode.class);
			String current_struct_nodes = server_node.getStructnodes();
			String updated_keys = "";
			if(current_struct_nodes.isEmpty())
			{
				String s = updated_keys;
			}
			else
			{
				updated_keys = "";
			}
			server_node.setStructnodes(updated_keys);
			String newValue = server_node.toPropertySet();
			zkop.update(server_path_remove_allkeys, newValue);
			if(this.m_isloggingenabled)
			{
				this.m_logger.info("Registry: All keys removed successfully");
			}
		}
		catch(GatewayNotAvailableException g)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: Gateway not available");
				this.m_logger.error(g.getMessage());
			}
			throw new GatewayNotAvailableException();
		}
		catch(RegistryNotAvailableException r)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: Registry not available");
				this.m_logger.error(r.getMessage());
			}
			throw new RegistryNotAvailableException();
		}
		catch (Exception e) 
		{
			if(this.m_isloggingenabled)
			{
				// The message is logged at the logger's own configured level, not at error level
				// as in the other methods.
				this.m_logger.log(this.m_logger.getLevel(), "Registry: Exception Occurred: "+e.getMessage());
			}
			throw new GatewayRegistryGenericException();
		}
	}

	/**
	 * Deletes this server's node. The connection and existence check run outside the try, so their
	 * exceptions reach the caller with their own types, while a failed delete becomes
	 * GatewayRegistryGenericException.
	 */
	public void deRegister() throws IOException, InterruptedException, ConfigNodeNotExists, ConfigException, GatewayRegistryException
	{
		if(null == this.zkop)
		{
			getZKHandle(this.zkop);
		}
		String path = new StringBuilder(service_path)
										.append("/")
										.append(this.m_servicename)
										.toString();
		String server_path_deregister = new StringBuilder(path)
										.append("/")
										.append(this.m_servername)
										.toString();
		if(zkop.exists(server_path_deregister) == false)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: DeRegisterFailed: Server does not exist");
			}
			throw new GatewayRegistryGenericException();
		}
		try
		{
			zkop.delete(server_path_deregister);
			if(this.m_isloggingenabled)
			{
				this.m_logger.info("Registry: DeRegister successful");
			}
		}
		catch(Exception a)
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred: "+a.getMessage());
			}
			throw new GatewayRegistryGenericException();
		}
	}
	
	/**
	 * Each call builds a new RegCallBckNtfy from the gateway URI with a ServiceRegistryCallback
	 * bound to this instance, replacing regcall, and then copies the handle that object obtained
	 * into the field. Returns whether a handle was obtained; the callers in this class do not use
	 * the result.
	 */
	private boolean getZKHandle(ZKConfigOperations zkop) throws IOException, InterruptedException, GatewayRegistryException
	{
		this.regcall = new RegCallBckNtfy(this.m_cghosturi, new ServiceRegistryCallback(this));
		this.regcall.getZKHandle(zkop);
		this.zkop = this.regcall.getZkop();
		if(this.zkop != null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Reads the connect strings under the path through the instance's handle field and writes them
	 * to the file, one per line. FileWriter opened this way truncates the file, so it always holds
	 * the latest list. Exceptions are logged and not rethrown, and in that case the static flag is
	 * not set.
	 */
	public void persistCG(ZKConfigOperations zkop, String path)
	{
		List<String> cglist = ConnectStringUtility.getConnectStrings(this.zkop, path);
		PrintWriter writer;
		try 
		{
			writer = new PrintWriter(new FileWriter(this.m_filepath));
			for(String str : cglist)
			{
				writer.println(str);
			}
			writer.close();
			persist_flag = true;
			if(this.m_isloggingenabled)
			{
				this.m_logger.info("Registry: CGMetafile updated successfully");
			}
			
		} 
		catch (Exception e) 
		{
			if(this.m_isloggingenabled)
			{
				this.m_logger.error("Registry: Exception Occurred while updating the CGMetafile");
				this.m_logger.error(e.getMessage());
			}
		}
		
	}
}
