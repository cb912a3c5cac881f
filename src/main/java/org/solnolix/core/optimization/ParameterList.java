/*
 * Owns its parameters as child nodes, each parented to the list and given the list's group, and
 * names each from the prefix and the count at the time it is added: C0 to C2, then C3.
 */
package org.solnolix.core.optimization;

import org.solnolix.core.base.AbstractBase;
import org.solnolix.core.base.IBase;

/**
 * A list of parameters named prefix + index (C0, C1, ...), each starting at 0.
 */
public class ParameterList extends AbstractBase {

    private final String prefix;

    private final String group;

    public ParameterList(IBase owner, String name, String prefix, String group, int size) {
        setParentNode(owner);
        setLabel(name);
        this.prefix = prefix;
        this.group = group;
        for (int n = 0; n < size; n++) {
            addParameter();
        }
    }

    public int getSize() {
        return getNodes().size();
    }

    public Parameter getParameter(int index) {
        // The cast assumes every child is a Parameter; an index outside 0 to size−1 throws
        // IndexOutOfBoundsException.
        return (Parameter) getNodes().get(index);
    }

    /**
     * Appends the next parameter, with value 0.
     */
    public Parameter addParameter() {
        Parameter parameter = new Parameter(this, prefix + getSize(), group, 0.0);
        addNode(parameter);
        return parameter;
    }
}
