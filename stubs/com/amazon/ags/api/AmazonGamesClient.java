package com.amazon.ags.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

/** Stand-in for GameCircle's client (a sign-in service, not rebuilt here): the service is always ready, and answers on the main thread. */
public class AmazonGamesClient
{
	public static void initialize(Context context, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features)
	{
		// The stub always reports ready. The real client can call onServiceNotReady instead.
		new Handler(Looper.getMainLooper()).post(() -> callback.onServiceReady(new AmazonGamesClient()));
	}

	public static void release()
	{
	}

	public void initializeJni()
	{
	}
}
