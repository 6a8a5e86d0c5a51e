package com.raltetix.rs.net.channel;

import android.content.Context;

import com.raltetix.rs.function.FunctionHolder;
import com.raltetix.rs.net.model.BufferedDataField;
import com.raltetix.rs.net.model.IntPairField;
import com.raltetix.rs.net.model.VariableDataField;
import com.raltetix.rs.service.SupportService;
import com.raltetix.rs.util.ByteUtils;

import java.util.HashMap;

/**
 * Parses incoming touch packets and runs pending frame tasks strictly in sequence order.
 */
public class ScreenChannel {
    private static final String TAG = "ScreenChannel";

    private final int TYPE_TOUCH_DOWN = 101;

    private final int TYPE_TOUCH_UP = 102;
    private final int TYPE_SCROLL_START = 117;
    private final int TYPE_SCROLL_END = 118;

    private final int TYPE_TOUCH_MOVE_ALT = 109;

    private final int TYPE_TOUCH_MOVE = 110;

    private final int TYPE_MAX = 255;

    private BufferedDataField bodyBuffer;
    private IntPairField headerBuffer;
    private IntPairField packetBuffer;
    private Context context;

    public static long currentSequence = 0;

    public static long lastSequence = -1;

    public FunctionHolder functionHandler;

    private static int counter = 0;

    /**
     * Keys are sequence numbers as strings, so lookups must also use String.valueOf.
     */
    public static HashMap pendingTasks = new HashMap();

    public ScreenChannel(Context context) {
        this.context = context;

        packetBuffer = new IntPairField();
    }

    /**
     * Returns false only when both size and the packet length are non-positive.
     */
    private boolean fillShortPacket(VariableDataField shortPacket, byte[] packet, int size) {
        if(size <= 0 && packet.length <= 0) {
            return false;
        }else {
            shortPacket.readChunk(packet, 9,
                    0, size);
            return true;
        }
    }

    private boolean fillLongPacket(BufferedDataField longPacket, byte[] packet, int remaining, int offset) {
        if(remaining <= 0 && packet.length <= 0) {
            return false;
        }else {
            longPacket.readChunk(packet, offset + 5,
                    0, remaining);
            return true;
        }
    }

    private boolean copyBuffer(IntPairField dataPacket, byte[] buffer, int size) {
        if(dataPacket.size() > buffer.length) {
            return false;
        }else {
            dataPacket.read(buffer, size);
            return true;
        }
    }

    /**
     * A packet from the supporter's viewer, as the engine hands it on: type.1B || sequence.4B ||
     * size.4B || a VariableDataField of size bytes, whose data (the touch: type.1B || action.4B ||
     * x.4B || y.4B) becomes the ScreenFrameTask of that sequence. Tasks run in sequence order.
     */
    public void receive(byte[] packet) {
        if (!copyBuffer(packetBuffer, packet, 0)) return;
        VariableDataField field = new VariableDataField();
        if (!fillShortPacket(field, packet, ByteUtils.readInt(packet, 5)) || field.data == null) return;
        long sequence = packetBuffer.value;
        pendingTasks.put(String.valueOf(sequence), new ScreenFrameTask(field.data, sequence, field.length));
        currentSequence = sequence;
        runNextInOrder();
    }

    public void removePending(long sequence) {
        pendingTasks.remove(String.valueOf(sequence));
    }

    public void clearPending() {
        pendingTasks.clear();
    }

    /**
     * The offset is the position of the type byte; the action, x and y are three 4-byte ints that
     * follow it.
     */
    public void handleTouch(byte[] buffer, int offset) {
        byte type = buffer[offset++];
        // Only types 101 and 109 are handled; any other type is ignored without error.
        if (type == 101 || type == 109) {
            int action = ByteUtils.readInt(buffer, offset);
            offset += 4;
            int x = ByteUtils.readInt(buffer, offset);
            offset += 4;
            int y = ByteUtils.readInt(buffer, offset);

            // Action 0 presses, 1 moves and 2 releases; other values are ignored.
            switch (action){
                case 0:
                    SupportService.touchHandler.sendTouch(0, x, y);
                    break;
                case 1:
                    SupportService.touchHandler.sendMove(x, y, 150);
                    break;
                case 2:
                    SupportService.touchHandler.sendTouch(1, x, y);
                    break;
            }
        }
    }
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Unlike runNextInOrder, this does not compare against currentSequence, so it starts whatever
     * task is pending for the next sequence.
     */
    public void runLatest(){
        ScreenFrameTask task = (ScreenFrameTask) pendingTasks.get(String.valueOf(lastSequence + 1));
        if( task == null) return;
        // Each task runs on a new thread, and that task starts its successor when it ends, so
        // frames run one after another.
        new Thread(task).start();
    }

    public void runNextInOrder() {
        // Runs only when currentSequence is exactly one past lastSequence.
        if(currentSequence - lastSequence != 1) return;
        ScreenFrameTask task = (ScreenFrameTask) pendingTasks.get(String.valueOf(lastSequence + 1));
        if( task == null) return;
        new Thread(task).start();
    }
}
