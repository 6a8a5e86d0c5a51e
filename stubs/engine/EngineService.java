package engine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.raltetix.rs.ftp.FtpTransferManager;
import com.raltetix.rs.ftp.SendTask;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.net.ipc.aidl.IEngineService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the engine service that carries a session to the relay and the supporter's
 * viewer. It keeps every packet the app sends and the connection numbers it is asked to connect,
 * reads the process list the app keeps for it, and sends the supporter's commands to the app the
 * way the engine does: an intent to SupportService with the extra "type". It moves the files the
 * supporter sends and takes, reporting each transfer to the app's FtpTransferManager. As an engine
 * in the app's process, it tells the app when the supporter's viewer links and leaves, and hands it
 * the viewer's packets.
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
        context.startService(command(context, type));
    }

    /** The supporter's chat message: the chat command carries its text. */
    public static void sendChat(Context context, String message) {
        context.startService(command(context, "chat").putExtra("message", message));
    }

    private static Intent command(Context context, String type) {
        return new Intent().setClassName(context, "com.raltetix.rs.service.SupportService").putExtra("type", type);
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
        EngineConnectionManager.getInstance().screenChannel.receive(packet.array());
    }

    /** The supporter's command naming a phone file (the extra "filefullname"). */
    public static void sendCommand(Context context, String type, String path) {
        context.startService(command(context, type).putExtra("filefullname", path));
    }

    /**
     * The supporter sends a file to the phone: the engine hands the app the transfer header
     * (command.4B || size.8B || UTF-16LE name, little endian) and writes the file to the path the
     * app gives back. Past cancelAt percent the supporter cancels it.
     */
    public static void sendFile(Context context, int id, String name, byte[] data, int cancelAt) {
        byte[] text = name.getBytes(StandardCharsets.UTF_16LE);
        byte[] header = ByteBuffer.allocate(12 + text.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(FtpTransferManager.KIND_DOWNLOAD).putLong(data.length).put(text).array();
        transfer(context, id, "ftpfiledownload", () -> {
            File file = new File(FtpTransferManager.startDownload(id, header));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                return move(id, data, cancelAt, (from, to) -> out.write(data, from, to - from)) ? file.getPath() : null;
            }
        });
    }

    /**
     * The supporter takes a phone file to target: the engine reads it and hands it on a quarter at
     * a time, which the app sends on the data channel (each buffer's id: the bytes sent so far).
     */
    public static void takeFile(Context context, int id, String path, String target, int cancelAt) {
        transfer(context, id, "ftpfileupload", () -> {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            FtpTransferManager.startTransfer(id, FtpTransferManager.KIND_UPLOAD, new File(path).getName(), target);
            return move(id, data, cancelAt, (from, to) -> new SendTask(Arrays.copyOfRange(data, from, to), to, to - from).run()) ? path : null;
        });
    }

    private interface Part {
        void move(int from, int to) throws IOException;
    }

    /** Runs a transfer on the engine's thread; once the app has ended a finished one, the command opens its file. */
    private static void transfer(Context context, int id, String command, Callable<String> transfer) {
        new Thread(() -> {
            try {
                String path = transfer.call();
                while (path != null && FtpTransferManager.getTask(id) != null)
                    Thread.sleep(100);
                if (path != null)
                    sendCommand(context, command, path);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
    }

    /** Moves the data a quarter a second, reporting the progress; false when the supporter cancels. */
    private static boolean move(int id, byte[] data, int cancelAt, Part part) throws IOException, InterruptedException {
        for (int quarter = 1; quarter <= 4; quarter++) {
            Thread.sleep(1000);
            if (quarter * 25 > cancelAt) {
                FtpTransferManager.cancel(id);
                return false;
            }
            part.move(data.length * (quarter - 1) / 4, data.length * quarter / 4);
            FtpTransferManager.setProgress(id, quarter * 25);
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
