package com.ixvano.android.ocsplib;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

/**
 * An InputStream over a non-blocking SocketChannel. Each wait is bounded by
 * OcspUtil.getReadTimeout() through a Selector.
 */
public class SocketInputStream extends InputStream {

    private static final int BUFFER_SIZE = 4096;
    private SocketChannel channel;
    private Selector selector;
    private byte[] buffer = new byte[BUFFER_SIZE];
    private int bufferEnd = 0;
    private int bufferStart = 0;
    private boolean endOfStream = false;

    public SocketInputStream(SocketChannel channel) throws IOException {

        this.channel = channel;

        try {
            selector = Selector.open();
            channel.register(selector, SelectionKey.OP_READ);
        } catch (IOException e) {
            // Selector.register throws IllegalBlockingModeException if the channel is in blocking
            // mode, so callers must configure it as non-blocking first.
            throw new IOException("Failed to create InputStream.");
        }
    }

    private void resetBuffer() {
        this.bufferStart = 0;
        this.bufferEnd = 0;
    }

    private void fill() throws IOException {

        if (endOfStream) {
            return;
        }
        // all buffered data has been consumed
        if (bufferStart == BUFFER_SIZE) {
            this.resetBuffer();
        }

        ByteBuffer buf = ByteBuffer.allocate(getFreeSpace());

        while (!endOfStream) {

            selector.select(OcspUtil.getReadTimeout());
            Set<SelectionKey> keys = selector.selectedKeys();
            Iterator<SelectionKey> it = keys.iterator();
            // No ready key within the timeout is reported as an IOException, not as end of stream.
            if (!it.hasNext()) {
                throw new IOException("read() failed. Because, timeout.");
            }
            if (Thread.interrupted()) {
                throw new IOException("read() failed. Because, interrupted.");
            }

            SelectionKey key = it.next();
            it.remove();
            if (key.isReadable() == false) {
                continue;
            }

            ((Buffer) buf).clear();
            // A read of 0 loops back to select again.
            int read = this.channel.read(buf);
            if (read > 0) {
                System.arraycopy(buf.array(), 0, buffer, bufferEnd, read);
                bufferEnd += read;
                // End the fill() because data can be acquired.
                break;

            } else if (-1 == read) {
                // reach end-of-stream
                endOfStream = true;
            }
        }
    }

    public String readLine() throws IOException {

        String line = "";
        do {

            // A CR that ended the previous fill and an LF that starts this one end the line too.
            if (line.endsWith("\r") && bufferStart < bufferEnd && '\n' == buffer[bufferStart]) {
                bufferStart++;
                return line.substring(0, line.length() - 1);
            }

            for (int i = bufferStart; i < bufferEnd - 1; i++) {

                // A CRLF pair inside the buffer ends a line; a CR at the end of a fill is kept in
                // the line until the next fill shows whether an LF follows.
                if ('\r' != buffer[i] || '\n' != buffer[i + 1]) {
                    continue;
                }
                line = line + new String(buffer, bufferStart, i - bufferStart);
                bufferStart = i + 2;
                return line;
            }

            line = line + new String(buffer, bufferStart, bufferEnd - bufferStart);
            this.resetBuffer();

            this.fill();

        } while (getAvailable() > 0);

        return line;

    }

    int getFreeSpace() {
        return BUFFER_SIZE - bufferEnd;
    }

    @Override
    public void close() throws IOException {

        // This closes only the selector; the channel is left open.
        super.close();

        if (null != this.selector) {
            this.selector.close();
        }

        return;
    }

    int getAvailable() {
        if (this.bufferEnd - this.bufferStart <= 0) {
            return 0;
        }
        return this.bufferEnd - this.bufferStart;
    }

    @Override
    public int read() throws IOException {

        if (this.getAvailable() > 0) {
            // The byte is returned as 0 to 255, so only end of stream gives -1.
            int ret = buffer[bufferStart] & 0xff;
            bufferStart++;
            return ret;
        }

        this.fill();

        if (0 == this.getAvailable()) {
            // reach end-of-stream
            if (this.endOfStream) {
                return -1;
            }
            // A return of 0 means no data yet, not end of stream.
            return 0;
        }

        int ret = buffer[bufferStart] & 0xff;
        bufferStart++;
        return ret;
    }

    @Override
    public int read(byte[] b) throws IOException {

        if (this.getAvailable() > 0) {
            int readableSize = Math.min(this.getAvailable(), b.length);
            System.arraycopy(this.buffer, this.bufferStart, b, 0, readableSize);
            this.bufferStart += readableSize;
            return readableSize;
        }

        this.fill();

        if (0 == this.getAvailable()) {
            // reach end-of-stream
            if (this.endOfStream) {
                return -1;
            }
            return 0;
        }

        int readableSize = Math.min(this.getAvailable(), b.length);
        System.arraycopy(this.buffer, this.bufferStart, b, 0, readableSize);
        this.bufferStart += readableSize;
        return readableSize;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {

        if (this.getAvailable() > 0) {
            int readableSize = Math.min(this.getAvailable(), len);
            System.arraycopy(this.buffer, this.bufferStart, b, off, readableSize);
            this.bufferStart += readableSize;
            return readableSize;
        }

        this.fill();

        if (0 == this.getAvailable()) {
            // reach end-of-stream
            if (this.endOfStream) {
                return -1;
            }
            return 0;
        }

        int readableSize = Math.min(this.getAvailable(), len);
        System.arraycopy(this.buffer, this.bufferStart, b, off, readableSize);
        this.bufferStart += readableSize;
        return readableSize;
    }

}
