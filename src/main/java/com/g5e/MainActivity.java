/*
 * Hosts the game on top of KDNativeActivity and ties three subsystems to its lifecycle: the FMOD
 * audio device, a static Facebook helper that each lifecycle callback forwards to, and an Amazon
 * games client used only when the package name contains ".amzn". Activity results go to native
 * code only in non-Amazon builds, then always to the Facebook helper.
 */
package com.g5e;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;

import java.util.EnumSet;

import org.fmod.FMODAudioDevice;

public class MainActivity extends KDNativeActivity
{
	private boolean m_isFirstRun;
	private FMODAudioDevice m_FMODAudioDevice;
	
	/**
	 * Declared native, so it fails unless a loaded native library provides it.
	 */
	public static native void nativeOnActivityResult(Activity activity, int requestCode, int responseCode, Intent intent);
	private native void InitWrappedInstance();
	
	/**
	 * FACEBOOK HELPER
	 */
	
	public static FacebookHelper mFacebookHelper;
	
	/**
	 * The helper is static and set in onCreate, so these wrappers must not run earlier; only
	 * isFacebookConnected checks for null.
	 */
	public void initFacebook(String appId)
	{
		mFacebookHelper.Init(appId);
	}
	
	public boolean facebookLogin()
	{
		return mFacebookHelper.Login();
	}
	
	public boolean facebookLogout()
	{
		return mFacebookHelper.Logout();
	}
	
	public void facebookDelete()
	{
		mFacebookHelper.Delete();
	}
	
	public boolean facebookPublishAchievement(String _achievementId, String _title, String _description, String _imageURL, String _data)
	{
		return mFacebookHelper.AchievementsPublish(_achievementId, _title, _description, _imageURL, _data);
	}
	
	public boolean isFacebookConnected()
	{
		return mFacebookHelper != null && mFacebookHelper.IsConnected();
	}
	
	/**
	 * AMAZON CIRCLE
	 */
    
	private boolean isAmznVersion()
	{
		// Amazon builds carry ".amzn" in the package name
		final String pkgName = getPackageName();
		// Matches ".amzn" anywhere in the package name, not only at the end.
		if (pkgName.lastIndexOf(".amzn") != -1)
			return true;
		return false;
	}
	
	AmazonGamesClient m_AmazonGamesClient = null;
 
    private void AmazonGamesClientRelease() {
	    // Release the AmazonGamesClient when the activity pauses
	    if ( m_AmazonGamesClient != null )
	    {
	        AmazonGamesClient.release();
	        // Clearing the field lets the next AmazonGamesClientCreate call initialize again.
	        m_AmazonGamesClient = null;
	    }
    }
	
	private void AmazonGamesClientCreate()
	{
		try
		{
			if (isAmznVersion() && m_AmazonGamesClient == null)
			{
				Log.d("AmazonGamesCircle", "Loading service...");
				
				// Initialize the AmazonGamesClient
				final AmazonGamesCallback cb = new AmazonGamesCallback() 
				{
				    @Override
				    public void onServiceNotReady(AmazonGamesStatus status)
				    {
				        Log.d("AmazonGamesCircle", "Service is NOT ready! [" + status.toString() + "]");
				    }
				
				    @Override
				    public void onServiceReady(AmazonGamesClient amazonGamesClient)
				    {
				        // JNI is initialized once the AGS client is ready
				        m_AmazonGamesClient = amazonGamesClient;
				        // The field is set only here, once the service is ready, so until then
				        // release does nothing and create still sees null.
				        m_AmazonGamesClient.initializeJni();
				        
				        Log.d("AmazonGamesCircle", "***Service is ready***");
				    }
				};

				AmazonGamesClient.initialize(this, cb, EnumSet.of(
			    		AmazonGamesFeature.Achievements,
			            AmazonGamesFeature.Leaderboards
			    	));
			}
		}
		catch ( Throwable t )
		{
			// Any initialization error is only logged, so a failing games service never stops the
			// activity.
			Log.e("AmazonGamesCircle", t.toString());
		}
	}
	
	/**
	 * LIFECYCLE MANAGEMENT
	 */
    
	public static String PACKAGE_NAME;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		//loading libraries 
		System.loadLibrary("fmodex");
		// The FMOD library always loads, and the Amazon JNI library only for Amazon builds, both
		// before super.onCreate runs.
		if (isAmznVersion())
		    System.loadLibrary("AmazonGamesJni");
		
		super.onCreate(savedInstanceState);
		PACKAGE_NAME = getPackageName();
		
		// Flags the first resume so onResume doesn't create the Amazon client that onCreate just
		// created.
		m_isFirstRun = true;
		
		//wrapped activity 
		InitWrappedInstance();
		
		//initialising facebook
		mFacebookHelper = new FacebookHelper(this);
		mFacebookHelper.Create(savedInstanceState);
		
		m_FMODAudioDevice = new FMODAudioDevice();
		
		m_FMODAudioDevice.a();
		
		AmazonGamesClientCreate();
	}
	
	@Override
	protected void onDestroy()
	{
		m_FMODAudioDevice.b();
		m_FMODAudioDevice = null;
		
		//facebook termination
		mFacebookHelper.Destroy();
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		//facebook start
		super.onStart();
		mFacebookHelper.Start();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mFacebookHelper.SaveInstanceState(outState);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mFacebookHelper.Pause();
		
		// The Amazon client is released on every pause and created again on the next resume that
		// is not the first.
		AmazonGamesClientRelease();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mFacebookHelper.Resume();
		
		// onCreate has already created the Amazon client for the first resume
		if ( !m_isFirstRun )
			AmazonGamesClientCreate();
		
		m_isFirstRun = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		super.onActivityResult(requestCode, responseCode, intent);
	
		// Amazon builds skip the native result hook, while the Facebook helper gets every result.
		if ( !isAmznVersion() )
			nativeOnActivityResult(this, requestCode, responseCode, intent);
		
		mFacebookHelper.ActivityResult(requestCode, responseCode, intent);
	}
}
