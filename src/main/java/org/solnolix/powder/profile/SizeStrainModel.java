package org.solnolix.powder.profile;

import org.solnolix.core.base.AbstractBase;
import org.solnolix.structure.structure.Reflection;

/**
 * <p>Abstract base class for size/strain models.</p>
 */

public abstract class SizeStrainModel extends AbstractBase{

    /**
     * The factory returns this same ID as its base class ID.
     */
    public static final String SIZE_STRAIN_TYPE                      = "SizeStrainModel";
    public static final String SIZE_STRAIN                           = "Size/Strain Model"; 

    /**
     * Subclasses pass these group labels when creating their size and strain parameters.
     */
    public static final String SIZE_BROADENING                       = "Size broadening"; 
    public static final String STRAIN_BROADENING                     = "Strain broadening";


    /**
     * <p>
     * Constructor for SizeStrainModel.
     * </p>
     */

    public SizeStrainModel() {
        super();
    }

    /**
     * Returns the profile values
     *
     * @param x o argumento
     * @param x_k a posição
     * 
     * @return o array de valores do perfil em x_k
     */
    public abstract double[] getProfile(final double[] x, final double x_k, Reflection reflection, Reflection firstCrystallite);

    /**
     * Returns the FWHM value at x_k
     *
     * @param x_k a posição
     * 
     * @return o FWHM
     */
    public abstract double getFWHM(final double x_k, Reflection reflection, Reflection firstCrystallite);


	@Override
    public String getBaseClassID() {
		return SIZE_STRAIN_TYPE;
	}


}
