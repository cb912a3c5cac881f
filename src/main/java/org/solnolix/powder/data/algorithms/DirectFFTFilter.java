/*
 * Returns a new empty pattern, whatever the input.
 */
package org.solnolix.powder.data.algorithms;

import org.solnolix.powder.data.Pattern;

public class DirectFFTFilter extends PatternOperation {

	@Override
	public Pattern apply(Pattern original) {
		return new Pattern();
	}

}
