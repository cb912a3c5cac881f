/*
 * Evaluates the background as a power series in the raw abscissa, with three coefficients by
 * default. The coefficients sit in one parameter list, which is also the only child node reported,
 * so they are handled as a group.
 */
package org.solnolix.powder.profile;

import java.util.ArrayList;
import java.util.List;

import org.solnolix.core.base.IBase;
import org.solnolix.core.optimization.ParameterList;

/**
 * Generic polynomial to fit the background
 * 
 */
public class BackgroundFunctionPolynomial extends BackgroundFunction
{

    /**
     * Polynomial background label
     */
    public static final String BACKGROUND_POLYNOMIAL = "Polynomial";

    /**
     * Parameter list of background coefficients
     */
    private ParameterList coefficients = null;

    /**
     * Default constructor
     */
    public BackgroundFunctionPolynomial()
    {
        super();

        // The display label differs from the "Polynomial" key that getType returns and that the
        // factory registers.
        setLabel("Background (polynomial)");

        coefficients = new ParameterList(this, "Coefficients", "P", BACKGROUND, 3);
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
        return BACKGROUND_POLYNOMIAL;
    }

    @Override
    public double value(double x_value)
    {
        double background_value = 0.0;
         
         // Coefficient n multiplies x to the power n. For coefficients 1, 0.5 and 0.01 at x = 10
         // the sum is 1 + 5 + 1 = 7, and an empty list gives 0.
         for (int nbp = 0 ; nbp < coefficients.getSize() ; nbp++)
             background_value += coefficients.getParameter(nbp).getValue()*Math.pow( x_value , nbp );

        return background_value;
    }

    @Override
    public List<? extends IBase> getNodes()
    {
        ArrayList<IBase> nodes = new ArrayList<>();
        
        nodes.add(coefficients);
        
        return nodes;
    }


}
