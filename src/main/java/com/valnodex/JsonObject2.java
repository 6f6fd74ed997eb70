package com.valnodex;

import java.util.Map;
import java.util.Set;

/**
 * A class representing an object type in {@code JSON}. An object consists
 * of name-value pairs where names are strings, and values are any other type of
 * {@link JsonElement2}.
 */
public final class JsonObject2 extends JsonElement2 {
    /**
     * Keyed by member name, so adding an existing name replaces its value.
     */
    public final LinkedTreeMap<String, JsonElement2> members = new LinkedTreeMap<>();

    /**
     * Returns a set of members of this object.
     *
     * @return a set of members of this object.
     */
    public Set<Map.Entry<String, JsonElement2>> entrySet() {
        return (members.entrySet());
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the members, never on object identity.
        return (o == this) || (o instanceof JsonObject2 && ((JsonObject2) o).members.equals(members));
    }

    @Override
    public int hashCode() {
        return members.hashCode();
    }

    /**
     * Adds a member, which is a name-value pair, to self. A {@code null} value
     * is stored as {@link JsonNull#INSTANCE}.
     *
     * @param property name of the member.
     * @param value    the member object.
     */
    public void add(String property, JsonElement2 value) {
        // null is stored as JsonNull.INSTANCE, so members never holds a null value.
        members.put(property, value == null ? JsonNull.INSTANCE : value);
    }

}
