package org.solnolix.powder.profile;

import java.text.DecimalFormat;

import org.apache.commons.math3.util.FastMath;
import org.solnolix.core.math.PseudoVoigtTCHFunction;
import org.solnolix.core.optimization.Parameter;
import org.solnolix.structure.structure.Reflection;

/**
 * <p>Size-strain model for isotropic materials in Lorentz-Gauss model.</p>
 * @see SizeStrainModel
 * @see ProfileFunction
 */

public class SizeStrainModelLorentzGaussIsotropic extends SizeStrainModel {


    public static final String SIZE_STRAIN_LG_ISO               = "Integral breadth (Lorentz-Gauss)"; 
    public static final String DOMAIN_SIZE_VW                              = "Domain size (v.w.)";
    public static final String LATTICE_STRAIN_RMS                  = "Lattice strain (r.m.s.)";
    
    private Parameter     vwSize   = null; 
    private Parameter    rmsStrain = null;

    /**
     * <p>Constructor for SizeStrainModelLorentzGaussIsotropic.</p>
     */

	public SizeStrainModelLorentzGaussIsotropic() {
		super();
        setLabel(SIZE_STRAIN_LG_ISO);


        // Both parameters show in scientific notation and carry the size or strain group label.
        vwSize = new Parameter(this, DOMAIN_SIZE_VW, SizeStrainModel.SIZE_BROADENING,10000.0)
        		.withValueFormat(new DecimalFormat("##0.#E0"))
        		.withParentLabelLevel(2)
        		;
        addNode(vwSize);
        rmsStrain = new Parameter(this, LATTICE_STRAIN_RMS, SizeStrainModel.STRAIN_BROADENING,0.0)
        		.withValueFormat(new DecimalFormat("##0.#E0"))
        		.withParentLabelLevel(2)
        		;
        addNode(rmsStrain);

	}

	@Override
	public String getType() {
		return SIZE_STRAIN_LG_ISO;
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

		// Each call recomputes both breadths, and the Lorentz one normalizes vwSize as it runs.
		double fwhm_l = getFWHMLorentz(x_k, reflection);
		double fwhm_g = getFWHMGauss(x_k, reflection);

  		// Calculating the profile
  		double[] profile = PseudoVoigtTCHFunction.getValues(x, x_k, fwhm_g, fwhm_l);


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

        return PseudoVoigtTCHFunction.getFWHM(getFWHMGauss(x_k, reflection), getFWHMLorentz(x_k, reflection));
    }

    /**
     * The Gauss integral breadth is 4ε·tanθ, with ε divided by sqrt(2/π) first. Multiplying by
     * 2/sqrt(π/ln2), about 0.9394, turns it into a FWHM. For example, strain 0.001 at θ = 30°
     * gives 0.1658° breadth and 0.1558° FWHM.
     */
    private double getFWHMGauss(final double x_k, Reflection reflection){

    	// Defining the angle
    	double theta_k_rad = FastMath.toRadians(x_k / 2.0);
	
	    // Normalizing the parameters for these calculations
	    double eps = FastMath.abs(rmsStrain.getValue() / FastMath.sqrt(2/Math.PI));
	    
		// Calculating the main values
	    double beta_g = FastMath.toDegrees(4.0 *eps * FastMath.tan(theta_k_rad));
	    
		// Calculating the breadths
    	return 2*beta_g / FastMath.sqrt((Math.PI/FastMath.log(2)));
    }

    /**
     * The Lorentz FWHM is 2β/π, so a 0.0132° breadth gives 0.0084°.
     */
    private double getFWHMLorentz(final double x_k, Reflection reflection){
    	
    	// Defining the angle
    	double theta_k_rad = FastMath.toRadians(x_k / 2.0);
		
		// Defining the planar distance
	    double d = reflection.getDSpacing();
	    
	    // Normalizing the parameters for these calculations
	    vwSize.normalizePositive();
	    // This uses the normalized value, not getValue.
	    double Dv = vwSize.getNormalizedValue();
	    
	    // Calculating the main values: Dv is normalized here!
	    double beta_l = Math.signum(Dv) * FastMath.toDegrees(2.0 * d * FastMath.tan(theta_k_rad) / Dv);
	    
		// Calculating the breadths
    	return 2*beta_l / Math.PI;
    }
}
