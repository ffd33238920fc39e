package com.garbeno.om.conmgr;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A virtual host name standing for several servers, for load balancing. Definitions are separated
 * by white space, each "name=sid:host:port;sid:host:port...", where sid is the server id the
 * servers report in their hello reply.
 */
public class VirtualServer
{
	private static Hashtable<String, VirtualServer> s_servers = new Hashtable<String, VirtualServer>();

	private final String m_name;
	private final List<int[]> m_ids = new ArrayList<int[]>();		// {sid, port}
	private final List<String> m_hosts = new ArrayList<String>();

	private VirtualServer(String name)
	{
		m_name = name;
	}

	/**
	 * Parses the definitions and registers them; a name defined again is replaced. Nothing is
	 * registered when any definition is malformed.
	 */
	public static void initializeVirtualServers(String hosts) throws ConMgrException
	{
		if (hosts == null)
			throw new ConMgrException(65535, "No virtual hosts");
		List<VirtualServer> parsed = new ArrayList<VirtualServer>();
		for (String def : hosts.trim().split("\\s+")) {
			int eq = def.indexOf('=');
			if (eq <= 0)
				throw new ConMgrException(65535, "Invalid virtual host " + def);
			VirtualServer vs = new VirtualServer(def.substring(0, eq));
			for (String entry : def.substring(eq + 1).split(";")) {
				String[] f = entry.split(":");
				try {
					int sid = Integer.parseInt(f[0]);
					int port = Integer.parseInt(f[2]);
					if (f.length != 3 || f[1].isEmpty() || sid < 0 || port < 1 || port > 65535)
						throw new IllegalArgumentException();
					vs.m_ids.add(new int[] { sid, port });
					vs.m_hosts.add(f[1]);
				} catch (RuntimeException e) {
					throw new ConMgrException(65535, "Invalid virtual host entry " + entry);
				}
			}
			parsed.add(vs);
		}
		for (VirtualServer vs : parsed)
			s_servers.put(vs.m_name.toLowerCase(), vs);
	}

	/**
	 * The virtual server of that name (case-insensitive), or null.
	 */
	static VirtualServer lookup(String name)
	{
		return name == null ? null : s_servers.get(name.toLowerCase());
	}

	int size()
	{ return m_hosts.size(); }

	String getHost(int i)
	{ return m_hosts.get(i); }

	int getPort(int i)
	{ return m_ids.get(i)[1]; }

	/**
	 * Index of the entry with this server id, or -1.
	 */
	int indexOf(int sid)
	{
		for (int i = 0; i < m_ids.size(); i++)
			if (m_ids.get(i)[0] == sid)
				return i;
		return -1;
	}
}
