package com.dalderen.helpers;

import c.b.c.p;

import h.b.a.a.a_2;

import java.util.Map;

/**
 * Converts a map to and from JSON using p.
 */
public class MapConverter implements a_2<Map<String, Object>, String> {

    // Serializes the map to JSON
    @Override
    public String a(Map<String, Object> map) {
        p gson = new p();
        return gson.a(map);
    }

    // Parses JSON back into a map
    @Override
    public Map<String, Object> a(String jsonString) {
        p gson = new p();
        // Nested values come back as whatever p produces for an untyped Map.
        return gson.a(jsonString, Map.class);
    }
}
