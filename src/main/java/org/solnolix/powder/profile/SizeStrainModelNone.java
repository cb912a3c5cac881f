/*
 * Size/strain model that adds no broadening: an empty profile and zero width for any input.
 */
package org.solnolix.powder.profile;

import org.solnolix.structure.structure.Reflection;

public class SizeStrainModelNone extends SizeStrainModel {

    public static final String SIZE_STRAIN_NONE               = "None"; 

	@Override
	public String getType() {
		return SIZE_STRAIN_NONE;
	}


	@Override
	public double[] getProfile(double[] x, double x_k, Reflection reflection, Reflection firstCrystallite) {
		// The array is empty whatever the length of x.
		return new double[0];
	}


	@Override
	public double getFWHM(double x_k, Reflection reflection, Reflection firstCrystallite) {
		return 0.0;
	}

}
