package com.garbeno.om.sisnapi;

import com.garbeno.common.common.CSSException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A SISN packet: a growable big-endian buffer that is written by the encoders and read back by the
 * decoders. The general header (SISGenHeaderSize = 12 bytes) holds the total length, the message
 * type and the header version. Strings are an int byte count and the UTF-8 bytes, byte arrays an
 * int count and the bytes; null is written as the count -1. Booleans travel as int 0 or 1.
 */
public class Packet
{
	// Offset of the total length and the message type in the general header
	private static final int LEN_OFFSET		= 0;

	protected byte[] m_buf = new byte[256];

	// Bytes written so far, or bytes loaded by setData
	protected int m_len = 0;

	// Read position
	protected int m_pos = 0;

	protected int m_msgType = 0;
	protected int m_sessionId = 0;
	protected int m_sequence = 0;

	public Packet()
	{
	}

	public int getSessionId()
	{ return m_sessionId; }

	public void setSessionId(int id)
	{ m_sessionId = id; }

	public int getSequence()
	{ return m_sequence; }

	/**
	 * The sequence is written by startRequest, so it must be set before the request is encoded.
	 */
	public void setSequence(int seq)
	{ m_sequence = seq; }

	public int getMessageType()
	{ return m_msgType; }

	/**
	 * Clears the buffer and writes the general header. The length is patched by finishPacket.
	 */
	public void startPacket(int msgType) throws CSSException
	{
		m_len = 0;
		m_pos = 0;
		m_msgType = msgType;
		writeInt(0);
		writeInt(msgType);
		writeInt(APIConsts.SIS_GENHDR_VERSION);
	}

	/**
	 * Patches the total length into the general header.
	 */
	public void finishPacket()
	{
		putInt(m_buf, LEN_OFFSET, m_len);
	}

	/**
	 * The finished packet, header included.
	 */
	public byte[] toByteArray()
	{
		finishPacket();
		return Arrays.copyOf(m_buf, m_len);
	}

	/**
	 * Loads received bytes (a whole packet) and positions the reader after the general header.
	 */
	public void setData(byte[] data) throws CSSException
	{
		if (data == null || data.length < APIConsts.SISGenHeaderSize)
			throw new CSSException(65535, "Truncated packet");
		m_buf = data;
		m_len = data.length;
		m_pos = 0;
		readInt();
		m_msgType = readInt();
		readInt();
	}

	/**
	 * Writes the finished packet to the stream.
	 */
	public void writeTo(OutputStream out) throws IOException
	{
		finishPacket();
		out.write(m_buf, 0, m_len);
		out.flush();
	}

	/**
	 * Reads one whole packet from the stream: the general header first, then the rest as its
	 * length says. An end of stream, a length below the header size or above maxLen gives an
	 * IOException.
	 */
	public static byte[] readPacket(InputStream in, int maxLen) throws IOException
	{
		DataInputStream din = new DataInputStream(in);
		int len = din.readInt();
		if (len < APIConsts.SISGenHeaderSize || len > maxLen)
			throw new IOException("Invalid packet length " + len);
		byte[] data = new byte[len];
		putInt(data, LEN_OFFSET, len);
		din.readFully(data, 4, len - 4);
		return data;
	}

	/*
	 * Writers
	 */
	public void writeInt(int v)
	{
		ensure(4);
		putInt(m_buf, m_len, v);
		m_len += 4;
	}

	public void writeBool(boolean b)
	{
		writeInt(b ? 1 : 0);
	}

	public void writeString(String s)
	{
		writeBytes(s == null ? null : s.getBytes(StandardCharsets.UTF_8));
	}

	public void writeBytes(byte[] b)
	{
		if (b == null) {
			writeInt(-1);
			return;
		}
		writeInt(b.length);
		ensure(b.length);
		System.arraycopy(b, 0, m_buf, m_len, b.length);
		m_len += b.length;
	}

	/**
	 * Data blocks carry no framing of their own; the block writes its fields.
	 */
	public void writeDataBlock(IDataBlock block) throws CSSException
	{
		block.addEncoded(this);
	}

	/*
	 * Readers
	 */
	public int readInt() throws CSSException
	{
		need(4);
		int v = ((m_buf[m_pos] & 0xff) << 24) | ((m_buf[m_pos + 1] & 0xff) << 16)
				| ((m_buf[m_pos + 2] & 0xff) << 8) | (m_buf[m_pos + 3] & 0xff);
		m_pos += 4;
		return v;
	}

	public String readString() throws CSSException
	{
		byte[] b = readBytes();
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	public byte[] readBytes() throws CSSException
	{
		int n = readInt();
		if (n == -1)
			return null;
		if (n < -1)
			throw new CSSException(65535, "Invalid length " + n + " in packet");
		need(n);
		byte[] b = Arrays.copyOfRange(m_buf, m_pos, m_pos + n);
		m_pos += n;
		return b;
	}

	public void readDataBlock(IDataBlock block) throws CSSException
	{
		block.getDecoded(this);
	}

	/**
	 * Bytes not yet read.
	 */
	public int remaining()
	{ return m_len - m_pos; }

	private void need(int n) throws CSSException
	{
		if (n > m_len - m_pos)
			throw new CSSException(65535, "Truncated packet");
	}

	private void ensure(int n)
	{
		if (m_len + n > m_buf.length)
			m_buf = Arrays.copyOf(m_buf, Math.max(m_buf.length * 2, m_len + n));
	}

	private static void putInt(byte[] buf, int off, int v)
	{
		buf[off] = (byte)(v >>> 24);
		buf[off + 1] = (byte)(v >>> 16);
		buf[off + 2] = (byte)(v >>> 8);
		buf[off + 3] = (byte)v;
	}
}
