package com.ralnevio.documentreader.api;

import com.ralnevio.common.utils.RegulaLog;

import java.lang.reflect.Field;

/**
 * One image of a multi-image request (a page, or one light of the UV/IR sequence). The core takes
 * it as its own image type, whose public fields are named like these.
 */
public class CoreImageData {
    private static final String CLASS_IMAGE_RESULT = "com.ralnevio.core.ImageResult";

    public byte[] imgBytes;
    public int width;
    public int height;
    public int pageIndex;
    public int light;
    public int exposure;
    public int type;
    public int iso;
    public double exposureTime;

    /**
     * The core's image class; ClassNotFoundException when the core is not there.
     */
    static Class getImageResultClass() throws ClassNotFoundException {
        return Class.forName(CLASS_IMAGE_RESULT);
    }

    /**
     * This image as an object of the core's image class, or null when one cannot be made. Fields
     * the core's class lacks are logged and left out.
     */
    Object getImageResult() {
        Object result;
        try {
            result = getImageResultClass().newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            RegulaLog.d(e);
            return null;
        }
        for (Field field : CoreImageData.class.getFields()) {
            try {
                result.getClass().getField(field.getName()).set(result, field.get(this));
            } catch (NoSuchFieldException | IllegalAccessException e) {
                RegulaLog.d(e);
            }
        }
        return result;
    }
}
