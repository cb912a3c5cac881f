package org.solnolix.powder.profile;

import org.solnolix.core.optimization.Parameter;

/**
 * Asymmetry function following Finger, Cox and Jephcoat approach 
 */
public class AsymmetryFunctionFCJ extends AsymmetryFunction
{
    
    /**
     * Shared zero-length result for peaks outside the range, so callers must accept an empty
     * array.
     */
    private static final double[] EMPTY_ARRAY_DOUBLE = new double[] {};

    /**
     * FCJ Label
     */
    public static final String ASYMMETRY_FUNCTION_FCJ = "Finger-Cox-Jephcoat";

    /**
     * S, D and L must share one length unit, since the ratios and W * l / (d * h) combine them.
     */
    private Parameter S = null;
    private Parameter D = null;
    private Parameter L = null;

    public AsymmetryFunctionFCJ()
    {
        super();

        setLabel(ASYMMETRY_FUNCTION_FCJ);
        
        // Sample width
        addNode(S = new Parameter(this, "Sample width", 5.0));

        // Detector slit
        addNode(D = new Parameter(this, "Detector width", 5.0));

        // Sample-detector distance
        addNode(L = new Parameter(this, "Sample-Detector distance", 200.0));
    }
    
    @Override
    public String getType()
    {
        return ASYMMETRY_FUNCTION_FCJ;
    }

    @Override
    public double[] getValues(double x_k, double[] x)
    {
        // minimum 2theta limit of the profile        
        double x_min = x[0];
        // x must be non-empty and ascending: its first and last points bound the profile.
        double x_max = x[x.length-1];
        
        // rough check, the 2theta value should be inside the limits
        if (x_k < x_min || x_k >= x_max)
            return EMPTY_ARRAY_DOUBLE;
        
        double s = S.getValue ();     // Sample width
        double d = D.getValue ();     // Detector width
        double l = L.getValue ();     // Sample-detector distance
        
        // s/l and d/l
        double s_l = s / l;
        // With the defaults 5, 5 and 200, both ratios are 0.025.
        double d_l = d / l;

        // temporal x step
        double x_step = ( x_max - x_min ) / (x.length - 1);
        
        // cosine of diffraction angle of interest
        double cos_ttk = Math.cos ( Math.toRadians ( x_k ) );
        
        // minimum asymmetry value, reached at the lowest divergence value
        double ap_min = Math.toDegrees ( Math.acos ( cos_ttk * Math.sqrt( (d_l + s_l) * (d_l + s_l) + 1 ) ) ) ;

        // infimum values: asymmetry at the highest divergence value
        double ap_inf = Math.toDegrees ( Math.acos ( cos_ttk * Math.sqrt( (d_l - s_l) * (d_l - s_l) + 1 ) ) ) ;

        // number of steps in the beam domain
        // Example with defaults at x_k = 30: ap_min ≈ 29.876, so with a 0.02 step ap_steps =
        // ceil(6.19) = 7.
        int ap_steps  = (int)Math.ceil ( Math.abs ( ap_min - x_k     ) / x_step );
        
        // Same layout as the kernel in AsymmetryFunctionCC: the left half is filled below 90
        // degrees, the right half above.
        double[] results = new double[2*ap_steps];
        
        // if steps is less than 2, the number of steps needed is less than the bin size in x
        if (ap_steps < 2)
        {
            // Fewer than two steps: flat kernel of ones, as in AsymmetryFunctionCC.
            for (int nr = 0; nr < results.length ; nr++)
                results[nr] = 1.0;
            return results;
        }

        // -1 below 90 degrees (towards lower angles), +1 above (towards higher angles)
        double x_sgn = x_k < 90.0 ? -1.0 : 1.0;
        
        // loop over steps from the minimum to the maximum asymmetry
        for (int i = 0; i < ap_steps ; i++)
        {
            // Offsets run -1..-ap_steps below 90 degrees and 0..ap_steps-1 above, keeping ap_steps
            // + x_pos in range.
            int x_pos = (int) (x_sgn * i);
            
            if (x_sgn < 0.0)
                x_pos--;
            
            // Bin centres move from the peak towards ap_min, starting half a step out from x_k.
            double tt_i = x_k + x_sgn * x_step * (i + 0.5);
            
            double result = 0.0;
            
            double cos_tti = Math.cos ( Math.toRadians ( tt_i ) );
            
            // Since tt_i lies farther from 90 degrees than x_k, |cos_tti| > |cos_ttk|, so the root
            // is real and h > 0.
            double h          = l * Math.sqrt ( Math.pow ( cos_tti  / cos_ttk , 2.0 ) - 1 );
            
            double W = 0.0;
            
            // With equal widths, as in the defaults, ap_inf equals x_k, so only the second branch
            // is taken.
            if ( (x_sgn) * (tt_i - ap_inf) < 0.0 )
                W = 2.0 * Math.min( d , s );   
            else
                W = d + s - h;         
            
            // The -x_sgn factor cancels the sign of cos_tti (positive below 90, negative above),
            // so the value is positive while W is.
            result = -1.0 * x_sgn * W * l / (2.0 * d * h * cos_tti );                

            // W turns negative once h exceeds d + s; those bins are clamped to zero.
            results[ap_steps + x_pos] = result > 0.0 ? result : 0.0;

        }
      
        return results;
    }

    @Override
    public double getFWHM(double x_k)
    {
        // Repeats the ap_min derivation of getValues, so both must change together; at 30 degrees
        // with defaults the width is ≈ 0.124.
        double s = S.getValue ();     // Sample width
        double d = D.getValue ();     // Detector width
        double l = L.getValue ();     // Sample-detector distance
        
        // s/l and d/l
        double s_l = s / l;
        double d_l = d / l;
 

        // cosine of diffraction angle of interest
        double cos_ttk = Math.cos ( Math.toRadians ( x_k ) );
        
        // minimum asymmetry value, reached at the lowest divergence value
        double ap_min = Math.toDegrees ( Math.acos ( cos_ttk * Math.sqrt( (d_l + s_l) * (d_l + s_l) + 1 ) ) ) ;

        // FWHM = difference between x_k and ap_min
        return Math.abs ( ap_min - x_k );
    }
}
