/*
 * Evaluates the polynomial, Chebyshev and exponential-decay backgrounds from coefficients set by
 * position through their parameter child nodes. It also checks that the background factory
 * registers the three functions in order, each under a key equal to its getType.
 */
package org.solnolix.powder.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.solnolix.core.optimization.Parameter;
import org.solnolix.core.optimization.ParameterList;
import org.solnolix.core.utils.DoublePair;

class BackgroundFunctionTest {

    /**
     * Assigns values to the first nodes in order and leaves any further nodes untouched. Every
     * node given a value must be a Parameter.
     */
    private static void set(List<?> parameters, double... values) {
        for (int n = 0; n < values.length; n++) {
            ((Parameter) parameters.get(n)).setValue(values[n]);
        }
    }

    private static void set(ParameterList list, double... values) {
        set(list.getNodes(), values);
    }

    @Test
    void valuesFromCoefficients() {
        BackgroundFunctionPolynomial polynomial = new BackgroundFunctionPolynomial();
        set(polynomial.getCoefficients(), 1, 2, 3);
        // 1 + 2·2 + 3·2² = 17.
        assertEquals(17.0, polynomial.value(2.0), 1e-12);

        // x = 30 on [10, 90] maps to -0.5: T0 = 1, T1 = -0.5, T2 = -0.5
        BackgroundFunctionChebyshev chebyshev = new BackgroundFunctionChebyshev();
        // The domain maps x linearly onto [−1, 1]: (30 − 50) / 40 = −0.5. With T2 = 2x² − 1 =
        // −0.5, the sum is 1 + 2·(−0.5) + 3·(−0.5) = −1.5.
        chebyshev.setDomain(new DoublePair(10, 90));
        set(chebyshev.getCoefficients(), 1, 2, 3);
        assertEquals(-1.5, chebyshev.value(30.0), 1e-12);

        // a0 + a1 x + a2 exp(-K x + b)
        BackgroundFunctionExponentialDecay decay = new BackgroundFunctionExponentialDecay();
        set(decay.getNodes(), 1, 2, 3, 0.5, 0.25);
        // The nodes are a0, a1, a2, K and b in that order. The exponent is −0.5·2 + 0.25 = −0.75.
        assertEquals(1 + 4 + 3 * Math.exp(-0.75), decay.value(2.0), 1e-12);
    }

    @Test
    void factoryListsBackgrounds() {
        Map<String, Supplier<BackgroundFunction>> map = BackgroundFunctionFactory.getInstance().getElementMap();
        // The keys come back in registration order, which is what List.copyOf of the key set
        // compares.
        assertEquals(List.of("Polynomial", "Chebyshev", "Exponential Decay"), List.copyOf(map.keySet()));
        assertEquals(List.of(BackgroundFunctionPolynomial.class, BackgroundFunctionChebyshev.class,
                BackgroundFunctionExponentialDecay.class), map.values().stream().map(s -> s.get().getClass()).toList());
        map.forEach((key, s) -> assertEquals(key, s.get().getType()));
    }
}
