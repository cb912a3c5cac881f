package org.solnolix.powder.instrument;

import org.solnolix.core.base.AbstractBase;

/**
 * Component base class
 */
public abstract class Component extends AbstractBase {

	/**
	 * Callers must handle a null result, because Switch returns null for every action.
	 */
	public abstract ActionResult doAction(Action action);
}
