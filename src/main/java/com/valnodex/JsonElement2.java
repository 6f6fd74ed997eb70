package com.valnodex;

import java.io.IOException;
import java.io.StringWriter;

/**
 * A class representing an element of {@code JSON}, which can be a {@link
 * JsonObject2}, a {@link JsonArray}, a {@link JsonPrimitive} or a {@link JsonNull}.
 */
public abstract class JsonElement2 {
    /**
     * Offer access to "instanceof" on the implementations
     */
    public boolean isJsonObject() {
        // Each check uses instanceof, so any subclass of the implementation also matches.
        return this instanceof JsonObject2;
    }

    /**
     * Offer access to "instanceof" on the implementations
     */
    public boolean isJsonArray() {
        return this instanceof JsonArray;
    }

    /**
     * Offer access to "instanceof" on the implementations
     */
    public boolean isJsonNull() {
        return this instanceof JsonNull;
    }

    /**
     * Offer access to "instanceof" on the implementations
     */
    public boolean isJsonPrimitive() {
        return this instanceof JsonPrimitive;
    }

    /**
     * Provide the cast for this element
     */

    public JsonObject2 getAsJsonObject() {
        // A type mismatch throws IllegalStateException, and the message includes this element
        // rendered as JSON text.
        if (isJsonObject()) {
            return (JsonObject2) this;
        } else {
            throw new IllegalStateException("Not a JSON Object: " + this);
        }
    }

    /**
     * Provide the cast for this element
     */

    public JsonArray getAsJsonArray() {
        if (isJsonArray()) {
            return (JsonArray) this;
        } else {
            throw new IllegalStateException("Not a JSON Array: " + this);
        }
    }

    /**
     * Provide the cast for this element
     */

    public JsonPrimitive getAsJsonPrimitive() {
        if (isJsonPrimitive()) {
            return (JsonPrimitive) this;
        } else {
            throw new IllegalStateException("Not a JSON Primitive: " + this);
        }
    }

    @Override
    public String toString() {
        try {
            StringWriter stringWriter = new StringWriter();
            JsonWriter2 jsonWriter = new JsonWriter2(stringWriter);
            jsonWriter.setLenient(true);
            JsonElementWriter.write(this, jsonWriter);
            return stringWriter.toString();
        } catch (IOException e) {
            // The JSON is written into a StringWriter, which does no real I/O, so an IOException
            // here is unexpected and is rethrown unchecked.
            throw new AssertionError(e);
        }
    }
}
