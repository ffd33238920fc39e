package com.garbeno.common.common;

import java.io.InputStream;
import java.util.Properties;

import com.garbeno.integration.util.SiebelTrace;

/**
 * Message catalogue: texts by error id from messages_&lt;lang&gt;.properties beside this class, enu by default.
 */
public final class CSSMsgMgr {

	private static final String DEFAULT_LANG = "enu";

	private static Properties s_messages;

	private CSSMsgMgr() {
	}

	/**
	 * Loads the catalogue of the language; an unknown language falls back to enu.
	 */
	public static synchronized void loadMessages(String lang) {
		Properties props = new Properties();
		try (InputStream in = open(lang)) {
			props.load(in);
		} catch (Exception e) {
			SiebelTrace.getInstance().trace(null, 1, "CSSMsgMgr.loadMessages", e.toString());
		}
		s_messages = props;
	}

	private static InputStream open(String lang) {
		InputStream in = CSSMsgMgr.class.getResourceAsStream("messages_" + lang + ".properties");
		return in != null ? in : CSSMsgMgr.class.getResourceAsStream("messages_" + DEFAULT_LANG + ".properties");
	}

	/**
	 * The text of the id with %1, %2 ... replaced by the arguments; never null. An id without
	 * a catalogue entry gives its arguments, or "Error id" when there are none.
	 */
	public static synchronized String get(int id, String... args) {
		if (s_messages == null)
			loadMessages(DEFAULT_LANG);
		String text = s_messages.getProperty(String.valueOf(id));
		if (text == null)
			return args.length == 0 ? "Error " + id : String.join(" ", args);
		for (int i = 0; i < args.length; i++)
			text = text.replace("%" + (i + 1), String.valueOf(args[i]));
		return text;
	}
}
