package org.solnolix.powder.instrument;

/**
 * Switch component
 */
public class Switch extends Component {

    public static final String SWITCH = "switch";

	private boolean switchPosition;

    /**
     * Constructor. Default label is 'switch'
     */
	public Switch() {
	    this(SWITCH);
	}

	/**
	 * Class constructor
	 *
	 * @param Id String with which to label new object
	 */
	public Switch(String Id) {
		setType(SWITCH);
		setLabel(Id);
	}

	/**
	 * Initializing constructor
	 *
	 * @param Id String with which to label new object
	 * @param pos Initial Switch position
	 */
	public Switch(String Id, boolean pos) {
		setType(SWITCH);
		setLabel(Id);
		switchPosition = pos;

	}
	public boolean getPosition() {
		return switchPosition;
	}

	public ActionResult doAction(Action action) {
		return new ActionResult(false, "Invalid action type!");
	}

}
