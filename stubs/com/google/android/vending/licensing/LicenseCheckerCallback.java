package com.google.android.vending.licensing;

/** Stand-in for the licensing library's answer to a licence check. */
public interface LicenseCheckerCallback
{
	int ERROR_INVALID_PACKAGE_NAME = 1;

	void allow(int reason);
	void dontAllow(int reason);
	void applicationError(int errorCode);
}
