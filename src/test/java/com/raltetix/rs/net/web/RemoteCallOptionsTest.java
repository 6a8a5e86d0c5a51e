/*
 * Checks the two query strings RemoteCallOptions builds. sendOptions fills its store with
 * form-encoded entries, then serverRecord and, only while fsslMode is unset, fssl=1. saveToFile
 * writes rc50.data under the context's files directory without either of those two entries, and
 * returns false once NetUtil has no context.
 */
package com.raltetix.rs.net.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.raltetix.rs.util.NetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RemoteCallOptionsTest {

	@Test
	public void sentOptionsCarryTheSslModeAndSavedOnesDoNot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NetUtil.context = app;
		RemoteCallOptions options = new RemoteCallOptions();
		// The space and the ampersand test the encoding: "R1 2&3" must become "R1+2%263", so its
		// ampersand cannot split the entry in two.
		options.roomID = "R1 2&3";
		options.serverRecord = true;
		options.sendOptions();
		String sent = options.store.toQueryString();
		assertTrue(sent, sent.contains("&roomID=R1+2%263&"));
		// With fsslMode left at its default, serverRecord=1 is followed by fssl=1 as the last
		// entry.
		assertTrue(sent, sent.endsWith("&serverRecord=1&fssl=1"));

		// a set ssl mode adds no fssl entry
		RemoteCallOptions secure = new RemoteCallOptions();
		secure.fsslMode = 2;
		secure.sendOptions();
		assertTrue(secure.store.toQueryString().endsWith("&serverRecord=0"));

		assertTrue(options.saveToFile());
		String saved = new String(Files.readAllBytes(new File(app.getFilesDir(), "rc50.data").toPath()), "UTF-8");
		assertTrue(saved, saved.contains("&roomID=R1+2%263&"));
		assertFalse(saved, saved.contains("serverRecord") || saved.contains("fssl"));
		// without a context there is no file to write
		NetUtil.context = null;
		assertFalse(options.saveToFile());
	}
}
