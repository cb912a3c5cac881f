/*
 * Holds a link that is null until setLink is called and can be replaced, or cleared with null, at
 * any time; the type and label are fixed at construction.
 */
package org.solnolix.core.base;

/**
 * A labelled reference to an object of the given type that the holder does not own.
 *
 * @param <T> the type of the linked object
 */
public class BaseLink<T> {

    private final Class<T> linkType;

    private final String label;

    private T linked = null;

    public BaseLink(Class<T> type, String label) {
        this.linkType = type;
        this.label = label;
    }

    public T getLinked() {
        return linked;
    }

    public void setLink(T object) {
        linked = object;
    }
}
