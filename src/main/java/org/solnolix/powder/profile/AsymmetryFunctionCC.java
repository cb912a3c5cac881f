package org.solnolix.powder.profile;

import org.solnolix.structure.diffraction.PeakFunction;

/**
 * Asymmetry function following Caglioti and Cofino
 */
@Deprecated
public class AsymmetryFunctionCC extends PeakFunction
{
    /**
     * Smallest axial divergence
     */
    private static final double x_min = 0.0001;

    @Override
    public double[] getValues(double x_k, double[] x)
    {
        // Instrument geometry is fixed here rather than read from parameters; all three lengths
        // share one unit, so only their ratios enter the result.
        double Lr = 16.0;   // radius of receiving slit
        double Ls = 12.0;    // radius of primary slit
        double R = 215.0;   // goniometer radius

        // temporal x steps, for which is assumed a bin size...
        double x_step = (x[x.length - 1] - x[0])/(x.length - 1);

        double cot_xk = 1.0 / Math.tan(Math.toRadians(x_k));
        
        // Half the slit difference and half the slit sum over the radius: 4/2/215 ≈ 0.0093 and
        // 28/2/215 ≈ 0.065 with the values above.
        double dlm_2r = (Lr - Ls) / 2.0 / R;
        double dlp_2r = (Lr + Ls) / 2.0 / R;

        // pure axial asymmetry
        double e1 = Math.toDegrees( -(cot_xk/2.0) * dlm_2r * dlm_2r );
        // e2 uses the larger ratio, so |e2| ≥ |e1| and e2 sets the outer limit; e1 and e2 always
        // share the sign of -cot(x_k).
        double e2 = Math.toDegrees( -(cot_xk/2.0) * dlp_2r * dlp_2r );
        
        // absolute values
        double e1_abs = Math.abs(e1);
        double e2_abs = Math.abs(e2);
        double de_abs = Math.abs(e1 - e2);

        // number of steps to reach both asymmetry limits (e1 and e2)
        int steps = (int) Math.ceil(e2_abs / x_step);

        System.out.println("e1: " + e1);
        System.out.println("e2: " + e2);
        System.out.println("de_abs: " + de_abs);
        System.out.println("x_step: " + x_step);
        System.out.println("e2_abs / x_step: " + (e2_abs / x_step));
        System.out.println("steps: " + steps);
        
        // Two halves of length steps, with the peak between index steps-1 and steps; only the half
        // on the side of x_sgn is filled.
        double[] results = new double[2*steps];
        
        // if steps is less than 2, the number of steps needed is less than the bin size in x
        if (steps < 2)
        {
            // Fewer than two steps means the asymmetry is narrower than a bin, so a flat kernel of
            // ones is returned; zero steps gives an empty array.
            for (int nr = 0; nr < results.length ; nr++)
                results[nr] = 1.0;
            return results;
        }

        // -1 for left asymmetry, +1 for right asymmetry
        double x_sgn = Math.signum(e1);
        
        // loop over steps from the minimum to the maximum asymmetry
        for (int i = 0; i < steps ; i++)
        {
            // For non-zero e1, offsets run -1..-steps on the left and 0..steps-1 on the right,
            // keeping steps + x_pos inside [0, 2*steps).
            int x_pos = (int) (x_sgn * i);
            
            if (e1 < 0.0)
                x_pos--;
            
            // signed bin centre, x_sgn * x_i is positive
            double x_i = x_sgn * x_step * (i + 0.5);
            
            // assume that the first bin is half of normal bin size
            if (x_sgn * x_i < x_min)
                x_i = x_sgn * x_step / 2.0;
            
            System.out.println("x_pos: " + x_pos);
            System.out.println("i: " + i);
            System.out.println("x_i: " + x_i);

            double result = 0.0;
            
            // x_i carries the sign of e1, so both ratios under the roots are positive. Inside |e1|
            // both terms contribute; beyond it only the outer one does.
            if (x_sgn * x_i < e1_abs)
            {
                result = (1.0/de_abs) * ( Math.sqrt(e2/x_i) - Math.sqrt(e1/x_i) );
            }
            else
            {
                result = (1.0/de_abs) * ( Math.sqrt(e2/x_i) - 1.0 );
            }
            
            System.out.println("result: " + result);
            
            // Negative contributions are clamped to zero.
            results[steps + x_pos] = result > 0.0 ? result : 0.0;
            
            System.out.println("steps + x_pos: " + (steps + x_pos));
            System.out.println("results[steps + x_pos]: " + results[steps + x_pos]);

        }
        
        return results;
    }

    @Override
    public double getFWHM(double x_k)
    {
        return 0;
    }

}
