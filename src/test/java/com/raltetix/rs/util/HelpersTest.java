/*
 * Checks small utility classes: the AesCipher round trip, RootChecker's file and command probes,
 * the limited stack trace and model detection, CommandExecutor's line callback and
 * NativeLibLoader's two load modes. Several tests read the host file system or run host commands,
 * so they depend on the machine running them.
 */
package com.raltetix.rs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raltetix.rs.application.RCApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void aesCipherTextDecryptsBack() throws Exception {
        // Mixes Hangul and ASCII so the round trip covers multibyte characters.
        String plain = "연결번호 123456 / remote support";
        String encrypted = AesCipher.encrypt(plain);
        assertNotEquals(plain, encrypted);
        assertEquals(plain, AesCipher.decrypt(encrypted));
        // the same text always gives the same cipher text (fixed key and IV)
        assertEquals(encrypted, AesCipher.encrypt(plain));
        // An empty string decrypts to an empty string instead of failing.
        assertEquals("", AesCipher.decrypt(""));
    }

    @Test
    public void rootCheckerReadsTheFileSystem() throws Exception {
        // Checked first so that a false isRooted reflects this host.
        assertFalse(new File("/system/xbin/su").exists());
        assertFalse(RootChecker.isRooted());

        File file = Files.createTempFile("perm", ".txt").toFile();
        assertTrue(RootChecker.fileExists(file.getPath()));
        assertEquals(0x666, RootChecker.getPermissions(file.getPath()));
        // A missing path gives 0 rather than an exception.
        assertEquals(0, RootChecker.getPermissions(file.getPath() + ".none"));

        assertTrue(RootChecker.callerLocation().startsWith("HelpersTest.java("));
        // The location reads as the file name, a parenthesised part, the calling method and ": ".
        assertTrue(RootChecker.callerLocation().endsWith("rootCheckerReadsTheFileSystem: "));
        // A command that exits normally gives true; one that cannot run gives false.
        assertTrue(RootChecker.runCommand("true", false));
        assertFalse(RootChecker.runCommand("/no/such/command", false));
    }

    @Test
    public void stackTraceAndDeviceModel() {
        String trace = StackTraceHelperKt.getLimitedStackTrace(3);
        assertTrue(trace, trace.startsWith("[") && trace.contains("getStackTrace"));
        // Three entries joined by ", " inside brackets, one of them the getStackTrace frame.
        assertEquals(3, trace.split(", ").length);

        ShadowBuild.setModel("Pixel Fold");
        // The detector reads the model on each call, so changing it between calls changes the
        // answer.
        assertTrue(PixelFoldDetector.INSTANCE.isPixelFold());
        ShadowBuild.setModel("Pixel 8");
        assertFalse(PixelFoldDetector.INSTANCE.isPixelFold());
    }

    @Test
    public void commandOutputArrivesLineByLine() {
        List<String> lines = new ArrayList<>();
        CommandExecutor.execute("printf one\\ntwo\\n", lines::add);
        // Output is split on newlines with no empty entry after the last one; a command that
        // cannot run yields no lines.
        assertEquals(Arrays.asList("one", "two"), lines);

        lines.clear();
        CommandExecutor.execute("/no/such/command", lines::add);
        assertTrue(lines.isEmpty());
    }

    @Test
    public void nativeLibraryLoadsFromItsPath() {
        assertTrue(RCApplication.appContext != null);
        // A shared library shipped with the running JDK, so a real file is loaded.
        String library = System.getProperty("java.home") + "/lib/libsyslookup.so";
        assertEquals(NativeLibLoader.LOAD_PLAIN, NativeLibLoader.loadLibrary(library));
        // The :s suffix selects the second load mode.
        assertEquals(NativeLibLoader.LOAD_WITH_SUFFIX, NativeLibLoader.loadLibrary(library + ":s"));
        try {
            // A path that does not exist must throw rather than return a mode.
            NativeLibLoader.loadLibrary("/no/such/libnone.so");
            fail();
        } catch (RuntimeException expected) {
            // both attempts' link errors
            assertTrue(expected.toString(), expected.getMessage().matches(".*libnone.*,.*libnone.*"));
        }
    }
}
