/*
 * Helpers for detecting a rooted device and running shell commands. isRooted reports whether any
 * of a fixed list of su binary paths exists. runCommand either runs the command directly or starts
 * an su shell, writes the command and then "exit" to it, and does not wait for the process to
 * finish.
 */
package com.raltetix.rs.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class RootChecker {
	private static final String LOG_TAG = "api";

	private static Process shellProcess;
	private static OutputStream shellStream;

	public static int getPermissions(String path) {
		// Readable adds 0x444 and writable adds 0x222, so a readable, writable file gives 0x666
		// and a missing file gives 0.
		int result = 0;
		File tmpFile = new File(path);
		if (tmpFile.exists()) {
			if (tmpFile.canRead()) {
				result |= 0x444;
			}
			if (tmpFile.canWrite()) {
				result |= 0x222;
			}
		}
		return result;
	}

	public static boolean isRooted() {
		return checkSuBinaries();
	}

	public static boolean checkSuBinaries() {
		boolean doesExist = false;

		// The short-circuit OR stops at the first path that exists.
		doesExist = doesExist
				|| fileExists("/system/bin/su")
				|| fileExists("/sbin/su")
				|| fileExists("/system/bin/su")
				|| fileExists("/system/xbin/su")
				|| fileExists("/data/local/xbin/su")
				|| fileExists("/data/local/bin/su")
				|| fileExists("/system/sd/xbin/su")
				|| fileExists("/system/bin/failsafe/su")
				|| fileExists("/data/local/su")
				|| fileExists("/system/xbin/su");
		return doesExist;
	}

	public static boolean fileExists(String path) {
		try {
			File file = new File(path);
			return file.exists();
		} catch (Exception e) {
			// Errors from exists(), such as a SecurityException, count as the file not being
			// there.
			return false;
		}
	}

	public static boolean runCommand(String command, boolean isRoot) {
		OutputStream outputStream = null;
		try {
			String executable;
			if (isRoot)
				executable = "su";
			else {
				executable = command;
			}
			// Without root, Runtime.exec splits the whole command string on whitespace instead of
			// passing it to a shell.
			Process process = Runtime.getRuntime().exec(executable);
			if (isRoot) {
				outputStream = process.getOutputStream();
				writeLine(outputStream, command);
				writeLine(outputStream, "exit");
			}
		} catch (Exception e) {
			RemoteCallLogger.error(LOG_TAG, e.getMessage());
			return false;
		}
		try {
			if (outputStream != null)
				outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// True means the process started and its input was written, not that the command
		// succeeded, because the process is never waited on.
		return true;
	}

	public static String callerLocation() {
		// Stack index 1 is the method that called callerLocation.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		return String.format("%s(%d) %s: ",
				new Object[] { caller.getFileName(),
						Integer.valueOf(caller.getLineNumber()),
						caller.getMethodName() });
	}

	private static void writeLine(OutputStream output, String commandLine)
			throws Exception {
		String command = commandLine + "\n";
		// The trailing newline makes the su shell run the text as one command line.
		output.write(command.getBytes("ASCII"));
	}
}
