/*
 * Drives the siebctl command-line tool under the Siebel home's gtwysrvr directory to create,
 * query, start, stop and delete a named service. The constructor picks the executable name, bin
 * directory case and query flag from the OS name. Each public action builds an argument list of
 * the executable, -r with the gtwysrvr root, an action flag, -S with the service name, -c and any
 * extra parameters. executeSiebctl starts the process with a rebuilt environment; the action then
 * waits for it to exit, reads its standard output once, and either maps the text to a status
 * string or throws ExecutionFailedException.
 */
package com.garbeno.opcgw.utils;

import com.garbeno.opcgw.cloudgateway.log.CloudGatewayLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SiebCtlUtil {

	private static final String OSName = "os.name"; 
	private static final String WinOS = "Windows"; 
	private CloudGatewayLogger logger = CloudGatewayLogger.getLogger(SiebCtlUtil.class);

	/**
	 * The executable name, bin directory name and query flag stay empty until init runs from the
	 * constructor; SIEBCTL is the full path built from them.
	 */
	private String siebctl = new String();
	private String BIN = new String();
	private String queryFlag = new String();
	String SIEBCTL;

	/**
	 * Read once when the class loads, so every instance and every path built below share the same
	 * Siebel home.
	 */
	private static final String SIEBELHOME = CommonUtils.getSiebelHome();
	private String rootdir = new StringBuilder(SIEBELHOME).append(File.separator).append("gtwysrvr").toString();

	public SiebCtlUtil() {

		init();
	}

	private int init() {

		// Windows uses siebctl.exe under BIN and queries with -v; any other OS name uses siebctl
		// under bin and queries with -l. Example on Linux with home /opt/s: SIEBCTL becomes
		// /opt/s/gtwysrvr/bin/siebctl.
		if (System.getProperty(OSName).startsWith(WinOS)) { 
			siebctl = "siebctl.exe";
			BIN = "BIN";
			queryFlag = "-v";
		} else {
			siebctl = "siebctl";
			BIN = "bin";
			queryFlag = "-l";
		}

		SIEBCTL = new StringBuilder(SIEBELHOME).append(File.separator).append("gtwysrvr")
				.append(File.separator).append(BIN).append(File.separator).append(siebctl).toString();
		
		return 0;
	}

	/**
	 * Runs siebctl with -a and returns "Created" when the output contains "200" anywhere. Output
	 * without it, including empty output, throws ExecutionFailedException, and a null or empty
	 * server throws IOException before anything is started.
	 */
	public String Create(String server, ArrayList<String> params)
			throws ExecutionFailedException, IOException {

		String status = new String();
		Process process = null;
		int charsRead = 0;
		String resultString = new String();

		char[] in = new char[1048576];
		StringBuffer buff = new StringBuffer();

		if (server == null || server.isEmpty()) {
			throw new IOException();
		}

		// Extra parameters follow -c in the given order. Example: server GW with params [x] gives
		// SIEBCTL -r root -a -S GW -c x.
		ArrayList<String> command = new ArrayList<String>(Arrays.asList(SIEBCTL, "-r", rootdir, "-a",
				"-S", server, "-c"));

		if (params != null && !params.isEmpty()) {
			command.addAll(params);
		}

		process = executeSiebctl(command);

		if (process == null) {
			throw new ExecutionFailedException();
		}

		// An interrupt only restarts the wait, so this loop returns only once the process has
		// exited.
		while (true) {
			try {
				process.waitFor();
				break;
			} catch (InterruptedException e1) {

				continue;
			}
		}

		InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
		BufferedReader stdInput = new BufferedReader(inputStreamReader);

		try {
			// One read of at most 1048576 chars. Output beyond that is never examined; no output
			// at all (-1) leaves the buffer empty, which is a failure below.
			charsRead = stdInput.read(in, 0, 1048576);
		} catch (IOException e) {
			throw new IOException();
		}

		buff.append(in, 0, Math.max(charsRead, 0));

		resultString = buff.toString();

		if (resultString.contains("200")) {
			status = "Created";
		} else {
			throw new ExecutionFailedException();
		}

		return status;
	}

	/**
	 * Runs siebctl with the OS-specific query flag and maps the output to "not exist", "started"
	 * or "stopped", with the same null-server and missing-output failures as Create.
	 */
	public String Query(String server, ArrayList<String> params) throws ExecutionFailedException, IOException {

		String status = new String();
		Process process = null;
		int charsRead = 0;
		String resultString = new String();
		
		char[] in = new char[1048576];
		StringBuffer buff = new StringBuffer();

		if (server == null || server.isEmpty()) {
			throw new IOException();
		}

		ArrayList<String> command = new ArrayList<String>(Arrays.asList(SIEBCTL, "-r", rootdir, queryFlag,
				"-S", server, "-c"));

		if (params != null && !params.isEmpty()) {
			command.addAll(params);
		}

		process = executeSiebctl(command);

		if (process == null) {
			throw new ExecutionFailedException();
		}

		while (true) {
			try {
				process.waitFor();
				break;
			} catch (InterruptedException e1) {
				
				continue;
			}
		}

		InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
		BufferedReader stdInput = new BufferedReader(inputStreamReader);

		try {
			charsRead = stdInput.read(in, 0, 1048576);
		} catch (IOException e) {
			throw new IOException();
		}

		buff.append(in, 0, Math.max(charsRead, 0));

		resultString = buff.toString();

		// Each of 2000, 2001 and 2002 contains 200, so the outer check passes for any of them. The
		// inner tests run in the order 2002, 2001, 2000, so output containing both 2001 and 2002
		// yields "not exist". Output with 200 but none of the three, such as 2003, throws after a
		// debug log line.
		if (resultString.contains("200")) {
			if (resultString.contains("2002")) {
				logger.logdebug("Siebctl output has 2002");
				status = "not exist";
			} else if (resultString.contains("2001")) {
				logger.logdebug("Siebctl output has 2001");
				status = "started";
			} else if (resultString.contains("2000")) {
				logger.logdebug("Siebctl output has 2000");
				status = "stopped";
			} else {
				logger.logdebug("Siebctl output has inconsistent return value on query");
				throw new ExecutionFailedException();
			}
		} else {
			throw new ExecutionFailedException();
		}

		return status;
	}

	/**
	 * Same flow as Create with the -s flag. The initial "Started" value is returned only after the
	 * output check passes, because a miss throws.
	 */
	public String Start(String server, ArrayList<String> params) throws IOException, ExecutionFailedException {
		
		String status = new String("Started");
		Process process = null;
		int charsRead = 0;
		String resultString = new String();
		
		char[] in = new char[1048576];
		StringBuffer buff = new StringBuffer();

		if (server == null || server.isEmpty()) {
			throw new IOException();
		}
		ArrayList<String> command = new ArrayList<String>(Arrays.asList(SIEBCTL, "-r", rootdir, "-s",
				"-S", server, "-c"));
		if (params != null && !params.isEmpty()) {
			command.addAll(params);
		}

		process = executeSiebctl(command);

		if (process == null) {
			throw new ExecutionFailedException();
		}

		while (true) {
			try {
				process.waitFor();
				break;
			} catch (InterruptedException e1) {
				
				continue;
			}
		}

		InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
		BufferedReader stdInput = new BufferedReader(inputStreamReader);

		try {
			charsRead = stdInput.read(in, 0, 1048576);
		} catch (IOException e) {
			throw new IOException();
		}

		buff.append(in, 0, Math.max(charsRead, 0));

		resultString = buff.toString();

		if (resultString.contains("200")) {
			status = "Started";
		} else {
			throw new ExecutionFailedException();
		}

		return status;
	}

	/**
	 * Same flow as Create with the -k flag, returning "Stopped" when the output contains 200.
	 */
	public String Stop(String server, ArrayList<String> params) throws IOException, ExecutionFailedException {

		String status = new String("Stopped");
		Process process = null;
		int charsRead = 0;
		String resultString = new String();
		
		char[] in = new char[1048576];
		StringBuffer buff = new StringBuffer();

		if (server == null || server.isEmpty()) {
			throw new IOException();
		}

		ArrayList<String> command = new ArrayList<String>(Arrays.asList(SIEBCTL, "-r", rootdir, "-k",
				"-S", server, "-c"));

		if (params != null && !params.isEmpty()) {
			command.addAll(params);
		}

		process = executeSiebctl(command);

		if (process == null) {
			throw new ExecutionFailedException();
		}

		while (true) {
			try {
				process.waitFor();
				break;
			} catch (InterruptedException e1) {
				
				continue;
			}
		}

		InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
		BufferedReader stdInput = new BufferedReader(inputStreamReader);

		try {
			charsRead = stdInput.read(in, 0, 1048576);
		} catch (IOException e) {
			throw new IOException();
		}

		buff.append(in, 0, Math.max(charsRead, 0));

		resultString = buff.toString();

		if (resultString.contains("200")) {
			status = "Stopped";
		} else {
			throw new ExecutionFailedException();
		}

		return status;
	}

	/**
	 * Same flow as Create with the -d flag, returning "Deleted" when the output contains 200.
	 */
	public String Delete(String server, ArrayList<String> params) throws IOException, ExecutionFailedException {

		String status = new String("Deleted");
		Process process = null;
		int charsRead = 0;
		String resultString = new String();

		char[] in = new char[1048576];
		StringBuffer buff = new StringBuffer();

		if (server == null || server.isEmpty()) {
			throw new IOException();
		}

		ArrayList<String> command = new ArrayList<String>(Arrays.asList(SIEBCTL, "-r", rootdir, "-d",
				"-S", server, "-c"));

		if (params != null && !params.isEmpty()) {
			command.addAll(params);
		}

		process = executeSiebctl(command);

		if (process == null) {
			throw new ExecutionFailedException();
		}

		while (true) {
			try {
				process.waitFor();
				break;
			} catch (InterruptedException e1) {
				
				continue;
			}
		}

		InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
		BufferedReader stdInput = new BufferedReader(inputStreamReader);

		try {
			charsRead = stdInput.read(in, 0, 1048576);
		} catch (IOException e) {
			throw new IOException();
		}

		buff.append(in, 0, Math.max(charsRead, 0));

		resultString = buff.toString();

		if (resultString.contains("200")) {
			status = "Deleted";
		} else {
			throw new ExecutionFailedException();
		}

		return status;
	}

	/**
	 * Starts siebctl with the given arguments in an environment reduced to the
	 * Siebel gateway paths.
	 * 
	 * @param command List of arguments for the Siebctl Process.
	 * @return the started siebctl process, or {@code null} if it could not be
	 *         started.
	 */
	private Process executeSiebctl(List<String> command) {
		
		Process process = null;
		ProcessBuilder processBuilder = null;
		Map<String, String> env = null;
		String path = null;
		String libpath = null;
		String ld_lib_path = null;
		String shlib_path = null;
		String path_new = null;
		String classpath = null;
		String env_key = null;
		String env_val = null;
		String OS = null;

		try {
			processBuilder = new ProcessBuilder(command);
			// The builder's environment starts as a copy of this JVM's environment. The library
			// search variables are saved before clear() so they can be appended after the
			// gateway's own entries; everything else the parent had is dropped.
			env = processBuilder.environment();
			path = env.get("PATH");
			libpath = env.get("LIBPATH");
			ld_lib_path = env.get("LD_LIBRARY_PATH");
			shlib_path = env.get("SHLIB_PATH");
			env.clear();

			// PATH puts gtwysrvr/bin first, then the saved PATH. If the parent had no PATH,
			// StringBuilder appends the text null.
			path_new = new StringBuilder(SIEBELHOME).append(File.separator).append("gtwysrvr")
					.append(File.separator).append("bin").append(File.pathSeparator)
					.append(path).toString();

			// CLASSPATH is replaced outright by the single setup.jar in gtwysrvr/bin rather than
			// extended.
			classpath = new StringBuilder(SIEBELHOME).append(File.separator).append("gtwysrvr")
					.append(File.separator).append("bin").append(File.separator)
					.append("setup.jar").toString();

			OS = System.getProperty("os.name").toLowerCase();

			env_key = "PATH";
			env_val = path_new;

			env.put(env_key, env_val);

			env_key = "CLASSPATH";
			env_val = classpath;

			env.put(env_key, env_val);

			
			// At most one library variable is set, chosen by the lower-cased OS name:
			// LD_LIBRARY_PATH for Linux and SunOS, LIBPATH for AIX, and SHLIB_PATH plus
			// SIEBEL_CRASH_HANDLER=0 for HP-UX. Windows and other systems get only PATH and
			// CLASSPATH. Each value puts gtwysrvr/lib before the saved one, for example
			// /opt/s/gtwysrvr/lib:null when the parent had none.
			if (OS.contains("linux") == true || OS.contains("sunos") == true) {

				env_key = "LD_LIBRARY_PATH";
				env_val = SIEBELHOME + "/gtwysrvr/lib:" + ld_lib_path;

				env.put(env_key, env_val);

			} else if (OS.contains("aix") == true) {

				env_key = "LIBPATH";
				env_val = SIEBELHOME + "/gtwysrvr/lib:" + libpath;

				env.put(env_key, env_val);

			} else if (OS.contains("hp-ux") == true) {

				env_key = "SHLIB_PATH";
				env_val = SIEBELHOME + "/gtwysrvr/lib:" + shlib_path;

				env.put(env_key, env_val);

				env_key = "SIEBEL_CRASH_HANDLER";
				env_val = "0";

				env.put(env_key, env_val);
			}
			process = processBuilder.start();
		} catch (Exception e) {
			logger.logexception("Exception :Unable to modify the Gateway Service.", e);
			return null;
		}

		return process;
	}

}
