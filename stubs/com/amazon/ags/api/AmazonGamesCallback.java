package com.amazon.ags.api;

/** Stand-in for GameCircle's client callback. */
public interface AmazonGamesCallback
{
	void onServiceNotReady(AmazonGamesStatus status);
	void onServiceReady(AmazonGamesClient amazonGamesClient);
}
