package com.garbeno.om.conmgr;

import com.garbeno.om.sisnapi.APIConsts;

/**
 * A parsed connect string:
 * <pre>
 * siebel[.transport[.encryption[.compression]]]://host[:port]/Enterprise/ObjMgr[/]
 * </pre>
 * transport is TCPIP (the default), SSL or TLS; encryption and compression are None (the
 * default); the port defaults to SIS_DFLT_TCPIP_PORT. When host names a VirtualServer the string
 * is load balanced: host and port come from the current entry of that server.
 */
public class SISString
{
	private boolean m_valid = false;
	private int m_transport = APIConsts.SIS_COMM_TCPIP;
	private String m_host;
	private int m_port = APIConsts.SIS_DFLT_TCPIP_PORT;
	private String m_enterprise;
	private String m_objMgr;
	private String m_poolKey;

	// Load balancing: the virtual server and the index of its current entry
	private VirtualServer m_virtual;
	private int m_current = 0;

	/**
	 * Parses the spec; it never throws. verifySpec tells whether it is valid.
	 */
	public SISString(String spec)
	{
		m_valid = parse(spec);
	}

	/**
	 * The connect string of a session handle, keyed like the handle's pool. A load-balanced
	 * string is pinned to the server whose id the handle carries.
	 */
	public SISString(SessionHandle h) throws ConMgrException
	{
		m_poolKey = h.toPoolKey();
		int bang = m_poolKey.indexOf('!');
		m_valid = parse(m_poolKey.substring(0, bang));
		if (!m_valid)
			throw new ConMgrException(8716589);
		if (m_virtual != null) {
			String ids = m_poolKey.substring(bang + 1);
			int dot = ids.indexOf('.');
			try {
				int i = m_virtual.indexOf(Integer.parseInt(dot < 0 ? ids : ids.substring(0, dot), 16));
				if (i >= 0)
					m_current = i;
			} catch (NumberFormatException e) {
			}
		}
	}

	private boolean parse(String spec)
	{
		if (spec == null || spec.indexOf('!') >= 0)
			return false;
		int sep = spec.indexOf(APIConsts.SBL_PROTO_SLASH);
		if (sep < 0)
			return false;
		String[] opts = spec.substring(0, sep).split("\\.", -1);
		if (opts.length > 4 || !opts[0].equalsIgnoreCase(APIConsts.SBL_PROTOCOL))
			return false;
		if (opts.length > 1) {
			if (opts[1].equalsIgnoreCase("TCPIP"))
				m_transport = APIConsts.SIS_COMM_TCPIP;
			else if (opts[1].equalsIgnoreCase("SSL"))
				m_transport = APIConsts.SIS_COMM_SSL;
			else if (opts[1].equalsIgnoreCase("TLS"))
				m_transport = APIConsts.SIS_COMM_TLS;
			else
				return false;
		}
		// Neither encryption nor compression is implemented, so only None is accepted.
		for (int i = 2; i < opts.length; i++)
			if (!opts[i].equalsIgnoreCase("None"))
				return false;

		String path = spec.substring(sep + APIConsts.SBL_PROTO_SLASH.length());
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		String[] parts = path.split("/", -1);
		if (parts.length != 3 || parts[1].isEmpty() || parts[2].isEmpty())
			return false;
		m_enterprise = parts[1];
		m_objMgr = parts[2];
		String host = parts[0];
		int colon = host.indexOf(':');
		if (colon >= 0) {
			try {
				m_port = Integer.parseInt(host.substring(colon + 1));
			} catch (NumberFormatException e) {
				return false;
			}
			if (m_port < 1 || m_port > 65535)
				return false;
			host = host.substring(0, colon);
		}
		if (host.isEmpty())
			return false;
		m_host = host;
		m_virtual = VirtualServer.lookup(host);
		return true;
	}

	public boolean verifySpec()
	{ return m_valid; }

	public boolean isLoadBalanced()
	{ return m_virtual != null; }

	/**
	 * Moves a load-balanced string to the next server of its virtual server, wrapping around.
	 * Otherwise the same server is kept.
	 */
	public void setNewServer()
	{
		if (m_virtual != null)
			m_current = (m_current + 1) % m_virtual.size();
	}

	public String getHost()
	{ return m_virtual != null ? m_virtual.getHost(m_current) : m_host; }

	public int getPort()
	{ return m_virtual != null ? m_virtual.getPort(m_current) : m_port; }

	public int getTransport()
	{ return m_transport; }

	public String getEnterprise()
	{ return m_enterprise; }

	public String getObjMgr()
	{ return m_objMgr; }

	/**
	 * The pool key of the handle this string was made from; null for a string parsed from a spec.
	 */
	public String getPoolKey()
	{ return m_poolKey; }
}
