/*
 * A leg's steps in order.
 */
package vn.solterix.searchplace.model;

import java.util.ArrayList;

/**
 * One leg of a route: its steps and the step the map stands on.
 */
public class Legs {
	private ArrayList<Steps> steps = new ArrayList<Steps>();
	/**
	 * Transient, so it is never read from or written to JSON; it starts at 0, the first step.
	 */
	private transient int currStep;

	public ArrayList<Steps> getSteps() {
		return steps;
	}

	public void setCurrStep(int currStep) {
		this.currStep = currStep;
	}
}
