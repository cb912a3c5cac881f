/*
 * Holds a list helper that finds elements by equals, as List.remove does, and moves only the first
 * match.
 */
package org.solnolix.core.base;

import java.util.List;

/**
 * Only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class BaseUtils {

    /**
     * Moves a node of the list to a new position, clamped to the list; a node not in the list is
     * left out.
     */
    public static <T> void moveNode(List<T> list, T node, int newPos) {
        if (!list.remove(node)) {
            return;
        }
        // The clamp uses the size after removal: moving a in [a, b, c] to 5 gives [b, c, a], and a
        // negative position puts it first.
        list.add(Math.max(0, Math.min(newPos, list.size())), node);
    }
}
