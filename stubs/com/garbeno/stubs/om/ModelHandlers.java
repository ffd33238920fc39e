/*
 * Stand-in part: the object-model RPC handlers of the object-manager stand-in (OMServer), which
 * stands in for the object-manager application server the client libraries talk to.
 */
package com.garbeno.stubs.om;

import com.garbeno.common.common.CSSException;
import com.garbeno.common.common.CSSPropertySetEx;
import com.garbeno.om.sisnapi.APIConsts.ArgType;
import com.garbeno.om.sisnapi.APIConsts.RPCCode;
import com.garbeno.om.sisnapi.ArgList;
import com.garbeno.om.sisnapi.ArgSpec;
import com.garbeno.om.sisnapi.IDataBlock;
import com.garbeno.om.sisnapi.Packet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The calls of the object model (com.garbeno.om.om.CSSModel and CSSService), with their state kept
 * per session. Settings used, beside OMServer's:
 * <pre>
 * om.position.ID            name of a position ID the users may switch to
 * om.busobjects             business object names, separated by commas
 * om.service.NAME           a business service NAME and its kind; the kind "echo" answers every
 *                           method with its input set plus Method = the method name
 * om.service.NAME.prop.KEY  user property KEY of the service NAME
 * </pre>
 * Model methods (506): Echo gives its arguments joined by commas.
 */
public class ModelHandlers implements RpcHandler
{
	// NAK codes of these handlers
	public static final int ERR_NAME		= 7010;		// unknown service, business object or position
	public static final int ERR_METHOD		= 7011;		// unknown method or bad arguments
	public static final int ERR_TARGET		= 7012;		// unknown service id
	public static final int ERR_CANCELLED	= 7013;		// the query was cancelled
	public static final int ERR_TRACE		= 7014;		// the trace file cannot be written

	private static final int[] CODES = { RPCCode.CodeGetObject, RPCCode.CodeGetObjectDef,
			RPCCode.CodeGetService, RPCCode.CodeGetCurrencyCode, RPCCode.CodeTrace, RPCCode.CodeTraceOff,
			RPCCode.CodeTraceOn, RPCCode.CodeSessDetach, RPCCode.CodeGetSession, RPCCode.CodeBCExecute,
			RPCCode.CodeModInvokeMethod, RPCCode.CodeModInvokeServiceMethod, RPCCode.CodeModSetPosId,
			RPCCode.CodeModSetPosName, RPCCode.CodeSrvcRelService, RPCCode.CodeSrvcInvokeMethod,
			RPCCode.CodeElGetProfileAttr, RPCCode.CodeElSetProfileAttr, RPCCode.CodeOOBCancelQuery };

	private final Properties m_settings;

	public ModelHandlers(Properties settings)
	{
		m_settings = settings;
	}

	/**
	 * Registers these handlers for every code they answer.
	 */
	public static void registerAll(OMServer server)
	{
		ModelHandlers h = new ModelHandlers(server.m_settings);
		for (int code : CODES)
			server.register(code, h);
	}

	public IDataBlock handle(OMSession s, Call c) throws Fault
	{
		ArgList a = c.args;
		ArgList r = new ArgList();
		switch (c.rpcCode) {
		case RPCCode.CodeGetObject: {
			String name = str(a, "name");
			if (!list("om.busobjects").contains(name))
				throw new Fault(ERR_NAME, "No business object " + name);
			r.addArg("busObjId", new ArgSpec(newObject(s, "busobj.", name), ArgType.TypeBusObjId));
			break;
		}
		case RPCCode.CodeGetService: {
			String name = str(a, "name");
			service(name);
			r.addArg("serviceId", new ArgSpec(newObject(s, "service.", name), ArgType.TypeServiceId));
			break;
		}
		case RPCCode.CodeGetObjectDef: {
			String name = str(a, "name");
			service(name);
			String prefix = "om.service." + name + ".prop.";
			List<String> vals = new ArrayList<String>();
			for (String k : m_settings.stringPropertyNames())
				if (k.startsWith(prefix)) {
					vals.add(k.substring(prefix.length()));
					vals.add(m_settings.getProperty(k));
				}
			r.addArg("userProps", new ArgSpec(vals.toArray(new String[0])));
			break;
		}
		case RPCCode.CodeSrvcInvokeMethod: {
			String kind = service(target(s, c));
			CSSPropertySetEx ps = new CSSPropertySetEx();
			String in = str(a, "inputArgs");
			if (!"echo".equals(kind) || in == null || !ps.decodeFromString(in))
				throw new Fault(ERR_METHOD, "Cannot invoke " + str(a, "methodName"));
			ps.setProperty("Method", str(a, "methodName"));
			// the workload-management flag travels beside the input set
			if (str(a, "WLM") != null)
				ps.setProperty("WLMArg", str(a, "WLM"));
			r.addArg("outputArgs", new ArgSpec(ps.encodeAsString()));
			break;
		}
		case RPCCode.CodeSrvcRelService:
			target(s, c);
			s.values().remove("service." + c.objId);
			break;
		case RPCCode.CodeOOBCancelQuery:
			if (!c.oob || a.getArg("requestId") == null || a.getArg("requestId").getType() != ArgType.TypeRequestId)
				throw new Fault(ERR_METHOD, "A cancel must be out of band and name a request id");
			cancelled(s).add(a.getArg("requestId").getInt());
			break;
		case RPCCode.CodeBCExecute: {
			int reqId = a.getArg("requestId") == null ? -1 : a.getArg("requestId").getInt();
			if (cancelled(s).contains(reqId))
				throw new Fault(ERR_CANCELLED, "Query " + reqId + " was cancelled");
			r.addArg("result", new ArgSpec(reqId + ":" + describe(a.getArg("args"))));
			break;
		}
		case RPCCode.CodeModInvokeServiceMethod:
			r.addArg("result", new ArgSpec(describe(a.getArg("args"))));
			break;
		case RPCCode.CodeModInvokeMethod: {
			ArgSpec args = a.getArg("args");
			if (!"Echo".equals(str(a, "methodName")) || args == null || args.getValues() == null)
				throw new Fault(ERR_METHOD, "No application method " + str(a, "methodName"));
			r.addArg("result", new ArgSpec(String.join(",", args.getValues())));
			break;
		}
		case RPCCode.CodeGetCurrencyCode:
			r.addArg("currencyCode", new ArgSpec(m_settings.getProperty("om.currency", "USD")));
			break;
		case RPCCode.CodeElGetProfileAttr: {
			Object v = s.values().get("profile." + str(a, "name"));
			if (v != null)
				r.addArg("value", new ArgSpec((String) v));
			break;
		}
		case RPCCode.CodeElSetProfileAttr:
			if (str(a, "name") == null || str(a, "value") == null)
				throw new Fault(ERR_METHOD, "A profile attribute needs a name and a value");
			s.values().put("profile." + str(a, "name"), str(a, "value"));
			break;
		case RPCCode.CodeModSetPosId:
		case RPCCode.CodeModSetPosName: {
			String id = str(a, "positionId"), name = str(a, "positionName");
			for (String k : m_settings.stringPropertyNames())
				if (k.startsWith("om.position.") && (k.substring(12).equals(id)
						|| m_settings.getProperty(k).equals(name))) {
					s.values().put("position", k.substring(12));
					r.addArg("positionId", new ArgSpec(k.substring(12)));
					r.addArg("positionName", new ArgSpec(m_settings.getProperty(k)));
					return r;
				}
			throw new Fault(ERR_NAME, "No position " + (id != null ? id : name));
		}
		case RPCCode.CodeTraceOn:
			s.values().put("trace", new String[] { str(a, "file"), str(a, "category"), str(a, "selection") });
			break;
		case RPCCode.CodeTraceOff:
			s.values().remove("trace");
			break;
		case RPCCode.CodeTrace: {
			String[] t = (String[]) s.values().get("trace");
			if (t != null)
				try {
					Files.write(Paths.get(t[0]), ("[" + t[1] + "/" + t[2] + "] " + str(a, "message") + "\n")
							.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				} catch (IOException | RuntimeException e) {
					throw new Fault(ERR_TRACE, "Cannot write the trace file " + t[0] + ": " + e);
				}
			break;
		}
		case RPCCode.CodeSessDetach:
			break;
		case RPCCode.CodeGetSession:
			return OMServer.loginInfo(m_settings, s);
		default:
			throw new Fault(OMServer.ERR_RPC, "Unknown RPC code " + c.rpcCode);
		}
		return r;
	}

	private static String str(ArgList a, String name)
	{
		ArgSpec s = a.getArg(name);
		return s == null ? null : s.getString();
	}

	private List<String> list(String key)
	{
		List<String> l = new ArrayList<String>();
		for (String v : m_settings.getProperty(key, "").split(","))
			if (!v.trim().isEmpty())
				l.add(v.trim());
		return l;
	}

	/**
	 * The kind of the service named in the settings.
	 */
	private String service(String name) throws Fault
	{
		String kind = name == null ? null : m_settings.getProperty("om.service." + name);
		if (kind == null)
			throw new Fault(ERR_NAME, "No business service " + name);
		return kind.trim();
	}

	private static int newObject(OMSession s, String prefix, String name)
	{
		int id = s.newObjectId();
		s.values().put(prefix + id, name);
		return id;
	}

	/**
	 * The name of the service the call is bound to.
	 */
	private static String target(OMSession s, Call c) throws Fault
	{
		Object name = c.objIdType == ArgType.TypeServiceId ? s.values().get("service." + c.objId) : null;
		if (name == null)
			throw new Fault(ERR_TARGET, "No service with id " + c.objId);
		return name.toString();
	}

	@SuppressWarnings("unchecked")
	private static Set<Integer> cancelled(OMSession s)
	{
		return (Set<Integer>) s.values().computeIfAbsent("cancelled", k -> ConcurrentHashMap.newKeySet());
	}

	/**
	 * "name=value;..." of an argument list's strings, ints and value lists, in order.
	 */
	private static String describe(ArgSpec list) throws Fault
	{
		if (list == null || list.getArgList() == null)
			throw new Fault(ERR_METHOD, "The call carries no argument list");
		StringBuilder sb = new StringBuilder();
		try {
			Packet p = new Packet();
			p.startPacket(0);
			p.writeDataBlock(list.getArgList());
			p.setData(p.toByteArray());
			for (int n = p.readInt(); n > 0; n--) {
				String name = p.readString();
				ArgSpec v = new ArgSpec();
				p.readDataBlock(v);
				Object val = v.getString() != null ? v.getString()
						: v.getValues() != null ? String.join(",", v.getValues())
						: v.getArgList() != null ? "(" + describe(v) + ")" : (Object) v.getInt();
				sb.append(sb.length() > 0 ? ";" : "").append(name).append('=').append(val);
			}
		} catch (CSSException | RuntimeException e) {
			throw new Fault(ERR_METHOD, "Bad argument list: " + e);
		}
		return sb.toString();
	}
}
