/*
 * Contract for models that turn a list of data points into a baseline curve.
 */
package org.solnolix.powder.data.algorithms;

import java.util.List;

import org.solnolix.core.base.IBase;
import org.solnolix.powder.data.DataPoint;

public interface BaselineModel extends IBase {

	public List<DataPoint> computeBaseline(List<DataPoint> points);
	
}
