package com.ralnevio.documentreader.api.enums;

import android.content.Context;
import android.content.res.Resources;

import com.ralnevio.documentreader.api.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * List of light types.
 */
public class eRPRM_Lights {

    /**
     * Nothing.
     */
    public static final int NONE = 0;

    /**
     * Visible light.
     */
    public static final int RPRM_LIGHT_WHITE_FULL = 6;

    /**
     * Infrared lights from the sides.
     */
    public static final int RPRM_Light_IR_SIDE = 0x10;

    /**
     * Full set of IR lights.
     */
    public static final int RPRM_Light_IR_Full = 0x18;

    /**
     * Ultraviolet lights.
     */
    public static final int RPRM_LIGHT_UV = 0x80;

    /**
     * Infrared lights from the top.
     */
    public static final int RPRM_Light_IR_TOP = 0x08;


    /**
     * Infrared light.
     */
    public static final int RPRM_LIGHT_IR = 0x1000000;

    /**
     * OVD light.
     */
    public static final int RPRM_LIGHT_OVD = 0x4000000;

    /**
     * Translates a light value into a readable string; returns an empty string for a null context
     * and the number itself for lights without a translation.
     */
    public static String getTranslation(Context context, @LightValues int light) {
        // A null context returns "" before getResources is reached.
        if (context == null) return "";
        Resources r = context.getResources();
        switch (light) {
            case RPRM_LIGHT_WHITE_FULL:
                return r.getString(R.string.strVisibleLight);
            case RPRM_LIGHT_UV:
                return r.getString(R.string.strUV);
            // Only white and UV are localized. Every other value, NONE and IR included, returns
            // its decimal form. For example, RPRM_LIGHT_IR (0x1000000) gives "16777216", and
            // RPRM_Light_IR_Full (0x18, equal to IR_SIDE | IR_TOP) gives "24".
            default:
                return String.valueOf(light);
        }
    }

    /**
     * Light values. Used in {@link #getTranslation(Context, int)}.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LightValues {
    }
}
