/*
 * Keeps one Facebook Session for the game's activity and carries its app id and token across the
 * activity being recreated. Create builds the session, from the saved Bundle when there is one,
 * and SaveInstanceState writes the same two values back. Create must come first, because every
 * other method dereferences m_Session. Init supplies the app id that Login checks, and
 * ActivityResult forwards the login answer to the session. Start, Resume, Pause and Destroy pass
 * the activity's lifecycle on to the session.
 */
package com.g5e;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

/** The game's bridge to Facebook: one session, kept across the activity being recreated. */
public class FacebookHelper
{
	/**
	 * These are the Bundle keys: Create reads exactly what SaveInstanceState writes, so renaming
	 * one of them loses the session on recreate.
	 */
	private static final String APP_ID = "facebook.app_id", TOKEN = "facebook.token";

	private final Activity m_Activity;
	private Session m_Session;

	public FacebookHelper(Activity activity)
	{
		m_Activity = activity;
	}

	public void Create(Bundle savedInstanceState)
	{
		m_Session = savedInstanceState == null ? new Session(null, null)
			: new Session(savedInstanceState.getString(APP_ID), savedInstanceState.getString(TOKEN));
	}

	public void SaveInstanceState(Bundle outState)
	{
		outState.putString(APP_ID, m_Session.getAppId());
		outState.putString(TOKEN, m_Session.getToken());
	}

	public void Init(String appId)
	{
		m_Session.setAppId(appId);
	}

	public boolean Login()
	{
		// Without an app id from Init or from a restored Bundle, no login is started and the
		// caller gets false.
		if (m_Session.getAppId() == null)
			return false;

		m_Session.openForRead(m_Activity);
		return true;
	}

	public void ActivityResult(int requestCode, int resultCode, Intent data)
	{
		m_Session.onActivityResult(requestCode, resultCode, data);
	}

	public boolean IsConnected()
	{
		return m_Session.isOpened();
	}

	public boolean Logout()
	{
		if (!m_Session.isOpened())
			return false;

		m_Session.close();
		return true;
	}

	public boolean AchievementsPublish(String achievementId, String title, String description, String imageURL, String data)
	{
		final Bundle params = new Bundle();
		params.putString("achievement", achievementId);
		params.putString("title", title);
		params.putString("description", description);
		params.putString("image", imageURL);
		params.putString("data", data);
		return m_Session.request("POST", "me/achievements", params);
	}

	public void Delete()
	{
		if (m_Session.request("DELETE", "me/permissions", null))
			m_Session.close();
	}

	public void Start()
	{
		m_Session.lifecycle("start");
	}

	public void Resume()
	{
		m_Session.lifecycle("resume");
	}

	public void Pause()
	{
		m_Session.lifecycle("pause");
	}

	public void Destroy()
	{
		m_Session.lifecycle("destroy");
	}
}
