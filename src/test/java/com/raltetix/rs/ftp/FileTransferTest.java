/*
 * Runs whole transfers end to end: EngineService plays the supporter's side, sending a file to the
 * phone, taking one from it and cancelling a third, while the Phone harness runs the app. Each
 * step polls the notification text rendered by FtpTransferTest.shown and the ACTION_VIEW intents
 * gathered in phone.others. Every transfer uses its own id, which is also the notification id read
 * back, so one step's notification can't satisfy another's check.
 */
package com.raltetix.rs.ftp;

import static com.raltetix.rs.ftp.FtpTransferTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.raltetix.rs.application.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import engine.EngineService;

/**
 * Files in a session: the supporter sends one to the phone, takes one from it and cancels a third
 * half-way. Each shows its notification with its progress, and a finished one opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileTransferTest {
    /**
     * Connected in setUp and stopped in tearDown, so each test gets a fresh phone; its others list
     * collects the intents the app starts.
     */
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        phone.connect();
        EngineService.linkViewer(true);
        // settle lets the connect and link steps finish before any transfer command is sent.
        phone.settle();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Builds the content URI the app should use for the file, with the same provider authority,
     * and looks for a view intent carrying exactly that URI.
     */
    private boolean opened(File file) {
        return phone.others.stream().anyMatch(intent -> Intent.ACTION_VIEW.equals(intent.getAction())
                && FileProvider.getUriForFile(phone.app, "com.raltetix.rs.fileprovider", file).equals(intent.getData()));
    }

    @Test
    public void theSupporterSendsTakesAndCancelsFiles() throws Exception {
        // "page of the manual\n" is 19 bytes, so 50 repeats give 950 bytes, enough for progress to
        // be seen part-way.
        byte[] manual = "page of the manual\n".repeat(50).getBytes();
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "manual.txt");
        EngineService.sendFile(phone.app, 1, "manual.txt", manual, 100);
        // Any of three middle percentages is accepted, since polling can catch the notification at
        // any of them.
        phone.waitFor(() -> String.valueOf(shown(1)).matches("Download : manual.txt (25|50|75)%"));
        phone.waitFor(() -> opened(downloaded));
        // The finished download's title shows the full saved path, not only the name the supporter
        // sent.
        assertEquals("Download complete : " + downloaded + " 100%", shown(1));
        // The bytes on disk must equal those sent, so no part was lost or written twice.
        assertArrayEquals(manual, Files.readAllBytes(downloaded.toPath()));

        // the supporter takes a phone file: it goes out on the data channel
        File log = new File(downloaded.getParentFile(), "log.txt");
        // "line of the log\n" is 16 bytes, 480 in all after 30 repeats.
        byte[] lines = "line of the log\n".repeat(30).getBytes();
        Files.write(log.toPath(), lines);
        // Cleared so that only the upload's packets are gathered below.
        EngineService.packets.clear();
        EngineService.takeFile(phone.app, 2, log.getPath(), "C:\\support\\log.txt", 100);
        phone.waitFor(() -> String.valueOf(shown(2)).matches("Upload : log.txt (25|50|75)%"));
        phone.waitFor(() -> opened(log));
        // The finished upload's title names the supporter's path given to takeFile, while the file
        // opened is the phone's own log.
        assertEquals("Upload complete : C:\\support\\log.txt 100%", shown(2));
        ByteArrayOutputStream taken = new ByteArrayOutputStream();
        // File content travels in type-1 packets with a payload; joined in arrival order they must
        // rebuild the log exactly.
        for (EngineService.Packet packet : EngineService.packets)
            if (packet.type == 1 && packet.data != null)
                taken.write(packet.data);
        assertArrayEquals(lines, taken.toByteArray());

        // the supporter cancels a third half-way
        EngineService.sendFile(phone.app, 3, "big.bin", new byte[4000], 50);
        // The cancelled notification keeps the percentage it had reached when it stopped.
        phone.waitFor(() -> "Download cancelled : big.bin 50%".equals(shown(3)));

        // a command naming a file that is not there opens nothing
        int others = phone.others.size();
        EngineService.sendCommand(phone.app, "ftpfiledownload", new File(downloaded.getParentFile(), "missing.txt").getPath());
        phone.settle();
        // settle gives the command time to run; an unchanged count shows the missing file started
        // no viewer.
        assertEquals(others, phone.others.size());
    }
}
