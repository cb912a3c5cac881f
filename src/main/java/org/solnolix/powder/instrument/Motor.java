package org.solnolix.powder.instrument;

import java.util.List;

import org.solnolix.core.base.Property;

/**
 * Motor component
 */
public class Motor extends Component {

    public static final String MOTOR = "motor";

	// Current motor position
	private double position;

	// Minimum motor position
	private double positionMin;

	// Maximum motor position
	private double positionMax;

	// Motor step
	private double step;

	// Motor speed
	private double speed;

    /**
     * Constructor. Default label is 'motor'.
     */
	public Motor() {
	    this(MOTOR);
	}

	/**
	 * Class constructor
	 *
	 * @param Id String with which to label new object
	 */
	public Motor(String Id) {
		setType(MOTOR);
		setLabel(Id);
	}

	/**
	 * Initializing constructor
	 *
	 * @param Id String with which to label new object
	 * @param pos Initial motor position
	 * @param posMin Motor position minimum
	 * @param posMax Motor position maximum
	 */
	public Motor(String Id, double pos, double posMin, double posMax) {
		this(Id);
		position = pos;
		positionMin = posMin;
		positionMax = posMax;

	}

	public void setPosition(double pos) {

		// An out-of-range value is dropped with a console message and the position is unchanged;
		// with the label-only constructors both limits are 0, so only 0 is accepted.
		if ((pos < positionMin) || (pos > positionMax)) {
			System.out.println("Position out of range!");
			return;
		}
		System.out.println("setting motor position to " + pos);
		position = pos;
	}
	public double getPosition() {
		System.out.println("motor position is " + position);
		return position;
	}

	@Override
	public List<Property> getNodes() {

		return List.of();
	}

	/**
	 * Executes an action on the Motor object. Currently just changes current
	 * position to target position.
	 *
	 * @param action The Action to be performed.
	 * @return ActionResult object
	 */
	public ActionResult doAction(Action action) {

		if ( !(action instanceof Motion) ) {
			return new ActionResult(false, "Invalid action type!");
		}

		Motion movement = (Motion) action;
		double targetPos = movement.getTargetPosition();

		// The range is checked here too, so an out-of-range target gives a failed result instead
		// of setPosition's silent return.
		if ((targetPos < positionMin) || (targetPos > positionMax)) {
			return new ActionResult(false, "Position out of range!");
		}
		setPosition(movement.getTargetPosition());
		// The result reads back the stored position, e.g. "motor=12.5"; the read also prints to
		// standard output.
		return new ActionResult(true, getLabel() + "=" + getPosition());

	}

}
