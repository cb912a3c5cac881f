package org.solnolix.powder.profile;

import org.apache.commons.math3.util.FastMath;
import org.solnolix.core.math.PseudoVoigtTCHFunction;
import org.solnolix.core.optimization.Parameter;
import org.solnolix.structure.structure.Reflection;

/**
 * <p>Size-strain model for isotropic materials.</p>
 * @see SizeStrainModel
 * @see ProfileFunction
 * 
 * @deprecated
 */
@Deprecated
public class SizeStrainModelIsotropic extends SizeStrainModel {


    public static final String ISO_SIZE_STRAIN                           = "Isotropic broadening"; 
    public static final String CRYSTALLITES_SIZE_AVG                = "Crystallite size (average)";
    public static final String LATTICE_STRAIN_AVG                   = "Lattice strain (average)";
    
    private Parameter     avgSize   = null; 
    private Parameter    rmsStrain = null;

    /**
     * <p>Constructor for SizeStrainModelIsotropic.</p>
     */

	public SizeStrainModelIsotropic() {
		super();
        setLabel(ISO_SIZE_STRAIN);

        // The default size gives small size broadening. For example, d = 2 and θ = 30° give
        // 2·2·0.5774/10000 = 2.31e-4 rad, about 0.0132°.
        avgSize = new Parameter(this, CRYSTALLITES_SIZE_AVG, 10000.0);
        addNode(avgSize);
        rmsStrain = new Parameter(this, LATTICE_STRAIN_AVG, 0.0);
        addNode(rmsStrain);

	}

	@Override
	public String getType() {
		return ISO_SIZE_STRAIN;
	}


    @Override
    public String getLabel() {
    	// Only the label is marked deprecated; getType still returns the plain name.
    	return ISO_SIZE_STRAIN + " (deprecated)";
    }

    /**
     * Returns the profile values
     *
     * @param x o argumento
     * @param x_k a posição
     * 
     * @return o array de valores do perfil em x_k
     */
    @Override
    public double[] getProfile(final double[] x, final double x_k, Reflection reflection, Reflection firstCrystallite){

    	// Defining the angle
    	double theta_k_rad = FastMath.toRadians(x_k / 2.0);
		
		// Defining the planar distance
	    double d = reflection.getDSpacing();

	    // Calculating the main values
	    double beta_c = FastMath.toDegrees(2.0 * d * FastMath.tan(theta_k_rad) / avgSize.getValue());
	    // The profile uses the signed parameter values, while getFWHM below takes absolute values.
	    double beta_g = FastMath.toDegrees(4.0 * rmsStrain.getValue() * FastMath.tan(theta_k_rad));
	    
		// Breadths used in the profile function
	    double         fwhm_c = beta_c;
	    // Breadths are used directly as widths, passed Gauss first, then Lorentz.
	    double         fwhm_g = beta_g;
	    
  		// Calculating the profile
  		double[] profile = PseudoVoigtTCHFunction.getValues(x, x_k, fwhm_g, fwhm_c);

	   return profile;
	}

    /**
     * Returns the FWHM value at x_k
     *
     * @param x_k a posição
     * 
     * @return o FWHM
     */
    @Override
    public double getFWHM(final double x_k, Reflection reflection, Reflection firstCrystallite){

    	// Defining the angle
    	double theta_k_rad = FastMath.toRadians(x_k / 2.0);
		
		// Defining the planar distance
	    double d = reflection.getDSpacing();

	    // Using absolute values of the parameters for these calculations
	    double Dv = FastMath.abs(avgSize.getValue());
	    // The absolute values keep both breadths non-negative. A size of 0 gives an infinite
	    // Lorentz breadth.
	    double eps = FastMath.abs(rmsStrain.getValue());
	    
	    // Calculating the main values
	    double beta_l = FastMath.toDegrees(2.0 * d * FastMath.tan(theta_k_rad) / Dv);
	    double beta_g = FastMath.toDegrees(4.0 * eps * FastMath.tan(theta_k_rad));
	    
		// Calculating the breadths
		double         fwhm_l = beta_l;
		double         fwhm_g = beta_g;

        return PseudoVoigtTCHFunction.getFWHM(fwhm_g, fwhm_l);
    }

}
