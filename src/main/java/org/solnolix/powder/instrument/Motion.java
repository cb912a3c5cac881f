/*
 * A motion action that holds a target position, speed and step; the one-argument constructor
 * passes -1.0 for speed and step, and only the position has a getter.
 */
package org.solnolix.powder.instrument;

/**
 * Motion action
 */
public class Motion extends Action {

	private double targetPosition = 0.0;
	private double targetSpeed = -1.0;
	private double targetStep = -1.0;

	public final static String MOTION = "motion";

	public Motion(double pos, double speed, double step) {
		setType(MOTION);
		targetPosition = pos;
		targetSpeed = speed;
		targetStep = step;
	}

	public Motion(double pos) {
		this(pos, -1.0, -1.0);
	}

	public double getTargetPosition() { return targetPosition; }

}
