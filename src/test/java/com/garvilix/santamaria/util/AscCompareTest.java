/*
 * Checks the order AscCompare gives when used as a comparator over rows keyed by "Distance".
 * sorted builds one row per value, leaving the key out for MISSING, sorts the rows, and reads each
 * Distance back, using MISSING where the row has no key.
 */
package com.garvilix.santamaria.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AscCompareTest {

    /** Stands for a row without the key. */
    private static final Object MISSING = new Object();

    private static List<Object> sorted(Object... values) {
        ArrayList<HashMap<Object, Object>> rows = new ArrayList<HashMap<Object, Object>>();
        for (Object value : values) {
            HashMap<Object, Object> row = new HashMap<Object, Object>();
            if (value != MISSING) {
                row.put("Distance", value);
            }
            rows.add(row);
        }
        rows.sort(new AscCompare("Distance"));
        List<Object> order = new ArrayList<Object>();
        for (HashMap<Object, Object> row : rows) {
            order.add(row.containsKey("Distance") ? row.get("Distance") : MISSING);
        }
        return order;
    }

    @Test
    public void numbersCompareByValue() {
        // Numeric strings and an Integer are mixed and sort by value: 0.8 < 2 < 9 < 10.5. Compared
        // as text, "10.5" would come before "2".
        assertEquals(Arrays.asList("0.8", "2", 9, "10.5"), sorted("10.5", 9, "2", "0.8"));
    }

    @Test
    public void textAndMissingValuesCompareAsText() {
        // A row without the key sorts first, then a null value, then text. "10" is compared as
        // text here and sorts before the Hangul letters.
        assertEquals(Arrays.asList(MISSING, null, "10", "가", "나"), sorted("나", MISSING, "10", null, "가"));
    }
}
