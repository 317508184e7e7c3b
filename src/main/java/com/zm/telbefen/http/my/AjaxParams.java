/*
 * Collects text fields and file parts in insertion order. MultiPartRequest reads the three
 * package-private maps directly to build its body.
 */
package com.zm.telbefen.http.my;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Text fields and files of a multipart upload.
 */
public class AjaxParams {
	final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	/**
	 * Keyed like fileParams, so each file part carries the content type given with it.
	 */
	final Map<String, String> fileTypes = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// A null key or value is dropped without error.
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * Adds a file part; the file must exist now.
	 */
	public void put(String key, File file, String contentType) throws FileNotFoundException {
		// Existence is checked here, but the file's bytes are read later, in
		// MultiPartRequest.getBody.
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		// Reusing a key replaces the earlier file and its type.
		fileParams.put(key, file);
		fileTypes.put(key, contentType);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (result.length() > 0) {
				result.append("&");
			}
			result.append(entry.getKey()).append("=").append(entry.getValue());
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			if (result.length() > 0) {
				result.append("&");
			}
			result.append(entry.getKey()).append("=FILE");
		}
		return result.toString();
	}
}
