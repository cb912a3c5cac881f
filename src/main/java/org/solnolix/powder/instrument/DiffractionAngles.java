/*
 * Converts an instrument setting and a sample orientation into texture pole-figure angles psi and
 * phi, all in degrees. getTextureAngles turns every input to radians and takes the sines and
 * cosines. It combines these into shared sub-products, then into three matrix elements: M13 and
 * M23 give phi, and cosPsi gives psi. Near-zero and near-unit values are snapped so that atan and
 * acos stay defined. Phi is finally wrapped into the range 0 to 360.
 */
package org.solnolix.powder.instrument;

import static java.lang.Math.acos;
import static java.lang.Math.atan;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * Abstract, yet it declares no abstract members and no fields, so each result depends only on the
 * arguments passed.
 */
public abstract class DiffractionAngles {

    // degrees to radians
    private static final double DEGREES_TO_RADIANS = 0.017453292519943295;
    // radians to degrees
    private static final double RADIANS_TO_DEGREES = 57.29577951308232;

    /**
     * Calculate texture angles on reciprocal pole figure for current tilting geometry and sample orientation
     *
     * @param tilting_angles0 Setting angles - first
     * @param tilting_angles1 Setting angles - second
     * @param tilting_angles2 Setting angles - third
     * @param tilting_angles3 Setting angles - fourth
     * @param thetaAng Theta angle from the instrument
     * @param sampleOrientation Sample orientation angles in degrees
     * @return texture angles (psi, phi) in degrees
     */
    public double[] getTextureAngles(double tilting_angles0,
                                     double tilting_angles1,
                                     double tilting_angles2,
                                     double tilting_angles3,
                                     double thetaAng,
                                     Vector3D sampleOrientation) {

        double ta0_rad   = DEGREES_TO_RADIANS * tilting_angles0;
        double ta1_rad   = DEGREES_TO_RADIANS * tilting_angles1;
        double ta2_rad   = DEGREES_TO_RADIANS * tilting_angles2;
        double ta3_rad   = DEGREES_TO_RADIANS * tilting_angles3;
        // Sample orientation X and Y become the sample omega and csi rotations below, and Z
        // becomes an extra offset on phi.
        double sa0_rad   = DEGREES_TO_RADIANS * sampleOrientation.getX();
        double sa1_rad   = DEGREES_TO_RADIANS * sampleOrientation.getY();
        double sa2_rad   = DEGREES_TO_RADIANS * sampleOrientation.getZ();
        double theta_rad = DEGREES_TO_RADIANS * thetaAng;

        // The sample Z rotation adds directly to the third setting angle, so the two act as one
        // phi rotation; for example 30° plus 15° gives phi = 45°.
        ta2_rad += sa2_rad;

        // find the direction cosines

        double sinOmegaSample = sin(sa0_rad);
        double cosOmegaSample = cos(sa0_rad);
        double sinOmega = sin(ta0_rad);
        double cosOmega = cos(ta0_rad);
        double sinPhi = sin(ta2_rad);
        double cosPhi = cos(ta2_rad);
        double sinCsiSample = sin(sa1_rad);
        double cosCsiSample = cos(sa1_rad);
        double sinChi = sin(ta1_rad);
        double cosChi = cos(ta1_rad);
        double sinEta = sin(ta3_rad);
        double cosEta = cos(ta3_rad);
        double sinTheta = sin(theta_rad);
        double cosTheta = cos(theta_rad);

        // These sub-products are each reused in more than one matrix element below; const1 to
        // const8 involve the sample omega, while const9 to const11 do not.
        double const1 = cosOmegaSample * sinCsiSample * cosPhi + sinOmegaSample * sinPhi;
        double const2 = -const1 * sinChi + cosOmegaSample * cosCsiSample * cosChi;
        double const3 = cosOmegaSample * sinCsiSample * sinPhi - sinOmegaSample * cosPhi;
        double const4 = const1 * cosChi + cosOmegaSample * cosCsiSample * sinChi;
        double const5 = sinOmegaSample * sinCsiSample * cosPhi - cosOmegaSample * sinPhi;
        double const6 = -const5 * sinChi + sinOmegaSample * cosCsiSample * cosChi;
        double const7 = sinOmegaSample * sinCsiSample * sinPhi + cosOmegaSample * cosPhi;
        double const8 = const5 * cosChi + sinOmegaSample * cosCsiSample * sinChi;
        double const9 = -cosCsiSample * cosPhi * sinChi - sinCsiSample * cosChi;
        double const10 = cosCsiSample * sinPhi * sinOmega + const9 * cosOmega;
        double const11 = cosCsiSample * cosPhi * cosChi - sinCsiSample * sinChi;

        // Theta and eta enter only here, weighting the rotation sub-products by sin(theta) and
        // cos(theta).
        double M13 = -sinTheta * (cosCsiSample * sinPhi * cosOmega - const9 * sinOmega) + cosTheta * (const11 * sinEta + const10 * cosEta);
        double M23 = -sinTheta * (const7 * cosOmega - const6 * sinOmega) + cosTheta * (const8 * sinEta + (const7 * sinOmega + const6 * cosOmega) * cosEta);
        double cosPsi = -sinTheta * (const3 * cosOmega - const2 * sinOmega) + cosTheta * (const4 * sinEta + (const3 * sinOmega + const2 * cosOmega) * cosEta);

        double[] textureCoords = new double[2];

        // Snapping a tiny M23 to exactly 0 lets the M23 == 0 branch catch near-zero values, and it
        // makes a tiny negative M23 choose +90 rather than -90.
        if (Math.abs(M23) < 1e-9) {
            M23 = 0;
        }

        // A near-zero M13 would make M23/M13 blow up, so phi is set directly to ±90 by the sign of
        // M23.
        if (Math.abs(M13) < 1e-9) {
            if (M23 >= 0){
                textureCoords[1] = 90.0;
            }
            else{
                textureCoords[1] = -90.0;
            }
        }
        else if(M23 == 0){
            if (M13 > 0){
                textureCoords[1] = 180.0;
            }
            else{
                textureCoords[1] = 0.0;
            }
        }
        else{
            // The +180 shift for positive M13 picks the half-plane that atan alone cannot; M13 =
            // 1, M23 = 1 gives -45 + 180 = 135, while M13 = -1, M23 = 1 gives 45.
            textureCoords[1] = -RADIANS_TO_DEGREES * atan(M23/M13);
            if(M13 >0) textureCoords[1] += 180.0;
        }

        // Values within 1e-8 of ±1 map to exactly 0 or 180, which keeps acos from returning NaN
        // when rounding pushes cosPsi past ±1.
        if ( cosPsi > 0.99999999 ) {
            textureCoords[0] = 0.0;
        } else if (cosPsi < -0.99999999 ) {
            textureCoords[0] = 180.0;
        } else {
            textureCoords[0] = RADIANS_TO_DEGREES * acos(cosPsi);
        }

        // The branches above yield phi between -90 and 270, so after this wrap the result lies in
        // [0, 360); for example, -90 becomes 270.
        if(textureCoords[1] > 360) textureCoords[1] -= 360.0;
        if(textureCoords[1] < 0) textureCoords[1] += 360.0;

        // Index 0 holds psi and index 1 holds phi.
        return textureCoords;
    }

}
