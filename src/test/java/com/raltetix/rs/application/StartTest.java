/*
 * Starts the application's task executor with a callback that records each progress value it is
 * given, lets the main looper run until two values have arrived, stops the executor and checks
 * that the first two values are 1 and then 2.
 */
package com.raltetix.rs.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void taskExecutorReportsProgress() throws Exception {
        RCApplication app = (RCApplication) RuntimeEnvironment.getApplication();
        List<Integer> progress = new ArrayList<>();
        app.startTaskExecutor(value -> {
            progress.add(value);
            return kotlin.Unit.INSTANCE;
        });
        // At most 50 rounds of 100 ms, so about five seconds; idling between sleeps runs whatever
        // is queued on the main looper.
        for (int i = 0; i < 50 && progress.size() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        app.stopTaskExecutor();
        assertEquals(List.of(1, 2), progress.subList(0, 2));
    }
}
