/*
 * Comparator for sorting row maps by one key, ascending.
 */
package com.garvilix.santamaria.util;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Ascending order on one key of the row maps: numbers as numbers, else as text. A missing value
 * counts as "".
 */
public class AscCompare implements Comparator<HashMap<Object, Object>> {
    private String key;

    public AscCompare(String key) {
        this.key = key;
    }

    @Override
    public int compare(HashMap<Object, Object> o1, HashMap<Object, Object> o2) {
        String a = String.valueOf(o1.get(key) == null ? "" : o1.get(key));
        String b = String.valueOf(o2.get(key) == null ? "" : o2.get(key));
        try {
            // Both values must parse: "9" and "10" compare as numbers, so 9 comes first. If either
            // fails, as with "" or "abc", the pair compares as text, where "10" sorts before "9".
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }
}
