/*
 * Lets an object be switched on or off, and reports whether it is enabled and whether it is
 * active.
 */
package com.calnenex.common;

public interface Toggleable {
	public void setEnabled(boolean enabled);

	public boolean isEnabled();

	public boolean isActive();
}
