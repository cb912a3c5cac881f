/*
 * Holds a single static accessor that builds no tree and returns null.
 */
package org.solnolix.powder.data;

import java.util.TreeMap;

public abstract class DataUtils {

    /**
     * Currently always returns null.
     */
    public static final TreeMap<Boolean, Data> getTree() {
        return null;
    }
}
