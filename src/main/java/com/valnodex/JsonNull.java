package com.valnodex;

/**
 * A class representing a	JSON {@code null} value.
 */
public final class JsonNull extends JsonElement2 {
    /**
     * A singleton to represent a JSON {@code null} value.
     */
    public static final JsonNull INSTANCE = new JsonNull();


    /**
     * The shared INSTANCE makes separate objects unnecessary. Any instance still equals it.
     */
    @Deprecated
    public JsonNull() {
    }


    @Override
    public boolean equals(Object other) {
        // All JsonNull objects are equal. hashCode is taken from the class so that it agrees with
        // this.
        return ((other == this) || (other instanceof JsonNull));
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
