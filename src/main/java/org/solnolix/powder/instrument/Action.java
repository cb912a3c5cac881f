package org.solnolix.powder.instrument;

import org.solnolix.core.base.AbstractBase;

/**
 * Base class for various action types
 */
public abstract class Action extends AbstractBase {

}
