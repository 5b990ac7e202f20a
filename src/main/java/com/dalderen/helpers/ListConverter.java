/*
 * greenDAO converter that stores a list of strings as one comma-joined column.
 */
package com.dalderen.helpers;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.Arrays;
import java.util.List;

public class ListConverter implements PropertyConverter<List<String>, String> {
    // Joins the list into one comma-separated string
    @Override
    public String convertToDatabaseValue(List<String> list) {
        StringBuilder stringBuilder = new StringBuilder();
        if (list != null && !list.isEmpty()) {
            for (String item : list) {
                stringBuilder.append(item).append(",");
            }
            // Removes the trailing comma. For example, ["a","b"] builds "a,b," and stores "a,b". A
            // null or empty list stores "".
            return stringBuilder.substring(0, stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    // Splits a comma-separated string back into a list
    @Override
    public List<String> convertToEntityProperty(String joinedString) {
        // A stored "" comes back as a one-element list [""], and null input throws. The list is
        // fixed-size, and items that contained commas come back split apart.
        String[] items = joinedString.split(",");
        return Arrays.asList(items);
    }
}
