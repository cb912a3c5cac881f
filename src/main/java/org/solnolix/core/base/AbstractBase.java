/*
 * Supplies the node state shared by the tree classes: a UID fixed at construction, a label and
 * type that start empty, an enabled flag that starts true, a parent reference and an ordered child
 * list. The active child is remembered by UID rather than by reference, and getActiveNode finds it
 * again through getNodes, so a subclass overriding getNodes changes what it finds.
 */
package org.solnolix.core.base;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Common node implementation. The constructor only sets fields, so subclasses may override any
 * method without it being called before they are initialised.
 */
public abstract class AbstractBase implements IBase {

    private final String uid = UUID.randomUUID().toString();

    private String label = "";

    private String type = "";

    private boolean enabled = true;

    private IBase parentNode = null;

    private String activeNodeID = null;

    private final List<IBase> nodes = new ArrayList<>();

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void addNode(IBase node) {
        nodes.add(node);
        // The child is not taken out of an earlier parent's list, and adding one node twice lists
        // it twice.
        node.setParentNode(this);
    }

    @Override
    public List<? extends IBase> getNodes() {
        // The live list is returned, so callers can reorder or change the children in place.
        return nodes;
    }

    @Override
    public IBase getParentNode() {
        return parentNode;
    }

    @Override
    public void setParentNode(IBase parent) {
        this.parentNode = parent;
    }

    @Override
    public String getActiveNodeID() {
        return activeNodeID;
    }

    @Override
    public void setActiveNode(IBase node) {
        activeNodeID = (node == null) ? null : node.getUID();
    }

    @Override
    public IBase getActiveNode() {
        for (IBase node : getNodes()) {
            // A null active ID, or one naming a node that is not a child, matches nothing, and
            // null is returned.
            if (node.getUID().equals(activeNodeID)) {
                return node;
            }
        }
        return null;
    }

    @Override
    public String getBaseClassID() {
        return getClass().getSimpleName();
    }
}
