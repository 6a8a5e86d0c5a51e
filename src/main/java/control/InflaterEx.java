package control;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * java.util.zip's Inflater that, when keepState is set, keeps the input it has been given so its
 * stream state can be saved (streamSave) and later rebuilt (streamLoad) by replaying that input.
 */
public class InflaterEx extends Inflater {
	private final boolean keepState;
	private final ByteArrayOutputStream history = new ByteArrayOutputStream();

	public InflaterEx(boolean nowrap) {
		this(nowrap, false);
	}

	public InflaterEx(boolean nowrap, boolean keepState) {
		super(nowrap);
		this.keepState = keepState;
	}

	@Override
	public void setInput(byte[] input, int offset, int length) {
		super.setInput(input, offset, length);
		if (keepState)
			history.write(input, offset, length);
	}

	/** Size of the state: the input consumed so far. */
	public int stateSize() {
		return keepState ? history.size() - getRemaining() : 0;
	}

	public void streamSave(byte[] state) {
		System.arraycopy(history.toByteArray(), 0, state, 0, Math.min(state.length, stateSize()));
	}

	/** Rebuilds the state saved by streamSave; returns the bytes replayed, or -1 if they are not a valid stream. */
	public int streamLoad(byte[] state, int length) {
		reset();
		history.reset();
		setInput(state, 0, length);
		byte[] scratch = new byte[8192];
		try {
			while (!needsInput() && !finished() && inflate(scratch) > 0) {
			}
		} catch (DataFormatException e) {
			return -1;
		}
		return length;
	}
}
