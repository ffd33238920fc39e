/*
 * Stand-in part: an RPC handler of the object-manager stand-in (OMServer), which stands in for the
 * object-manager application server the client libraries talk to.
 */
package com.garbeno.stubs.om;

import com.garbeno.om.sisnapi.ArgList;
import com.garbeno.om.sisnapi.IDataBlock;

/**
 * Answers one OM RPC code (APIConsts.RPCCode) for a logged-on session. Register handlers in
 * OMServer.registerHandlers or with OMServer.register.
 */
public interface RpcHandler
{
	/**
	 * The reply body: usually an ArgList; any IDataBlock may be returned to write a body by hand
	 * (e.g. a notify list). null is sent as an empty ArgList. Throw Fault for a NAK.
	 */
	IDataBlock handle(OMSession session, Call call) throws Fault;

	/**
	 * A received OM RPC request.
	 */
	final class Call
	{
		public final int rpcCode;
		public final int objIdType;		// APIConsts.ArgType, 0 when the call has no target
		public final int objId;			// 0 when objIdType is 0
		public final ArgList args;
		public final boolean oob;		// sent out of band (the high bit of the request type)

		Call(int rpcCode, int objIdType, int objId, ArgList args, boolean oob)
		{
			this.rpcCode = rpcCode;
			this.objIdType = objIdType;
			this.objId = objId;
			this.args = args;
			this.oob = oob;
		}
	}

	/**
	 * A refusal, answered with a NAK carrying this code and message.
	 */
	class Fault extends Exception
	{
		public final int code;

		public Fault(int code, String msg)
		{
			super(msg);
			this.code = code;
		}
	}
}
