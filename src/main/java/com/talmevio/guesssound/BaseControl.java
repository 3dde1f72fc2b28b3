package com.talmevio.guesssound;

/**
 * A control a scene can select with the keys or a touch.
 */
public abstract class BaseControl {
	public abstract void onChangeSelect(boolean bSelect);
}
