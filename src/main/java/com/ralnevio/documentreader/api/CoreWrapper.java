/*
 * Bridges this API to a separately packaged core library that is reached only through reflection,
 * never through direct calls. The private constructor loads the core wrapper class by name and
 * runs its init command, and initializeCoreWrapper keeps that one instance in a static field that
 * getInstance returns. So initializeCoreWrapper must run first, and getInstance returns null until
 * it has. Each command method fetches the core's native wrapper object again, looks up the core
 * method by a name from CoreCommands and by its exact parameter types, and invokes it. API objects
 * such as images and certificates are first rebuilt as arrays of the core's own classes.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;

import com.ralnevio.common.http.RequestResponseData;
import com.ralnevio.common.references.ReferenceManager;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.params.rfid.PKDCertificate;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Wrapper for core API
 */
class CoreWrapper {

    /**
     * Set once by initializeCoreWrapper; later calls keep the existing instance.
     */
    private static CoreWrapper coreWrapper;
    private final String CLASS_NATIVE_WRAPPER = "com.ralnevio.core.NativeWrapper";
    public static final int DECODE_SEED = 138;

    /**
     * Step table read by decodeClassName from index 4 onward to build the name of the class passed
     * as Process's first parameter type.
     */
    private static byte[] encodedClassName = new byte[]{
            0x78,
            -73,
            20,
            116,
            21,
            -2,
            22,
            5,
            2,
            3,
            -46,
            61,
            20,
            7,
            14,
            -7,
            17,
            14,
            -62,
            29,
            52,
            7,
            14,
            -7,
            27,
            4,
    };

    /**
     * Fails with a NullPointerException in two cases: the core class cannot be loaded, or its init
     * command returns null, which is treated as an API and core mismatch.
     */
    private CoreWrapper() {
        try {
            Class clazz = Class.forName(CLASS_NATIVE_WRAPPER);
            if (ReferenceManager.executeCallback(null, ReferenceManager.getExecutionCallbackMethod(clazz, CoreCommands.METHOD_INIT_NATIVE_WRAPPER)) == null)
                throw new NullPointerException("Core was not initialized. API and Core versions are not compatible");
        } catch (ClassNotFoundException e) {
            throw new NullPointerException("Core API is absent. You should include Core API to your project.");
        }
    }

    protected static void initializeCoreWrapper() {
        if (coreWrapper == null)
            coreWrapper = new CoreWrapper();
    }

    /**
     * Called at the start of every command rather than cached, so each command resolves the core's
     * current wrapper object; a null result is reported as a version mismatch.
     */
    private Object getNativeWrapper() {
        try {
            Class clazz = Class.forName(CLASS_NATIVE_WRAPPER);
            Object res = ReferenceManager.executeCallback(null, ReferenceManager.getExecutionCallbackMethod(clazz, CoreCommands.METHOD_GET_NATIVE_WRAPPER));
            if (res == null) {
                throw new NullPointerException("API and Core versions are not compatible");
            }
            return res;
        } catch (ClassNotFoundException e) {
            throw new NullPointerException("Core API is absent. You should include Core API to your project.");
        }
    }

    public static CoreWrapper getInstance() {
        return coreWrapper;
    }

    public void setEnableLogs(boolean value) {
        Object wrapper = getNativeWrapper();
        ReferenceManager.executeCallback(wrapper, ReferenceManager.getExecutionCallbackMethod(wrapper, CoreCommands.METHOD_SET_ENABLE_LOGS, boolean.class), value);
    }

    /**
     * The Context is passed as the first argument, and the lookup type for it is the class whose
     * name decodeClassName builds. The core method must be declared with exactly these four
     * parameter types, or the lookup fails.
     */
    String Process(Context context, int scenario, byte[] bImage, String scenarioParams) {
        try {
            Object wrapper = getNativeWrapper();
            Object[] className = new Object[1];
            decodeClassName(className);
            return (String) ReferenceManager.executeCallback(wrapper, ReferenceManager.getExecutionCallbackMethod(wrapper, CoreCommands.METHOD_PROCESS,
                    Class.forName((String) className[0]),
                    int.class,
                    byte[].class,
                    String.class),
                    context, scenario, bImage, scenarioParams);
        } catch (Throwable thrown) {
            // Any Throwable, including a ClassNotFoundException from Class.forName, is rethrown
            // unchanged without being declared or wrapped.
            throw sneakyThrow(thrown);
        }
    }

    String Process(int scenario, byte[] bImage, String scenarioParams) {
        // Passes a null context to the four-argument overload.
        return Process(null, scenario, bImage, scenarioParams);
    }

    /**
     * Process image with one or more surfaces
     *
     * @param scenario Scenario
     * @param pArr     Array with data of tested image
     * @param params   Configuration parameters
     * @param password Optional data passed to the core
     * @return Result report
     * @throws ClassNotFoundException
     */
    String Process(int scenario, CoreImageData[] pArr, String params, byte[] password) throws ClassNotFoundException {
        // Builds an array whose runtime component type is the core's image class, not Object,
        // because engineImagesArray.getClass() below is part of the method lookup signature.
        Object[] engineImagesArray = (Object[]) Array.newInstance(CoreImageData.getImageResultClass(), pArr.length);
        for (int i = 0; i < pArr.length; i++) {
            Array.set(engineImagesArray, i, pArr[i].getImageResult());
        }
        Object wrapper = getNativeWrapper();
        Object[] className = new Object[1];
        decodeClassName(className);
        // Unlike the other overload, this one lets ClassNotFoundException escape as a declared
        // checked exception, and the context argument is always null.
        return (String) ReferenceManager.executeCallback(wrapper, ReferenceManager.getExecutionCallbackMethod(wrapper, CoreCommands.METHOD_PROCESS,
                Class.forName((String) className[0]),
                int.class,
                engineImagesArray.getClass(),
                String.class,
                byte[].class),
                null, scenario, engineImagesArray, params, password);
    }

    /**
     * Reads RFID data.
     *
     * @param params Configuration params
     * @return Result report
     */
    String ReadRFID(String params) {
        Object wrapper = getNativeWrapper();
        return (String) ReferenceManager.executeCallback(wrapper, ReferenceManager.getExecutionCallbackMethod(wrapper, CoreCommands.METHOD_READ_RFID,
                String.class), params);
    }

    /**
     * Send / Receive callback function
     *
     * @param dataTransceiver DataTransceiver object
     */
    void SetSender(final DataTransceiver dataTransceiver) {
        Object wrapper = getNativeWrapper();
        // Adapts the core's untyped request into a RequestResponseData, hands it to the caller's
        // transceiver, and returns only the unwrapped payload. The transceiver must return a
        // non-null response.
        DataTransceiverWrapper dataTransceiverWrapper = new DataTransceiverWrapper() {
            @Override
            public Object send(Object object) {
                RequestResponseData data = new RequestResponseData();
                data.setRequestResponse(object);
                RequestResponseData response = dataTransceiver.send(data);
                return response.getRequestResponse();
            }
        };
        ReferenceManager.executeCallback(wrapper, ReferenceManager.getExecutionCallbackMethod(wrapper, CoreCommands.METHOD_SET_SENDER,
                Object.class), dataTransceiverWrapper);
    }

    void AddPKDCertificates(List<PKDCertificate> list) {
        //api to core certs array conversion
        Object[] coreCertificates = (Object[]) Array.newInstance(getCorePKDCertificateClass(), list.size());
        for (int i = 0; i < list.size(); i++) {
            Array.set(coreCertificates, i, convertPKDCertificateToCoreObject(list.get(i)));
        }
        //call to core
        Object wrapper = getNativeWrapper();
        // The array is wrapped in a fresh Object[] so that varargs invocation passes it as one
        // argument instead of spreading its elements as separate arguments.
        ReferenceManager.executeCallback(wrapper, ReferenceManager.getExecutionCallbackMethod(wrapper, CoreCommands.METHOD_ADD_PKD_CERTIFICATES,
                coreCertificates.getClass()), new Object[]{coreCertificates});
    }

    void ClearPKDCertificates() {
        Object wrapper = getNativeWrapper();
        ReferenceManager.executeCallback(wrapper, ReferenceManager.getExecutionCallbackMethod(wrapper, CoreCommands.METHOD_CLEAR_PKD_CERTIFICATES));
    }

    /**
     * @return PKDCertificate class from the Core API.
     */
    static Class getCorePKDCertificateClass() {
        // Returns null after logging if the core does not contain the class.
        Class c = null;
        try {
            c = Class.forName("com.ralnevio.core.PKDCertificate");
        } catch (ClassNotFoundException e) {
            RegulaLog.d(e);
        }
        return c;
    }

    /**
     * @param pkdCertificate PKDCertificate instance
     * @return Object instance created from Core API PKDCertificate class which is equivalent to the given instance of API PKDCertificate
     */
    static Object convertPKDCertificateToCoreObject(PKDCertificate pkdCertificate) {
        Object obj = null;
        try {
            // Needs a public no-argument constructor on the core class; if instantiation fails,
            // the error is logged and null is returned.
            obj = getCorePKDCertificateClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            RegulaLog.d(e);
        }
        if (obj != null) {
            for (Field apiCertificateField : pkdCertificate.getClass().getFields()) {
                // Copies each public non-final field by name into the same-named public field of
                // the core object. A field missing on the core side, or one that is not
                // accessible, is logged and skipped, so the copy can be partial.
                if (!Modifier.isFinal(apiCertificateField.getModifiers())) {
                    try {
                        getCorePKDCertificateClass().getField(apiCertificateField.getName()).set(obj, apiCertificateField.get(pkdCertificate));
                    } catch (IllegalAccessException | NoSuchFieldException e) {
                        RegulaLog.d(e);
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Decodes a class name from the encoded bytes; each character adds a step to the previous one.
     */
    private static void decodeClassName(Object[] args) {
        // The first output byte is fixed at 97. Each later byte is the previous value plus
        // encoded[index] minus 8, reading encoded from index 4, until all 23 bytes are filled. If
        // the table were null, a constant step of 22 would be used instead.
        byte[] encoded = encodedClassName;
        byte[] decoded = new byte[23];
        int value = 97;
        int index = 4;
        int position = 0;
        byte step;
        if (encoded == null) {
            step = 22;
        } else {
            decoded[position++] = (byte) value;
            step = encoded[index];
        }
        while (true) {
            value = value + step - 8;
            index++;
            decoded[position] = (byte) value;
            // Stops after writing position 22, the last slot of the 23-byte buffer, so encoded is
            // read only at indexes 4 through 25.
            if (position++ == 22) {
                break;
            }
            step = encoded[index];
        }

        // This String constructor takes a high byte of 0, so each character is its byte value
        // masked to 0 to 255.
        args[0] = new String(decoded, 0);
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original throwable is thrown as is.
        // The declared RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * NOT FOR EXTERNAL INCLUDING!!!
     */
    public interface DataTransceiver {
        /**
         * Carries a request from the core and returns the matching response; used through the
         * adapter built in SetSender.
         */
        RequestResponseData send(final RequestResponseData data);
    }

    /**
     * NOT FOR EXTERNAL INCLUDING!!!
     */
    interface DataTransceiverWrapper {
        /**
         * The untyped form the core receives; objects go in and come out without any
         * RequestResponseData wrapper.
         */
        Object send(Object request);
    }

    /**
     * NOT FOR EXTERNAL INCLUDING!!!
     */
    static class CoreCommands {
        /**
         * Each constant must match a method name in the core exactly, since the name is used for a
         * reflective lookup.
         */
        static final String METHOD_INIT_NATIVE_WRAPPER = "initNativeWrapper";
        static final String METHOD_GET_NATIVE_WRAPPER = "getNativeWrapper";

        static final String METHOD_SET_ENABLE_LOGS = "setEnableLogs";
        static final String METHOD_PROCESS = "Process";
        static final String METHOD_READ_RFID = "ReadRFID";
        static final String METHOD_SET_SENDER = "SetSender";

        static final String METHOD_ADD_PKD_CERTIFICATES = "AddPKDCertificates";
        static final String METHOD_CLEAR_PKD_CERTIFICATES = "ClearPKDCertificates";
    }

}
