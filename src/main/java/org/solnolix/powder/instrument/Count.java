package org.solnolix.powder.instrument;

/**
 * Count action
 */
public class Count extends Action {

    public final static String COUNT = "count";

	private double acqTime;

	/**
	 * Constructor
	 *
	 * @param time Count time
	 */
	public Count(double time) {
		// The type string identifies the action kind; the acquisition time is stored unchecked.
		setType(COUNT);
		acqTime = time;
	}

	/**
	 * Get count time
	 *
	 * @return Count time
	 */
	public double getAcqTime() {
		return acqTime;
	}
}
