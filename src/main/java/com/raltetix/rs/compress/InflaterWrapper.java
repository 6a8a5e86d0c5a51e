/*
 * Thin layer over InflaterEx. setInput passes compressed bytes straight through. setInputBuffer
 * records an array, offset and length that inflate later hands to InflaterEx.inflate; Compressor
 * passes its output array there. A DataFormatException is turned into a printed message and a -1
 * result. saveState and restoreState move the inflater's stream state into and out of a byte array
 * sized by stateSize.
 */
package com.raltetix.rs.compress;

import control.InflaterEx;

import java.util.zip.DataFormatException;

public class InflaterWrapper
{
    private byte[] savedState;
    /**
     * Set only by setInputBuffer, so that call must come before inflate.
     */
    byte[] input = null;
    int inputLength = 0;
    int inputOffset = 0;
    InflaterEx inflater;

    public InflaterWrapper()
    {
        this.inflater = new InflaterEx(true);
    }

    // The flag is not used; this constructor always enables the second InflaterEx option.
    public InflaterWrapper(boolean flag)
    {
        this.inflater = new InflaterEx(true, true);
    }

    public int inflate()
    {
        try
        {
            return this.inflater.inflate(this.input, this.inputOffset, this.inputLength);
        }
        catch (DataFormatException e)
        {
            System.err.println("Caught a DataFormatException, reason: " + e.getMessage());
        }
        // Reached only after a DataFormatException; other exceptions pass to the caller.
        return -1;
    }

    public void end()
    {
        this.inflater.end();
    }

    public boolean isFinished()
    {
        return this.inflater.finished();
    }

    public int getRemainingBytes()
    {
        return this.inflater.getRemaining();
    }

    /**
     * Allocates a new array on each call, keeps it in savedState and returns the same array.
     */
    public byte[] saveState()
    {
        this.savedState = new byte[getStateSize()];
        this.inflater.streamSave(this.savedState);
        return this.savedState;
    }

    public int getStateSize()
    {
        return this.inflater.stateSize();
    }

    public int getRemaining()
    {
        return this.inflater.getRemaining();
    }

    public int restoreState(byte[] state)
    {
        // A null state skips streamLoad and reports 0.
        if (state == null)
        {
            return 0;
        }
        return this.inflater.streamLoad(state, state.length);
    }

    public void setInput(byte[] bytes, int offset, int length)
    {
        this.inflater.setInput(bytes, offset, length);
    }

    public void setInputBuffer(byte[] bytes, int offset, int length)
    {
        this.input = bytes;
        this.inputOffset = offset;
        this.inputLength = length;
    }
}
