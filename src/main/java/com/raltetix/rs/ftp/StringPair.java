package com.raltetix.rs.ftp;

public class StringPair {
	/**
	 * Plain holder with package-private fields, which may be null.
	 */
	String	first;
	String	second;

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}
}
