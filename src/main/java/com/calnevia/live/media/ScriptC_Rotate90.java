package com.calnevia.live.media;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

import java.io.UnsupportedEncodingException;

/**
 * Wraps the "rotate90" RenderScript kernel, loaded from 32- and 64-bit bitcode, with the same flow
 * as the 270-degree wrapper but a height global instead of a width. The source allocation goes
 * into slot 0 and the height into slot 1 through the setters. forEach_rotate then launches kernel
 * slot 1 over an output allocation of four unsigned bytes per cell. The launch supplies no input
 * allocation, so the source must already be bound as the input global.
 */
public class ScriptC_Rotate90 extends ScriptC {
    private static final String RESOURCE_NAME = "rotate90";
    private static final int FOR_EACH_ROTATE_IDX = 1;
    private static final int HEIGHT_VAR_IDX = 1;
    private static final int INPUT_VAR_IDX = 0;
    private FieldPacker fieldPackerI32;
    private int height;
    private Allocation input;
    private FieldPacker fieldPackerAllocation;
    private Element allocationElement;
    private Element u8x4Element;
    private Element i32Element;

    public ScriptC_Rotate90(RenderScript rs) throws UnsupportedEncodingException {
        super(rs, RESOURCE_NAME, Rotate90BitCode.getBitCode32(), Rotate90BitCode.getBitCode64());
        this.allocationElement = Element.ALLOCATION(rs);
        this.i32Element = Element.I32(rs);
        this.u8x4Element = Element.U8_4(rs);
    }

    public Script.FieldID getFieldID_input() {
        return createFieldID(0, null);
    }

    public Script.FieldID getFieldID_height() {
        return createFieldID(1, null);
    }

    public Script.KernelID getKernelID_rotate() {
        return createKernelID(1, 58, null, null);
    }

    public void forEach_rotate(Allocation aout) {
        forEach_rotate(aout, (Script.LaunchOptions) null);
    }

    public void forEach_rotate(Allocation aout, Script.LaunchOptions sc) {
        // A non-U8_4 output is rejected with RSRuntimeException, so nothing runs on a mismatched
        // allocation.
        if (!aout.getType().getElement().isCompatible(this.u8x4Element)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        // With input null, the output allocation alone sets the iteration space, so its dimensions
        // decide how many kernel invocations run.
        forEach(1, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public void set_input(Allocation v) {
        synchronized (this) {
            setVar(0, v);
            this.input = v;
        }
    }

    public Allocation get_input() {
        return this.input;
    }

    public void set_height(int v) {
        // Synchronized so setVar and the cached height change together; get_height reads the
        // cached field only.
        synchronized (this) {
            setVar(1, v);
            this.height = v;
        }
    }

    public int get_height() {
        return this.height;
    }
}
