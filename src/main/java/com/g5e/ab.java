/*
 * Receives the licence checker's answer and writes it into the waiting request: state 0 on allow,
 * state 1 with a message otherwise. It then wakes whatever thread waits on this object's monitor.
 */
package com.g5e;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

/** The licence answer that KDStore.CheckAppLicense waits on. */
class ab implements LicenseCheckerCallback
{
	private final KDStore store;
	private final ad request;

	ab(final KDStore store, final ad request)
	{
		this.store = store;
		this.request = request;
	}

	@Override
	public void allow(final int reason)
	{
		request.a(0, null, null);
		wake();
	}

	@Override
	public void dontAllow(final int reason)
	{
		// Policy.RETRY picks the offline message and any other reason picks the denial message.
		// Both are looked up by resource name.
		request.a(1, store.context.getString(reason == Policy.RETRY ? "service_offline" : "purchase_denied"));
		wake();
	}

	@Override
	public void applicationError(final int errorCode)
	{
		request.a(1, "Licence error " + errorCode);
		wake();
	}

	private synchronized void wake()
	{
		notify();
	}
}
