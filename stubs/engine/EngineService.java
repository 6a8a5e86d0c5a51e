package engine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.raltetix.rs.net.ipc.aidl.IEngineService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the engine service that carries a session to the relay and the supporter's
 * viewer. It keeps every packet the app sends and the connection numbers it is asked to connect,
 * and sends the supporter's commands to the app the way the engine does: an intent to
 * SupportService with the extra "type".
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

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
