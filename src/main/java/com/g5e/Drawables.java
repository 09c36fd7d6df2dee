/*
 * Holds the drawable resource ID of the logo as a constant.
 */
package com.g5e;

/** Drawable resource IDs. */
public final class Drawables {
	public final static int logo = 0x7f020050;
}
