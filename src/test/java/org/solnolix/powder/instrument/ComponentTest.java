/*
 * Drives instrument components through doAction and checks which actions each one accepts. A Motor
 * takes a Motion inside its limits and reports "name=position". It refuses an out-of-range Motion,
 * keeping its old position, and refuses a Count. Detectors answer a Count but refuse a Motion. The
 * default getTextureAngles of DiffractionAngles is checked against two settings whose pole angles
 * are known.
 */
package org.solnolix.powder.instrument;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.junit.jupiter.api.Test;

class ComponentTest {

    @Test
    void motorMovesOnlyInsideItsRange() {
        // The limits here run from −10 to 10, so Motion(5) succeeds and Motion(20) fails. After
        // the failure the position stays at 5.0.
        Motor motor = new Motor("omega", 0, -10, 10);
        ActionResult moved = motor.doAction(new Motion(5));
        assertTrue(moved.getSuccess());
        assertEquals("omega=5.0", moved.getResult());

        ActionResult out = motor.doAction(new Motion(20));
        assertFalse(out.getSuccess());
        assertEquals(5.0, motor.getPosition());
        assertFalse(motor.doAction(new Count(1)).getSuccess());
        // A motor has no active node.
        assertNull(motor.getActiveNode());
        assertFalse(new Switch().doAction(new Motion(1)).getSuccess());
    }

    @Test
    void detectorAnswersCountOnly() {
        ActionResult counted = new PointDetector().doAction(new Count(10));
        assertTrue(counted.getSuccess());
        assertEquals("detector=10.0", counted.getResult());
        assertFalse(new LinearPSD("psd").doAction(new Motion(1)).getSuccess());
    }

    @Test
    void givesTextureAnglesForKnownSettings() {
        // An empty anonymous class is enough, because getTextureAngles has a default body in
        // DiffractionAngles. The result array is {psi, phi} in degrees.
        DiffractionAngles angles = new DiffractionAngles() { };
        // untilted: the pole is the sample normal, phi falls on the M13 = 0 branch
        assertArrayEquals(new double[] {0, 90}, angles.getTextureAngles(0, 0, 0, 0, 0, Vector3D.ZERO), 1e-9);
        // chi = 90 tilts the pole to psi = 90; setting phi and sample z add up to phi = 30
        assertArrayEquals(new double[] {90, 30},
                angles.getTextureAngles(0, 90, 10, 0, 0, new Vector3D(0, 0, 20)), 1e-9);
    }
}
