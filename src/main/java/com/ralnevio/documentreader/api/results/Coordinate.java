/*
 * A point in integer pixels, built by fromJson from a JSON object with "x" and "y" keys.
 */
package com.ralnevio.documentreader.api.results;

import org.json.JSONObject;

public class Coordinate {
    public int x;
    public int y;

    public Coordinate() {
    }

    public Coordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** {"x":..,"y":..}; null for a null object */
    public static Coordinate fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // optInt gives 0 for a missing or non-numeric key, so {"x":5} reads as (5, 0).
        return new Coordinate(json.optInt("x"), json.optInt("y"));
    }
}
