package rsperm;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.IBinder;
import android.view.InputEvent;
import android.view.Surface;

import com.raltetix.rs.application.RCApplication;
import com.raltetix.rsperm.ICaptureService;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the privileged helper app com.raltetix.rsperm (ICaptureService), which a phone
 * holds with system rights. It mirrors the display into the surface it is given, encodes the frames
 * it is handed (PNG) and keeps them, and keeps the input events it is asked to inject. Each recording
 * first asks the phone's user to share the screen and broadcasts the answer (the capture result).
 * Robolectric composes no screen into a display, so each recording also draws one frame of the
 * screen: grey with a red top-left quarter, which shows where the frame's corner ends up.
 */
public class RspermService extends Service {
    public static class Frame {
        public final Bitmap bitmap;
        public final byte[] encoded;
        public final int stretchRate;
        public final int rotation;

        Frame(Bitmap bitmap, byte[] encoded, int stretchRate, int rotation) {
            this.bitmap = bitmap;
            this.encoded = encoded;
            this.stretchRate = stretchRate;
            this.rotation = rotation;
        }
    }

    public static final List<Frame> frames = new CopyOnWriteArrayList<>();
    public static final List<InputEvent> injected = new CopyOnWriteArrayList<>();
    /** The phone's user's answer when a recording asks to share the screen. */
    public static volatile boolean userAllowsCapture = true;

    private VirtualDisplay display;

    private final ICaptureService.Stub binder = new ICaptureService.Stub() {
        @Override
        public void startRecording(String name, int width, int height, int densityDpi, Surface surface, int flags) {
            if (display != null) {
                display.release();
                display = null;
            }
            if (width <= 0 || surface == null) return;
            sendBroadcast(new Intent(RCApplication.screenCaptureResult).putExtra("result",
                    userAllowsCapture ? Activity.RESULT_OK : Activity.RESULT_CANCELED), RCApplication.screenCapturePermission);
            if (!userAllowsCapture) return;
            DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            display = dm.createVirtualDisplay(name, width, height, densityDpi, surface, flags);
            drawScreen(surface, width, height);
        }

        @Override
        public void encodeBitmap(Bitmap bitmap, int stretchRate, int rotation) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            frames.add(new Frame(bitmap, out.toByteArray(), stretchRate, rotation));
        }

        @Override
        public boolean injectInputEvent(InputEvent event, int mode) {
            return injected.add(event);
        }
    };

    private static void drawScreen(Surface surface, int width, int height) {
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.GRAY);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, width / 2f, height / 2f, red);
        surface.unlockCanvasAndPost(canvas);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (display != null) display.release();
        super.onDestroy();
    }
}
