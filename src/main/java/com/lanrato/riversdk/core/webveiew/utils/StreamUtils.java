/*
 * Opens a cached resource file as an InputStream, using its entry's directory and file name.
 * Returns null when the entry is null, the file is absent or opening fails, and the caller must
 * close any stream it receives.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class StreamUtils {
	public static InputStream getInputStream(CacheEntry resource) {
		File file = null;
		InputStream stream = null;
		if (resource == null) { 
			return stream;
		} 
		file = new File(resource.getFilePath() + File.separator + resource.getFileName());
		if (file.exists()) {
			try {
				stream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return stream;
	}
}
