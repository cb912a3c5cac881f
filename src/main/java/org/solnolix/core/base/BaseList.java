/*
 * Keeps its items as its child nodes, so each added item gets the list as its parent, while the
 * list itself only points at its owner and is not added to the owner's children.
 */
package org.solnolix.core.base;

import java.util.List;

/**
 * A list node whose children are its items; the active item is chosen with
 * {@link #setActiveNode(IBase)}.
 *
 * @param <T> the item type
 */
public class BaseList<T extends IBase> extends AbstractBase {

    private final BaseFactory<T> factory;

    /**
     * @param parent the owner of the list, or null
     * @param factory makes items by key for {@link #addItem(String)}, or null
     */
    public BaseList(IBase parent, BaseFactory<T> factory) {
        setParentNode(parent);
        this.factory = factory;
    }

    public T addItem(T item) {
        addNode(item);
        return item;
    }

    /**
     * Makes an item with the factory's supplier for the key and appends it.
     */
    public T addItem(String key) {
        // A key missing from the map makes get return null, and a null factory fails too, both as
        // NullPointerException.
        return addItem(factory.getElementMap().get(key).get());
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<T> getNodes() {
        // The cast holds only while every child is a T; addItem keeps that, but the inherited
        // addNode accepts any IBase.
        return (List<T>) super.getNodes();
    }

    /**
     * @return the item whose UID is the active node ID, else the first item, or null when empty
     */
    public T getActiveItem() {
        List<T> items = getNodes();
        for (T item : items) {
            if (item.getUID().equals(getActiveNodeID())) {
                return item;
            }
        }
        // Unlike getActiveNode, this falls back to the first item: with items A and B and no
        // active ID, A is returned.
        return items.isEmpty() ? null : items.get(0);
    }
}
