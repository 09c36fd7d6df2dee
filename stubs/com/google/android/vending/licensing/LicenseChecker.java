package com.google.android.vending.licensing;

import android.content.Context;

/** Stand-in for the licensing library's checker (a licence server, not rebuilt here): it always refuses. */
public class LicenseChecker
{
	/**
	 * All arguments are ignored, and no key is checked.
	 */
	public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
	{
	}

	/** Answers dontAllow(NOT_LICENSED) from another thread, as the server's answer comes. */
	public void checkAccess(final LicenseCheckerCallback callback)
	{
		new Thread(() -> callback.dontAllow(Policy.NOT_LICENSED)).start();
	}

	public void onDestroy()
	{
	}
}
