package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/** Stand-in for Facebook's login screen: answers at once with a new access token. */
public class LoginActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The token is a random UUID, never one issued by Facebook.
		setResult(RESULT_OK, new Intent().putExtra(Session.EXTRA_TOKEN, UUID.randomUUID().toString()));
		finish();
	}
}
