/*
 * Gives the native runtime's Java helpers the hosting activity and a shared list of
 * activity-result listeners, which KDNativeActivity calls in order.
 */
package com.g5e;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Java side of the native runtime. */
public class KDNativeContext
{
	public interface OnResultListener
	{
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * The list is copy-on-write, so a listener can add or remove itself while results are being
	 * delivered.
	 */
	public final List<OnResultListener> onResultListeners = new CopyOnWriteArrayList<OnResultListener>();

	private final Activity m_Activity;

	public KDNativeContext(Activity activity)
	{
		m_Activity = activity;
	}

	public Activity getActivity()
	{
		return m_Activity;
	}
}
