package com.raltetix.rs.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were first put; putting a key again replaces its value in
 * place. toQueryString gives the form-encoded body (key=value joined by '&', values URL-encoded in
 * UTF-8, a null value sent as empty).
 */
public class ParamMap {

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, int value) {
		params.put(key, Integer.toString(value));
	}

	public void put(String key, long value) {
		params.put(key, Long.toString(value));
	}

	public void put(String key, boolean value) {
		params.put(key, value ? "1" : "0");
	}

	public void clear() {
		params.clear();
	}

	public String toQueryString() {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(entry.getKey()).append('=');
			if (entry.getValue() != null) {
				try {
					query.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					query.append(entry.getValue());
				}
			}
		}
		return query.toString();
	}

	/**
	 * The session key handed to the engine and kept for a reconnect: the options as a query string.
	 */
	public String getSessionKey() {
		return toQueryString();
	}

	@Override
	public String toString() {
		return params.toString();
	}
}
