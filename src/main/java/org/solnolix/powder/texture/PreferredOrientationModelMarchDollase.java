package org.solnolix.powder.texture;

import org.solnolix.core.base.Property;
import org.solnolix.core.optimization.Parameter;
import org.solnolix.structure.crystal.MillerIndex;
import org.solnolix.structure.structure.Cell;
import org.solnolix.structure.structure.Reflection;

public class PreferredOrientationModelMarchDollase extends PreferredOrientationModel {

    public static final String MARCH_DOLLASE = "March-Dollase";

    private Parameter R = null;
    private Property<MillerIndex> direction = null;

    public PreferredOrientationModelMarchDollase() {
        setLabel(MARCH_DOLLASE);
        addNode(R = new Parameter(this, "R", 1.0));
        addNode(direction = new Property(this, "direction", new MillerIndex(1, 0, 0)));
    }

    public String getType() {
        return MARCH_DOLLASE;
    }

    @Override
    public double getTextureValue(Cell cell, Reflection reflection) {

        MillerIndex hkl = reflection.hkl();

        MillerIndex HKL = direction.getValue();

        // Squared lengths come straight from the indices, with no cell metric; Cell is unused
        // here.
        double HKL2 = HKL.h()*HKL.h() + HKL.k()*HKL.k() + HKL.l()*HKL.l();
        double hkl2 = hkl.h()*hkl.h() + hkl.k()*hkl.k() + hkl.l()*hkl.l();

        if(HKL2 == 0.0 || hkl2 == 0.0) {
            return 1.0;
        }

        double HKL_dot_hkl = HKL.h()*hkl.h() + HKL.k()*hkl.k() + HKL.l()*hkl.l();

        // The angle is taken between the hkl and direction index vectors.
        double angle = Math.acos(HKL_dot_hkl / Math.sqrt(HKL2 * hkl2));

        double r = R.getValue();

        // R = 1 gives 1 for every angle; at angle 0 the value is R^-3, e.g. R = 0.5 gives 8.
        return Math.pow(r*r*Math.cos(angle)*Math.cos(angle) + Math.sin(angle)*Math.sin(angle)/r, -1.5);

    }
}
