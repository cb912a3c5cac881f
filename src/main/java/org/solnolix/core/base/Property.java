/*
 * Wraps one mutable value of any type, which may be null, with a label taken from its name and its
 * owner as parent; the optional bounds are fixed once the property is built.
 */
package org.solnolix.core.base;

/**
 * A named value of a node. The owner becomes the property's parent, but the property is not added
 * to the owner's children: the owner does that itself when it wants to show it.
 *
 * @param <T> the value type
 */
public class Property<T> extends AbstractBase {

    private T value;

    private final T minValue;

    private final T maxValue;

    public Property(IBase owner, String name, T value) {
        // Without bounds, both min and max are null.
        this(owner, name, value, null, null);
    }

    /**
     * @param min the smallest value offered to a user, or null
     * @param max the largest value offered to a user, or null
     */
    public Property(IBase owner, String name, T value, T min, T max) {
        setParentNode(owner);
        setLabel(name);
        this.value = value;
        this.minValue = min;
        this.maxValue = max;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
