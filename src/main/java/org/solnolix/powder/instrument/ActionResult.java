/*
 * Holds a success flag and a result string, set only by the constructor and read back through the
 * two getters.
 */
package org.solnolix.powder.instrument;

/**
 * Action execution results.
 */
public class ActionResult {
    private boolean actionSuccess = false;
    private String  actionResult;

	public ActionResult(boolean success, String result) {
	    actionSuccess = success;
	    actionResult = result;
	}

	public boolean getSuccess() { return actionSuccess; }

    public String getResult() { return actionResult; }

}
