/*
 * Reads typed values out of a String-to-Object map without throwing on missing data. Each getter
 * returns a fixed default (null, an empty string, 0 or false) when the key, the map or the value
 * is null or the map is empty. getMap casts the value, and the other getters convert its
 * toString() form.
 */
package com.dalderen.helpers;

import java.util.Map;

public class MapValues {
    public static Map<String, Object> getMap(Map<String, Object> map, String key) {
        Map<String, Object> result = null;

        if (key == null || map == null || map.isEmpty() || !map.containsKey(key)) {
            return result;
        }

        // The cast is unchecked: a value that is not a Map throws ClassCastException here.
        result = (Map<String, Object>) map.get(key);
        return result;
    }

    public static String getString(Map<String, Object> map, String key) {
        String result = "";
        if (key == null || map == null || map.isEmpty() || map.get(key) == null) {
            return result;
        }
        // Any non-null value is turned into text, so a stored number 5 gives "5".
        result = map.get(key).toString();
        return result;
    }

    public static long getLong(Map<String, Object> map, String key) {
        long result = 0;
        if (key == null
                || map == null
                || map.isEmpty()
                || map.get(key) == null
                || map.get(key).toString().isEmpty()) {
            return result;
        }

        // Parsing through Double accepts whole and decimal forms: "12" gives 12, "12.9" gives 12
        // because the cast truncates toward zero, and "1e3" gives 1000. Text that is not a number
        // throws NumberFormatException.
        result = (long) Double.parseDouble(map.get(key).toString());
        return result;
    }

    public static int getInt(Map<String, Object> map, String key) {
        int result = 0;
        if (key == null
                || map == null
                || map.isEmpty()
                || map.get(key) == null
                || map.get(key).toString().isEmpty()) {
            return result;
        }

        // As in getLong, "7.8" gives 7. A double outside int range narrows to Integer.MAX_VALUE or
        // MIN_VALUE instead of wrapping around.
        result = (int) Double.parseDouble(map.get(key).toString());
        return result;
    }

    public static boolean getBoolean(Map<String, Object> map, String key) {
        boolean result = false;
        if (key == null
                || map == null
                || map.isEmpty()
                || map.get(key) == null
                || map.get(key).toString().isEmpty()) {
            return result;
        }
        // Only "true", in any letter case, yields true; "1", "yes" and any other text yield false.
        result = Boolean.parseBoolean(map.get(key).toString());
        return result;
    }
}
