package engine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.net.ipc.aidl.IEngineService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the engine service that carries a session to the relay and the supporter's
 * viewer. It keeps every packet the app sends and the connection numbers it is asked to connect,
 * reads the process list the app keeps for it, and sends the supporter's commands to the app the
 * way the engine does: an intent to SupportService with the extra "type".
 */
public class EngineService extends Service {
    public static class Packet {
        public final int type;
        public final int code;
        public final byte[] data;

        Packet(int type, int code, byte[] data) {
            this.type = type;
            this.code = code;
            this.data = data;
        }

        @Override
        public String toString() {
            return type + "/" + code + (data == null ? "" : " +" + data.length);
        }
    }

    public static final List<Packet> packets = new CopyOnWriteArrayList<>();
    public static final List<String> connections = new CopyOnWriteArrayList<>();
    public static volatile boolean connected = false;
    private static int sequence = 0;

    private final IEngineService.Stub binder = new IEngineService.Stub() {
        @Override
        public int connect(String connNo) {
            connections.add(String.valueOf(connNo));
            connected = true;
            return 0;
        }

        @Override
        public boolean send(int type, int code, byte[] data) {
            packets.add(new Packet(type, code, data));
            return connected;
        }

        @Override
        public void disconnect() {
            connected = false;
        }
    };

    /** The supporter's command, as the engine hands it to the app. */
    public static void sendCommand(Context context, String type) {
        context.startService(new Intent().setClassName(context, "com.raltetix.rs.service.SupportService")
                .putExtra("type", type));
    }

    /** The supporter's viewer links to the session (true) or leaves it (false). */
    public static void linkViewer(boolean linked) {
        sequence = 0;
        EngineConnectionManager.getInstance().onViewerLinked(linked);
    }

    /** The process list for the viewer, read from the app's cache as the engine reads it. */
    public static byte[][] processList() {
        return EngineConnectionManager.getInstance().processInfoCache.processItemsBytes;
    }

    /**
     * The viewer's touch: action 0 press, 1 move, 2 release, at x, y on the phone's screen. The
     * packet: type.1B || sequence.4B || size.4B || field (type.1B || length.4B || data), all little
     * endian, the data being type.1B || action.4B || x.4B || y.4B.
     */
    public static void sendTouch(int action, int x, int y) {
        ByteBuffer packet = ByteBuffer.allocate(27).order(ByteOrder.LITTLE_ENDIAN);
        packet.put((byte) 101).putInt(sequence++).putInt(18).put((byte) 101).putInt(13)
                .put((byte) 101).putInt(action).putInt(x).putInt(y);
        EngineConnectionManager.getInstance().pipeChannel.receive(packet.array());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
