package com.menu;

import java.util.Vector;

/** an element of a screen: its action now, and the one that follows once a time is over*/
public class ElementOfUI {
	/** the elements waiting to show*/
	public static Vector<ElementOfUI> messageV = new Vector<ElementOfUI>();
	public int action;
	private int nextAction;
	private float time;

	/** action now, next once the time (ms) is over*/
	public void setAction(int action, int time, int next) {
		this.action = action;
		this.time = time / 1000f;
		nextAction = next;
	}

	public void step(float secondsElapsed) {
		if (time > 0) {
			time -= secondsElapsed;
			if (time <= 0) {
				action = nextAction;
			}
		}
	}

	/** shows the element: action 1*/
	public void show() {
		action = 1;
	}
}
