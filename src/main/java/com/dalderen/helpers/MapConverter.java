package com.dalderen.helpers;

import com.google.gson.Gson;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.Map;

/**
 * Converts a map to and from JSON using Gson.
 */
public class MapConverter implements PropertyConverter<Map<String, Object>, String> {

    // Serializes the map to JSON
    @Override
    public String convertToDatabaseValue(Map<String, Object> map) {
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    // Parses JSON back into a map
    @Override
    public Map<String, Object> convertToEntityProperty(String jsonString) {
        Gson gson = new Gson();
        // Nested values come back as whatever Gson produces for an untyped Map.
        return gson.fromJson(jsonString, Map.class);
    }
}
