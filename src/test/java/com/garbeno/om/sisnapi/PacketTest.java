/*
 * Checks Packet's wire format. Data blocks are written after a packet header and read back from
 * the raw bytes, request headers sit at fixed int offsets, and malformed bodies raise ArgException
 * or CSSException. roundTrip is the shared path: encode into one Packet, copy its bytes into a
 * fresh Packet with setData, then decode into the target block.
 */
package com.garbeno.om.sisnapi;

import static org.junit.jupiter.api.Assertions.*;

import com.garbeno.common.common.CSSException;
import com.garbeno.om.sisnapi.APIConsts.ArgType;
import com.garbeno.om.sisnapi.APIConsts.RPCCode;

import java.nio.ByteBuffer;
import org.junit.jupiter.api.Test;

class PacketTest {

	/** Encodes the block after a general header and decodes it from the bytes. */
	private static Packet roundTrip(IDataBlock out, IDataBlock in) throws CSSException {
		Packet p = new Packet();
		p.startPacket(APIConsts.MessageType.TypeACK);
		p.writeDataBlock(out);
		Packet r = new Packet();
		// setData receives the whole byte array, header included.
		r.setData(p.toByteArray());
		r.readDataBlock(in);
		return r;
	}

	@Test
	void everyEncodedArgTypeRoundTrips() throws Exception {
		ArgList inner = new ArgList();
		inner.addArg("k", new ArgSpec("v"));
		ArgList a = new ArgList();
		a.addArg("int", new ArgSpec(-7));
		a.addArg("bool", new ArgSpec(true));
		a.addArg("svc", new ArgSpec(12, ArgType.TypeServiceId));
		a.addArg("req", new ArgSpec(7, ArgType.TypeRequestId));
		a.addArg("bo", new ArgSpec(5, ArgType.TypeBusObjId));
		a.addArg("bc", new ArgSpec(6, ArgType.TypeBusCompId));
		a.addArg("str", new ArgSpec("Grüße"));
		a.addArg("nul", new ArgSpec((String) null));
		a.addArg("blob", new ArgSpec(new byte[] { 0, -1, 2 }));
		a.addArg("vals", new ArgSpec(new String[] { "a", null, "" }));
		a.addArg("objs", new ArgSpec(new ObjectSpec[] { new ObjectSpec() }));
		a.addArg("flds", new ArgSpec(new FieldSpec[] { new FieldSpec(), new FieldSpec() }));
		a.addArg("args", new ArgSpec(inner));
		a.addArg("int", new ArgSpec(42));		// same name replaces

		ArgList b = new ArgList();
		Packet r = roundTrip(a, b);
		// Nothing is left unread, so decoding consumed exactly the bytes that encoding wrote.
		assertEquals(0, r.remaining());
		// Only the replacement value 42 survives, not -7.
		assertEquals(42, b.getArg("int").getInt());
		assertTrue(b.getArg("bool").getBool());
		// Typed ints keep their ArgType through the round trip, not just their value.
		assertEquals(ArgType.TypeServiceId, b.getArg("svc").getType());
		assertEquals(12, b.getArg("svc").getInt());
		assertEquals(7, b.getArg2("req").getInt());
		assertEquals(5, b.getArg("bo").getInt());
		assertEquals(6, b.getArg("bc").getInt());
		assertEquals("Grüße", b.getArg("str").getString());
		assertNull(b.getArg("nul").getString());
		assertArrayEquals(new byte[] { 0, -1, 2 }, b.getArg("blob").getBytes());
		// Null and empty entries in a value list stay distinct after decoding.
		assertArrayEquals(new String[] { "a", null, "" }, b.getArg("vals").getValues());
		assertEquals(1, b.getArg("objs").getObjectList().length);
		assertEquals(2, b.getArg("flds").getFieldList().length);
		assertEquals("v", b.getArg("args").getArgList().getArg("k").getString());
		assertNull(b.getArg("missing"));
	}

	@Test
	void badArgumentsAndBadDataFail() throws Exception {
		// An ArgSpec built with no value cannot make the round trip.
		CSSException e = assertThrows(CSSException.class, () -> roundTrip(new ArgSpec(), new ArgSpec()));
		assertEquals(8716693, e.getErrorCode());
		// Asking a string arg for an int throws an ArgException instead of converting.
		assertThrows(ArgException.class, () -> new ArgSpec("s").getInt());
		// unknown type, negative count, length past the end, huge notify count
		int[][] bodies = { { 99 }, { ArgType.TypeValList, -1 }, { ArgType.TypeString, 50 },
				{ ArgType.TypeNotifyList, 1, 0, 0, 1000000 }, { ArgType.TypeString, -2 } };
		// errors[i] is expected for bodies[i]. The unknown type, the negative count and the huge
		// notify count raise ArgException. The string lengths of 50 past the end and -2 raise
		// CSSException.
		Class<?>[] errors = { ArgException.class, ArgException.class, CSSException.class, ArgException.class, CSSException.class };
		for (int i = 0; i < bodies.length; i++) {
			int[] body = bodies[i];
			// raw writes the ints as they are, so the receiver sees exactly these words after the
			// header. Its getDecoded stays empty because roundTrip decodes into a new ArgSpec
			// instead.
			IDataBlock raw = new IDataBlock() {
				public void addEncoded(Packet p) {
					for (int v : body)
						p.writeInt(v);
				}
				public void getDecoded(Packet p) {
				}
			};
			assertThrows(errors[i].asSubclass(Throwable.class), () -> roundTrip(raw, new ArgSpec()), "case " + i);
		}
		// Eight zero bytes are not accepted as packet data.
		assertThrows(CSSException.class, () -> new Packet().setData(new byte[8]));
	}

	@Test
	void requestHeaderAndBody() throws Exception {
		LogonRequest l = new LogonRequest("/E/O", "u", null, APIConsts.SIS_SVC_OBJMGR, true, 0, APIConsts.SisnsiomVersion, "s", "c");
		l.setSessionId(0x1f);
		l.setSequence(4);
		l.startRequest();
		ByteBuffer b = ByteBuffer.wrap(l.toByteArray());
		// Header ints hold the total length at byte 0, the message type at 4, the request type at
		// 12, the session id at 16 and the sequence at 20. The length equals the whole array.
		assertEquals(b.capacity(), b.getInt(0));
		assertEquals(APIConsts.MessageType.TypeRequest, b.getInt(4));
		assertEquals(102, b.getInt(12));
		assertEquals(0x1f, b.getInt(16));
		assertEquals(4, b.getInt(20));
		Packet r = new Packet();
		r.setData(l.toByteArray());
		// The four ints read here come before the logon body.
		for (int i = 0; i < 4; i++)
			r.readInt();
		// readString returns null for the null field, which concatenation prints as null. The two
		// ints follow the three strings.
		assertEquals("/E/O u null 2 1", r.readString() + " " + r.readString() + " " + r.readString() + " "
				+ r.readInt() + " " + r.readInt());

		// re-encoding starts over
		l.startRequest();
		// A second startRequest yields the same length, so encoding restarts rather than
		// appending.
		assertEquals(b.capacity(), l.toByteArray().length);

		l.setRequestType(999);
		// The unknown request type 999 is rejected when the request is started.
		assertEquals(8716695, assertThrows(CSSException.class, l::startRequest).getErrorCode());
	}

	@Test
	void outOfBandCancelSetsHighBitAndTargetIdIsOptional() throws Exception {
		ArgList a = new ArgList();
		a.addArg("requestId", new ArgSpec(7, ArgType.TypeRequestId));
		OMRPCRequest cancel = new OMRPCRequest(RPCCode.CodeOOBCancelQuery, 0, 0, a);
		cancel.startRequest();
		ByteBuffer c = ByteBuffer.wrap(cancel.toByteArray());
		// 0x80000191 is 401 with the high bit set. The plain call below has 401 at the same
		// offset, so out of band adds only that bit.
		assertEquals(0x80000191, c.getInt(12));
		// The RPC code itself sits at offset 28 and the object id type at 32.
		assertEquals(1001, c.getInt(28));
		assertEquals(0, c.getInt(32));
		assertEquals(1, c.getInt(36));			// no target id: the arg count follows

		OMRPCRequest call = new OMRPCRequest(RPCCode.CodeSrvcInvokeMethod, ArgType.TypeServiceId, 9, null);
		call.startRequest();
		ByteBuffer s = ByteBuffer.wrap(call.toByteArray());
		assertEquals(401, s.getInt(12));
		// With a target id, 9 takes offset 36 and the arg count moves to 40. That makes 44 bytes
		// in all, with no arg bodies.
		assertEquals(9, s.getInt(36));
		assertEquals(0, s.getInt(40));			// null args go as an empty list
		assertEquals(44, s.capacity());
	}
}
