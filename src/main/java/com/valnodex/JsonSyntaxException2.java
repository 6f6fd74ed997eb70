/*
 * Final subclass of JsonException with no state of its own; each constructor passes its arguments
 * straight up.
 */
package com.valnodex;

public final class JsonSyntaxException2 extends JsonException {

    public JsonSyntaxException2(String message) {
        super(message);
    }

    public JsonSyntaxException2(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonSyntaxException2(Throwable cause) {
        super(cause);
    }

}
