/*
 * Wraps the one item built by a factory as this node's only child; it is built once, in the
 * constructor, and cannot be replaced.
 */
package org.solnolix.core.base;

/**
 * A node holding one item made by a factory: the item of the factory's first element.
 *
 * @param <T> the item type
 */
public class BaseDynamic<T extends IBase> extends AbstractBase {

    private final T activeItem;

    public BaseDynamic(IBase owner, BaseFactory<T> factory) {
        setParentNode(owner);
        setLabel(factory.getBaseClassName());
        // The map's iteration order decides which supplier comes first, insertion order for
        // ConcreteBaseFactory; an empty map makes next() throw NoSuchElementException.
        activeItem = factory.getElementMap().values().iterator().next().get();
        addNode(activeItem);
    }

    public T getActiveItem() {
        return activeItem;
    }
}
