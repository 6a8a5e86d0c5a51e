package control;

import java.util.zip.Deflater;

/**
 * java.util.zip's Deflater with the choices Compressor makes at construction: finishOnDeflate
 * makes deflate(byte[]) write all input given so far as one complete stream, and endWhenFinished
 * frees the native stream once that stream is written.
 */
public class DeflaterEx extends Deflater {
	private final boolean finishOnDeflate;
	private final boolean endWhenFinished;

	public DeflaterEx(int level, boolean nowrap, boolean finishOnDeflate, boolean endWhenFinished) {
		super(level, nowrap);
		this.finishOnDeflate = finishOnDeflate;
		this.endWhenFinished = endWhenFinished;
	}

	@Override
	public int deflate(byte[] output) {
		if (finishOnDeflate)
			finish();
		int length = super.deflate(output);
		if (endWhenFinished && finished())
			end();
		return length;
	}
}
