package com.google.android.vending.expansion.downloader;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/** Stand-in for the downloader library's policy: where the expansion files are. */
public interface IExpansionPolicy
{
	void checkAccess(LicenseCheckerCallback callback);
	String getExpansionFileName(int index);
	long getExpansionFileSize(int index);
	String getExpansionURL(int index);
	int getExpansionURLCount();
}
