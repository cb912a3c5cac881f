package org.solnolix.powder.profile;

import java.util.ArrayList;
import java.util.List;

import org.solnolix.core.base.IBase;
import org.solnolix.core.optimization.ParameterList;

/**
 * Chebyshev polynomial to fit the background by truncating the series that converges for -1 < x_n < 1 to a given order c_order.
 */
public class BackgroundFunctionChebyshev extends BackgroundFunction
{

    /**
     * Chebyshev background label
     */
    public static final String BACKGROUND_CHEBYSHEV = "Chebyshev";

    /**
     * Parameter list of background coefficients
     */
    private ParameterList coefficients = null;

    /**
     * Minimum value to redefine the domain of polynomial Chebyshev
     */
    private static final double X_MIN_CHEB = -1.0;

    /**
     * Maximum value to redefine the domain of the polynomial Chebyshev
     */
    private static final double X_MAX_CHEB = 1.0;    
    
    /**
     * Default constructor
     */
    public BackgroundFunctionChebyshev()
    {
        super();

        setLabel(BACKGROUND_CHEBYSHEV);

        // Three coefficients by default, giving terms T0 to T2.
        coefficients = new ParameterList(this, "Coefficients", "C", BACKGROUND, 3);
    }

    /**
     * Get list of coefficients
     * 
     * @return the list of coefficients
     */
    public ParameterList getCoefficients()
    {
        return coefficients;
    }

    @Override
    public String getType()
    {
        return BACKGROUND_CHEBYSHEV;
    }

    @Override
    public double value(double x_value)
    {

        // minimum and maximum limit of the domain
        double x_min = getDomain().getMin();
        // Mapping example: with domain [10, 90], x = 30 gives x_n = -1 + (20 * 2) / 80 = -0.5.
        // Points outside the domain map outside [-1, 1].
        double x_max = getDomain().getMax();

        // order of the chebyshev polynomial
        int c_order = coefficients.getSize();
                
        // accumulated background value
        double background_value = 0.0;
         
        // transformed x value in [-1, 1]
        double x_n = X_MIN_CHEB + ( ( ( x_value - x_min ) * (X_MAX_CHEB - X_MIN_CHEB ) ) / ( x_max - x_min ) );
         
        // Chebyshev recurrence T_n = 2 x T_(n-1) - T_(n-2)
         double[] functions = new double[c_order];
         
         // The guards let short lists work: zero coefficients give a background of 0, and one
         // gives a constant.
         if (c_order > 0)
             functions[0] = 1.0;
 
         if (c_order > 1)
             functions[1] = x_n;
 
         // Example at x_n = -0.5: T2 = 2 * (-0.5) * (-0.5) - 1 = -0.5.
         for (int nc = 2; nc < c_order; nc++)
             functions[nc] = 2.0 * x_n * functions[nc - 1] - functions[nc - 2];

          // Coefficient nc weights T_nc, so list position equals polynomial degree.
          for (int nc = 0; nc < c_order; nc++)
             background_value += coefficients.getParameter(nc).getValue() * functions[nc];

        return background_value;
    }

    @Override
    public List<? extends IBase> getNodes()
    {
        // Only the coefficient list is returned as a child node, in a new list on each call.
        ArrayList<IBase> nodes = new ArrayList<>();

        nodes.add(coefficients);

        return nodes;
    }

}
