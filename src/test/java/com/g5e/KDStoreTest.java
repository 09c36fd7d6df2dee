/*
 * Drives KDStore under Robolectric, with the billing service bound to an InAppBillingStandIn from
 * Launch.installPlayStore. open builds the store with a NativeContext whose onRequestStateChanged
 * records every reported request in engine instead of calling native code. It then idles the main
 * looper so the service binds, and drains the work queue so the startup pass over unfinished
 * purchases has finished. Each test then calls the store, drains again and checks request states
 * and the unfinished-purchases preferences.
 */
package com.g5e;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.vending.billing.InAppBillingStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KDStoreTest
{
	private static final String GEM = "{\"productId\":\"gem\",\"title\":\"Gem\",\"description\":\"A gem\",\"price\":\"$1\"}";
	/**
	 * Holds only productId and purchaseToken. The same text serves as the key in the
	 * unfinished-purchases preferences.
	 */
	private static final String RECEIPT = "{\"productId\":\"gem\",\"purchaseToken\":\"t1\"}";

	private MainActivity activity;
	/** What the store handed to the engine. */
	private final List<KDNativeStore.Request> engine = new CopyOnWriteArrayList<KDNativeStore.Request>();

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private KDStore open() throws Exception
	{
		// The anonymous subclass replaces the native onRequestStateChanged, so no native library
		// is needed.
		final KDStore store = new KDStore(new KDNativeStore.NativeContext(activity.getNative(), null)
		{
			@Override
			public void onRequestStateChanged(KDNativeStore.Request request)
			{
				engine.add(request);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		drain(store);
		return store;
	}

	/** Waits until the work queue has run all that it holds. */
	private static void drain(KDStore store) throws Exception
	{
		// Waiting on an empty task's Future finishes every task queued before it. These tests rely
		// on the queue running its tasks in order, one at a time.
		store.m_WorkQueue.submit(() -> {}).get();
	}

	private int startedPurchase(KDStore store) throws Exception
	{
		drain(store);
		// y launches the buy intent from a main-thread post, so the looper must idle after the
		// queue drains before the request code exists.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getLastIntentSenderRequest().requestCode;
	}

	/** The KD error that GetProduct throws, or 0. */
	private static int productError(KDStore store, String productId)
	{
		try
		{
			store.GetProduct(productId);
			return 0;
		}
		catch (KDNativeError err)
		{
			return err.code;
		}
	}

	@Test
	public void opensThroughTheEngineWhenThePlayStoreIsThere() throws Exception
	{
		try
		{
			// No billing service is installed yet, so open is expected to fail with code 27.
			KDNativeStore.open(activity.getNative(), null);
			fail();
		}
		catch (KDNativeError err)
		{
			assertEquals(27, err.code);
		}

		Launch.installPlayStore();
		final KDNativeStore.Provider store = KDNativeStore.open(activity.getNative(), "{}");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(((KDStore) store).m_Service);
		assertEquals("Play Store", store.GetTitle());
		assertEquals("http://play.google.com/store/apps/details?id=com.g5e", store.GetAppLink());
		store.Close();
		// The store is its own activity-result listener, and Close is expected to remove it from
		// the list.
		assertFalse(activity.getNative().onResultListeners.contains(store));
	}

	@Test
	public void productDetails() throws Exception
	{
		Launch.installPlayStore(GEM);
		final KDStore store = open();
		// The first call only queues the SKU query (see x), so it throws 5 until the queue has
		// run.
		assertEquals(5, productError(store, "gem"));
		drain(store);
		productError(store, "gem"); // the answer is read
		final KDNativeStore.Product gem = store.GetProduct("gem");
		assertEquals(Arrays.asList("gem", "Gem", "A gem", "$1"), Arrays.asList(gem.GetID(), gem.GetTitle(), gem.GetDescription(), gem.GetPrice()));

		final Bundle garbled = new Bundle();
		garbled.putStringArrayList("DETAILS_LIST", new ArrayList<String>(Arrays.asList("{not json")));
		store.m_ProductRequests.put("bad", garbled);
		// The first call reads the garbled bundle, and only the second is expected to throw 24.
		productError(store, "bad");
		assertEquals(24, productError(store, "bad"));

	}

	@Test
	public void purchases() throws Exception
	{
		Launch.installPlayStore(GEM);
		final KDStore store = open();
		final ac gem = new ac(new JSONObject(GEM));

		final KDNativeStore.Request cancelled = store.BeginPurchase(gem);
		// startedPurchase returns the request code that y launched with, so the result is routed
		// back to this request.
		shadowOf(activity).callOnActivityResult(startedPurchase(store), Activity.RESULT_CANCELED, null);
		assertEquals(3, cancelled.GetState());
		assertEquals("The purchase was cancelled", cancelled.GetError());
		assertTrue(engine.contains(cancelled));

		final KDNativeStore.Request forged = store.BeginPurchase(gem);
		// A signature that fails verification must fail the request and leave no saved receipt.
		final Intent answer = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", RECEIPT).putExtra("INAPP_DATA_SIGNATURE", "AAAA");
		shadowOf(activity).callOnActivityResult(startedPurchase(store), Activity.RESULT_OK, answer);
		assertEquals(1, forged.GetState());
		assertFalse(store.m_UnfinishedPurchases.contains(RECEIPT));

		// The installed service sells only gem, so the buy intent for none gets a non-OK response.
		// y then fails the request without launching anything.
		final KDNativeStore.Request unknown = store.BeginPurchase(new ac(new JSONObject("{\"productId\":\"none\"}")));
		drain(store);
		assertEquals(1, unknown.GetState());
		assertEquals("This item is not available", unknown.GetError());
		assertTrue(engine.contains(unknown));
	}

	@Test
	public void finishPurchase() throws Exception
	{
		final InAppBillingStandIn service = Launch.installPlayStore(GEM);
		final KDStore store = open();
		final ad bought = new ad("gem");
		bought.a(0, RECEIPT, "sig");

		store.m_UnfinishedPurchases.edit().putBoolean(RECEIPT, false).commit();
		store.FinishPurchase(bought, false);
		assertFalse(store.m_UnfinishedPurchases.contains(RECEIPT));

		// The service does not own the receipt yet, so the consume fails and the receipt stays
		// saved as true for a later retry.
		store.FinishPurchase(bought, true);
		drain(store);
		assertTrue(store.m_UnfinishedPurchases.getBoolean(RECEIPT, false));

		// Once the service owns the receipt, the consume succeeds and z removes it.
		service.own(RECEIPT, "sig");
		store.FinishPurchase(bought, true);
		drain(store);
		assertFalse(store.m_UnfinishedPurchases.contains(RECEIPT));
	}

	@Test
	public void restoreIsDeniedWithoutLicence() throws Exception
	{
		Launch.installPlayStore(GEM).own(RECEIPT, "AAAA");
		final KDStore store = open();
		final KDNativeStore.Request restore = store.RestorePurchases();
		drain(store);
		assertEquals(1, restore.GetState());
		assertEquals("The purchase was denied", restore.GetError());
		// Only the failed restore reaches the engine, and the owned item is neither reported nor
		// saved.
		assertEquals(Arrays.asList(restore), engine);
		assertFalse(store.m_UnfinishedPurchases.contains(RECEIPT));
	}

	@Test
	public void reopenedStoreTakesUpUnfinishedPurchases() throws Exception
	{
		final String consumeAsked = "{\"productId\":\"gold\",\"purchaseToken\":\"t2\"}";
		Launch.installPlayStore(GEM).own(consumeAsked, "sig");
		final SharedPreferences unfinished = activity.getSharedPreferences(KDStore.class.getName() + ".unfinished", 0);
		// RECEIPT is saved as not yet consumed and consumeAsked as already asked. The preferences
		// name must match the one KDStore uses.
		unfinished.edit().putBoolean(RECEIPT, false).putBoolean(consumeAsked, true).commit();

		final KDStore store = open();
		drain(store);
		// w reports only the unconsumed receipt, without a signature, and keeps it saved. The
		// other receipt is consumed and removed.
		assertEquals(1, engine.size());
		assertEquals(0, engine.get(0).GetState());
		assertEquals("gem", engine.get(0).GetProductID());
		assertEquals(RECEIPT, engine.get(0).GetReceipt());
		assertTrue(unfinished.contains(RECEIPT));
		assertFalse(unfinished.contains(consumeAsked));
	}
}
