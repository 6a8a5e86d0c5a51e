/*
 * Plain holder of update prompt fields, with empty-string and flag defaults.
 */
package com.raltetix.rs.update;

public class UpdateInfo {
	int count;
	boolean enabled = true;
	String label;
	String title = "";
	String message = "";
	String description = "";
	boolean forced;
	boolean hidden = false;
	String summary = "";
	boolean cancelable = false;

}
