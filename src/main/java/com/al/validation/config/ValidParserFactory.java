/*
 * Each call returns a new JSON parser for a URL, or a new default output renderer.
 */
package com.al.validation.config;

import java.net.URL;

public abstract class ValidParserFactory {
	public static ValidParser getValidParser(URL url) {
		return new JsonValidParser(url);
	}

	public static ValidOutParser getValidOutParser() {
		return new DefValidOutParser();
	}
}
