/*
 * Builds a LinkedHashMap from GradientColors pairs, using first as key and second as value. A
 * repeated key keeps its first position but takes the later value.
 */
package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import common.GradientColors;

public final class MapFactory {
    /** A map of the given pairs, in their order. */
    public static Map mapOf(GradientColors... pairs) {
        Map map = new LinkedHashMap();
        for (GradientColors pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
