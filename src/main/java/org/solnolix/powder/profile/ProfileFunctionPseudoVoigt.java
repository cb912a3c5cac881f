package org.solnolix.powder.profile;

import org.apache.commons.math3.util.FastMath;
import org.solnolix.core.math.GaussFunction;
import org.solnolix.core.math.LorentzFunction;
import org.solnolix.core.optimization.Parameter;

/**
 * Pseudo-Voigt function node (uses Caglioti's U, V, W for FWHM)
 * 
 */
public class ProfileFunctionPseudoVoigt extends ProfileFunction
{

    /**
     * Label for Pseudo-Voigt function
     */
    public final static String PSEUDO_VOIGT_FUNCTION = "Pseudo-Voigt";

    /**
     * Label of the eta0 parameter
     */
    public final static String ETA_0 = "Eta 0";

    /**
     * Label of the eta1 parameter
     */
    public final static String ETA_1 = "Eta 1";

    /**
     * Label of the eta2 parameter
     */
    public final static String ETA_2 = "Eta 2";

    /**
     * Label of Caglioti's parameter U
     */
    public final static String CAGLIOTI_U = "U";

    /**
     * Label of Caglioti's parameter V
     */
    public final static String CAGLIOTI_V = "V";

    /**
     * Label of Caglioti's parameter W
     */
    public final static String CAGLIOTI_W = "W";
    
    /**
     * Caglioti's parameter U
     */
    private Parameter U = null;

    /**
     * Caglioti's parameter V
     */
    private Parameter V = null;

    /**
     * Caglioti's parameter W
     */
    private Parameter W = null;


    /**
     * eta 0 value (Lorentzian fraction)
     */
    private Parameter eta_0 = null;

    /**
     * eta 1 value (Lorentzian fraction, tan term)
     */
    private Parameter eta_1 = null;

    /**
     * eta 2 value (Lorentzian fraction, tan squared term)
     */
    private Parameter eta_2 = null;

    /**
     * Default constructor
     */
    public ProfileFunctionPseudoVoigt()
    {
        super();

        setLabel(PSEUDO_VOIGT_FUNCTION);

        addNode(U = new Parameter(this, CAGLIOTI_U, 0.0));
        addNode(V = new Parameter(this, CAGLIOTI_V, 0.0));
        // With U = V = 0 and W = 0.005, the default width is sqrt(0.005) ≈ 0.0707 at every angle.
        // eta_0 = 0.6 gives a 60 % Lorentzian mix.
        addNode(W = new Parameter(this, CAGLIOTI_W, 0.005));
        addNode(eta_0 = new Parameter(this, ETA_0, 0.6));
        addNode(eta_1 = new Parameter(this, ETA_1, 0.0));
        addNode(eta_2 = new Parameter(this, ETA_2, 0.0));
    }

    @Override
    public String getType()
    {
        return PSEUDO_VOIGT_FUNCTION;
    }

    @Override
    public double[] getValues(double x_k, double[] x)
    {
        double[] values = new double[x.length];
        
        // x_k is 2theta in degrees; halving it gives tan(theta).
        double tan_tk = FastMath.tan( Math.toRadians( x_k ) / 2 );
        
        double eta = eta_0.getValue() + ( eta_1.getValue() * tan_tk ) + ( eta_2.getValue() * tan_tk * tan_tk );
        
        // Capped at 1 so the Gaussian weight cannot go negative; only this upper bound is applied.
        if ( eta >= 1.0 )
            eta = 1.0;

        // Both components use this same width.
        double FWHM = getFWHM( x_k );

        double[] G = GaussFunction.getValues( x , x_k , FWHM );
        double[] L = LorentzFunction.getValues( x , x_k , FWHM );

        for (int n = 0 ; n < x.length ; n++)
            values[n] = ( 1.0 - eta ) * G[n] + ( eta ) * L[n]; 
        
        return values;
    }

    @Override
    public double getFWHM(double x_k)
    {
        double tan_tk = FastMath.tan( Math.toRadians( x_k ) / 2 );

        double u = U.getValue();
        double v = V.getValue();
        double w = W.getValue();

        // Caglioti form FWHM^2 = U tan^2 + V tan + W. At 2theta = 90, tan = 1. A negative sum
        // yields a negative width rather than NaN.
        double FWHM2 = ( u * tan_tk * tan_tk) + ( v * tan_tk ) + w ;
        
        // conserve the sign
        return FastMath.signum( FWHM2 ) * FastMath.sqrt( FastMath.abs( FWHM2 ) );
    }

}
