package org.solnolix.powder.instrument;

/**
 * Detector base class
 */

public abstract class Detector extends Component {

    public final static String DETECTOR = "detector";

    /**
     * Constructor. Default label is 'detector'
     */
	public Detector() {
	    this(DETECTOR);
	}

    /**
     * Class constructor
     *
     * @param Id String with which to label object
     */
	public Detector(String Id) {
		setType(DETECTOR);
		setLabel(Id);
	}

	/**
	 * Convert raw (detector) X-value to calibrated (diffraction pattern) value
	 *
	 * @param x_raw Raw X-value
	 * @return Calibrated X-value
	 */
	abstract public double getXCalibrated(double x_raw);

	public void Count() {

	}

	/**
	 * Executes an action on the Detector object.
	 * @param action The Action to be performed.
	 * @return ActionResult object
	 */
	public ActionResult doAction(Action action) {
		// Only Count actions are accepted; any other action gives a failed result rather than an
		// exception.
		if ( !(action instanceof Count) ) {
			return new ActionResult(false, "Invalid action type!");
		}
		Count count = (Count) action;
		double acqTime = count.getAcqTime();
		// No acquisition happens here; the result only reports label=time, e.g. "detector=10.0".
		return new ActionResult(true, getLabel() + "=" + acqTime);
	}

}
