// Stand-in for Crosswalk's XWalkPreferences (a renderer, which no registry serves): a map of values;
// a key never set reads false.
package com.pakdata.xwalk.refactor;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
    private static final Map<String, Boolean> VALUES = new HashMap<>();

    public static void setValue(String key, boolean enabled) {
        VALUES.put(key, enabled);
    }

    public static boolean getBooleanValue(String key) {
        return VALUES.getOrDefault(key, false);
    }
}
