/*
 * Declares the contract that AbstractBase implements and every tree class shares: identity by UID,
 * a label and type, an enabled flag, parent and child links, and an active child named by its UID.
 */
package org.solnolix.core.base;

import java.util.List;

/**
 * A node of the object tree: every labelled, typed part of the program is one, and each node may
 * hold child nodes and point to its parent.
 */
public interface IBase {

    String getLabel();

    void setLabel(String label);

    String getType();

    void setType(String type);

    /**
     * @return an identifier unique to this instance
     */
    String getUID();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    /**
     * Appends a child node and makes this node its parent.
     */
    void addNode(IBase node);

    /**
     * The wildcard lets implementations such as BaseList narrow the result to a list of their own
     * item type.
     */
    List<? extends IBase> getNodes();

    IBase getParentNode();

    void setParentNode(IBase parent);

    /**
     * @return the UID of the active child node, or null when none is chosen
     */
    String getActiveNodeID();

    /**
     * Stores the node's UID as the active node ID; null clears it.
     */
    void setActiveNode(IBase node);

    IBase getActiveNode();

    String getBaseClassID();
}
