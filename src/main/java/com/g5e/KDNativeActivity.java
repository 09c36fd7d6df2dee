/*
 * Hosts the native runtime. It loads the native library before the activity itself is created,
 * owns the single KDNativeContext, and passes every activity result on to that context's
 * listeners.
 */
package com.g5e;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The activity that hosts the game's native runtime. */
public class KDNativeActivity extends Activity
{
	private final KDNativeContext m_Native = new KDNativeContext(this);

	public KDNativeContext getNative()
	{
		return m_Native;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		System.loadLibrary("main");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Every listener sees every result, so each one has to check requestCode itself.
		for (final KDNativeContext.OnResultListener listener : m_Native.onResultListeners)
			listener.onActivityResult(requestCode, resultCode, data);
	}
}
