/*
 * Tests MainActivity's Facebook calls, audio, GameCircle client and activity-result handling under
 * Robolectric. Login answers reach the activity as activity results. Graph requests are read back
 * from Session.GRAPH, a map from a graph path to the bundles sent to it.
 */
package com.g5e;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fmod.FMODAudioDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/** An Amazon build. */
	public static class AmazonActivity extends MainActivity
	{
		@Override
		public String getPackageName()
		{
			return "com.g5e.amzn";
		}
	}

	private static void login(MainActivity activity, int resultCode)
	{
		assertTrue(activity.facebookLogin());
		// facebookLogin is expected to start the login screen for a result. Answering that intent
		// routes the token back through onActivityResult.
		final Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(screen, resultCode, new Intent().putExtra(Session.EXTRA_TOKEN, "token"));
	}

	@Test
	public void gameStartsAndEnds()
	{
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// mFacebookHelper is static, so any created MainActivity sets it.
		assertNotNull(MainActivity.mFacebookHelper);
		assertEquals("com.g5e", MainActivity.PACKAGE_NAME);
		assertTrue(FMODAudioDevice.running);
		controller.pause().stop().destroy();
		assertFalse(FMODAudioDevice.running);
	}

	@Test
	public void facebook()
	{
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Before initFacebook there is no app id, so login is refused before any screen opens.
		assertFalse(activity.facebookLogin());
		activity.initFacebook("app");
		login(activity, Activity.RESULT_CANCELED);
		assertFalse(activity.isFacebookConnected());
		login(activity, Activity.RESULT_OK);
		assertTrue(activity.isFacebookConnected());

		assertTrue(activity.facebookPublishAchievement("a1", "T", "D", "I", "{}"));
		final List<Bundle> posted = Session.GRAPH.get("me/achievements");
		// The last bundle posted to the path is the achievement just published.
		final Bundle achievement = posted.get(posted.size() - 1);
		assertEquals(Arrays.asList("a1", "T", "D", "I", "{}"),
			Arrays.asList(achievement.getString("achievement"), achievement.getString("title"), achievement.getString("description"),
				achievement.getString("image"), achievement.getString("data")));

		assertTrue(activity.facebookLogout());
		assertFalse(activity.isFacebookConnected());
		assertFalse(activity.facebookLogout());
		assertFalse(activity.facebookPublishAchievement("a1", "T", "D", "I", "{}"));

		login(activity, Activity.RESULT_OK);
		// This entry gives facebookDelete's DELETE request something to remove. The entry
		// disappearing shows that the request went out, and the session is then closed.
		Session.GRAPH.put("me/permissions", new ArrayList<Bundle>());
		activity.facebookDelete();
		assertFalse(activity.isFacebookConnected());
		assertFalse(Session.GRAPH.containsKey("me/permissions"));
	}

	@Test
	public void facebookSessionSurvivesRecreate()
	{
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().initFacebook("app");
		login(controller.get(), Activity.RESULT_OK);
		// recreate saves and restores instance state, so the session's app id and token come back
		// through the Bundle.
		controller.recreate();
		assertTrue(controller.get().isFacebookConnected());
		// Login still succeeds because the app id survived the recreate as well.
		assertTrue(controller.get().facebookLogin());
	}

	@Test
	public void gameCircleOnAmazonBuildsOnly()
	{
		final ActivityController<AmazonActivity> amazon = Robolectric.buildActivity(AmazonActivity.class).setup();
		// The client arrives on a main-thread post, so the looper must idle before
		// m_AmazonGamesClient is set.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(amazon.get().m_AmazonGamesClient);
		amazon.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(amazon.get().m_AmazonGamesClient);
		amazon.pause();
		// Pausing is expected to clear the client, and resuming sets it again once the post has
		// run.
		assertNull(amazon.get().m_AmazonGamesClient);

		final ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
		other.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(other.get().m_AmazonGamesClient);
	}

	@Test
	public void activityResultReachesListenersAndFacebook()
	{
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.initFacebook("app");
		final List<String> heard = new ArrayList<String>();
		activity.getNative().onResultListeners.add((requestCode, resultCode, data) -> heard.add("first " + requestCode));
		activity.getNative().onResultListeners.add((requestCode, resultCode, data) -> heard.add("second " + requestCode));
		shadowOf(activity).callOnActivityResult(Session.LOGIN_REQUEST, Activity.RESULT_OK, new Intent().putExtra(Session.EXTRA_TOKEN, "token"));
		// Both listeners hear the result in registration order, and the same result also logs the
		// session in.
		assertEquals(Arrays.asList("first " + Session.LOGIN_REQUEST, "second " + Session.LOGIN_REQUEST), heard);
		assertTrue(activity.isFacebookConnected());
	}
}
