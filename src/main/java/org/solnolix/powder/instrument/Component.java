/*
 * Base for components that execute an Action and return an ActionResult.
 */
package org.solnolix.powder.instrument;

import org.solnolix.core.base.AbstractBase;

/**
 * Component base class
 */
public abstract class Component extends AbstractBase {

	public abstract ActionResult doAction(Action action);
}
