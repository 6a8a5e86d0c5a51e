package com.raltetix.rs.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;

import com.raltetix.rs.activity.edit.AgreeActivity;
import com.raltetix.rs.activity.edit.AutoConnActivity;
import com.raltetix.rs.activity.edit.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import resources.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static String startNext(boolean agreedBefore) {
        RuntimeEnvironment.getApplication().getSharedPreferences("raltetix.remotecall.ntt", Context.MODE_PRIVATE)
                .edit().putBoolean("usedapplication", agreedBefore).commit();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Button start = intro.findViewById(R.id.intro_start_button);
        assertTrue(start.isEnabled());
        start.performClick();
        return shadowOf(intro).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherLeadsToTheTermsOrStraightToConnecting() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RCApplication);
        assertEquals(AgreeActivity.class.getName(), startNext(false));
        assertEquals(AutoConnActivity.class.getName(), startNext(true));
    }

    @Test
    public void taskExecutorReportsProgress() throws Exception {
        RCApplication app = (RCApplication) RuntimeEnvironment.getApplication();
        List<Integer> progress = new ArrayList<>();
        app.startTaskExecutor(value -> {
            progress.add(value);
            return kotlin.Unit.INSTANCE;
        });
        for (int i = 0; i < 50 && progress.size() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        app.stopTaskExecutor();
        assertEquals(List.of(1, 2), progress.subList(0, 2));
    }
}
