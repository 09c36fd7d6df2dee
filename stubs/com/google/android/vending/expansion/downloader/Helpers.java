package com.google.android.vending.expansion.downloader;

import android.content.Context;

/** Stand-in for the downloader library's helpers: the members the project calls. */
public class Helpers
{
	public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
	}
}
