package com.google.android.vending.licensing;

/** Stand-in for the licensing library's policy: the licence server's answers. */
public interface Policy
{
	int LICENSED = 0x0100, NOT_LICENSED = 0x0231, RETRY = 0x0123;
}
