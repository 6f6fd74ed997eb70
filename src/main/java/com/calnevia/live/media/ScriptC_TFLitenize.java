/*
 * Wraps the "tflitenize" RenderScript kernel, loaded from 32- and 64-bit bitcode, with the data
 * flow reversed from the rotate wrappers. The launch takes a source allocation of four unsigned
 * bytes per cell and no output allocation. Results can therefore only leave the kernel through
 * globals such as the output allocation bound to slot 0 with set_output, alongside an integer
 * width in slot 1. Both setters belong before forEach_convert.
 */
package com.calnevia.live.media;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

import java.io.UnsupportedEncodingException;

public class ScriptC_TFLitenize extends ScriptC {
    private static final String RESOURCE_NAME = "tflitenize";
    private static final int FOR_EACH_CONVERT_IDX = 1;
    private static final int OUTPUT_VAR_IDX = 0;
    private static final int WIDTH_VAR_IDX = 1;
    private FieldPacker fieldPackerI32;
    private Allocation output;
    private FieldPacker fieldPackerAllocation;
    private Element allocationElement;
    private int width;
    private Element u8x4Element;
    private Element i32Element;

    public ScriptC_TFLitenize(RenderScript rs) throws UnsupportedEncodingException {
        super(rs, RESOURCE_NAME, TFLitenizeBitCode.getBitCode32(), TFLitenizeBitCode.getBitCode64());
        this.allocationElement = Element.ALLOCATION(rs);
        this.i32Element = Element.I32(rs);
        this.u8x4Element = Element.U8_4(rs);
    }

    public Script.FieldID getFieldID_output() {
        return createFieldID(0, null);
    }

    public Script.FieldID getFieldID_width() {
        return createFieldID(1, null);
    }

    public Script.KernelID getKernelID_convert() {
        return createKernelID(1, 57, null, null);
    }

    public void forEach_convert(Allocation ain) {
        forEach_convert(ain, (Script.LaunchOptions) null);
    }

    public void forEach_convert(Allocation ain, Script.LaunchOptions sc) {
        // Here the element check is applied to the source, since no output allocation is passed to
        // the launch.
        if (!ain.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // A null output means ain's cells set the iteration space; null launch options process the
        // whole source.
        forEach(1, ain, (Allocation) null, (FieldPacker) null, sc);
    }

    public void set_output(Allocation v) {
        synchronized (this) {
            setVar(0, v);
            this.output = v;
        }
    }

    public Allocation get_output() {
        return this.output;
    }

    public void set_width(int v) {
        // Locking keeps the script global and cached width consistent; get_width returns the
        // cached value unlocked.
        synchronized (this) {
            setVar(1, v);
            this.width = v;
        }
    }

    public int get_width() {
        return this.width;
    }
}
