package com.garbeno.common.util;

import java.io.File;
import java.io.IOException;

public class FileManager {

	/**
	 * Creates a new empty file with a unique name in the system temp directory.
	 */
	public static File createTempFile(String prefix, String suffix) throws IOException {
		return File.createTempFile(prefix, suffix);
	}
}
