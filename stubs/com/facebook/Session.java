package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's session (a sign-in service, not rebuilt here): no network.
 * The login screen, LoginActivity, answers through an activity result; graph requests go to GRAPH, held on the device.
 */
public class Session
{
	public static final int LOGIN_REQUEST = 0xface;
	public static final String EXTRA_TOKEN = "access_token";

	public static final Map<String, List<Bundle>> GRAPH = new HashMap<String, List<Bundle>>();

	private String appId, token;

	public Session(String appId, String token)
	{
		this.appId = appId;
		this.token = token;
	}

	public String getAppId()
	{
		return appId;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	public String getToken()
	{
		return token;
	}

	public boolean isOpened()
	{
		return token != null;
	}

	public void openForRead(Activity activity)
	{
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), LOGIN_REQUEST);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The Facebook SDK's onActivityResult returns a boolean; this one returns nothing, and any
		// result other than RESULT_OK with data closes the session.
		if (requestCode == LOGIN_REQUEST)
			token = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(EXTRA_TOKEN) : null;
	}

	public void close()
	{
		token = null;
	}

	/** A graph request: POST adds params under the path, DELETE removes the path; false when the session is closed. */
	public boolean request(String method, String graphPath, Bundle params)
	{
		if (!isOpened())
			return false;

		synchronized (GRAPH)
		{
			// Every method other than DELETE, a GET included, appends its params under the path.
			if ("DELETE".equals(method))
				GRAPH.remove(graphPath);
			else
				GRAPH.computeIfAbsent(graphPath, path -> new ArrayList<Bundle>()).add(params);
		}
		return true;
	}

	public void lifecycle(String event)
	{
		Log.d("Session", event + (isOpened() ? " (open)" : " (closed)"));
	}
}
