/*
 * Stores suppliers in a LinkedHashMap so they are offered in insertion order, which makes the
 * first one added the one BaseDynamic builds; the single name serves as both class ID and class
 * name.
 */
package org.solnolix.core.base;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * A factory filled by its owner through {@link #addElement(String, Supplier)}.
 *
 * @param <T> the base type of the nodes made
 */
public class ConcreteBaseFactory<T> implements BaseFactory<T> {

    private final String name;

    private final Map<String, Supplier<T>> elements = new LinkedHashMap<>();

    public ConcreteBaseFactory(String name) {
        this.name = name;
    }

    public void addElement(String key, Supplier<T> supplier) {
        // Putting an existing key replaces its supplier but keeps its place in the order.
        elements.put(key, supplier);
    }

    @Override
    public Map<String, Supplier<T>> getElementMap() {
        return elements;
    }

    @Override
    public String getBaseClassID() {
        return name;
    }

    @Override
    public String getBaseClassName() {
        return name;
    }
}
