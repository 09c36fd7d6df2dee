package com.amazon.ags.api;

/** Stand-in for GameCircle's service states. */
public enum AmazonGamesStatus
{
	/**
	 * The only value here; GameCircle's enum has more states.
	 */
	CANNOT_BIND
}
