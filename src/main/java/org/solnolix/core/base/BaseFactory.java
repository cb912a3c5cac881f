/*
 * Describes a source of nodes: BaseList.addItem(String) looks a supplier up by key, and
 * BaseDynamic takes the first entry in iteration order.
 */
package org.solnolix.core.base;

import java.util.Map;
import java.util.function.Supplier;

/**
 * A named set of suppliers, one for each kind of node a list may hold.
 *
 * @param <T> the base type of the nodes made
 */
public interface BaseFactory<T> {

    /**
     * @return the suppliers by key, in the order they are offered
     */
    Map<String, Supplier<T>> getElementMap();

    String getBaseClassID();

    String getBaseClassName();
}
