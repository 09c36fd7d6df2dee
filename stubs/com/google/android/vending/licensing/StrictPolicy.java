package com.google.android.vending.licensing;

/** Stand-in for the licensing library's strict policy: takes the server's answer as it is. */
public class StrictPolicy implements Policy
{
}
