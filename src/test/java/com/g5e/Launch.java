/*
 * Provides a helper and a runnable test. installPlayStore makes Robolectric resolve the Play Store
 * billing bind intent and bind it to an InAppBillingStandIn selling the given SKU details. run
 * takes MainActivity through its whole lifecycle. It prints the package name, whether audio is
 * running and whether Facebook is connected after startup, and audio again after teardown.
 */
package com.g5e;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.vending.billing.InAppBillingStandIn;

import org.fmod.FMODAudioDevice;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: does the host's part for MainActivity under Robolectric. Run it with: mvn test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	/** Installs the billing stand-in, selling these SKU details, as the Play Store. */
	static InAppBillingStandIn installPlayStore(String... skuDetails) throws JSONException
	{
		final Application app = RuntimeEnvironment.getApplication();
		final InAppBillingStandIn service = new InAppBillingStandIn(app, skuDetails);
		// Registers both a resolve entry and a bound service for this intent. KDStoreTest expects
		// open to fail with code 27 when neither is present.
		final Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, new ResolveInfo());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "InAppBillingService"), service);
		return service;
	}

	@Test
	public void run() throws Exception
	{
		// With no SKU details given, the service sells nothing.
		installPlayStore();
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
		System.out.println("MainActivity created, started and resumed: package " + MainActivity.PACKAGE_NAME
			+ ", audio " + (FMODAudioDevice.running ? "on" : "off") + ", Facebook connected: " + controller.get().isFacebookConnected());
		// Teardown runs in reverse order. MainActivityTest expects audio to be off afterwards.
		controller.pause().stop().destroy();
		System.out.println("MainActivity paused, stopped and destroyed: audio " + (FMODAudioDevice.running ? "on" : "off"));
	}
}
