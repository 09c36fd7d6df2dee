package com.google.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Play Store's billing service: sells from a catalogue of SKU details; nothing is paid, only a test's own() owns. */
public class InAppBillingStandIn extends IInAppBillingService.Stub
{
	private final Context context;
	private final Map<String, String> catalogue = new HashMap<String, String>();
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	public InAppBillingStandIn(Context context, String... skuDetails) throws JSONException
	{
		this.context = context;
		for (String details : skuDetails)
			catalogue.put(new JSONObject(details).getString("productId"), details);
	}

	/** For a test's own call only: the user owns this purchase (data with a purchaseToken). */
	public synchronized void own(String purchaseData, String signature) throws JSONException
	{
		owned.put(new JSONObject(purchaseData).getString("purchaseToken"), new String[] { purchaseData, signature });
	}

	private static Bundle response(int code)
	{
		final Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		final ArrayList<String> details = new ArrayList<String>();
		// Unknown SKUs are left out, and apiVersion, packageName and type are never checked.
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (catalogue.containsKey(sku))
				details.add(catalogue.get(sku));

		final Bundle result = response(0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (!catalogue.containsKey(sku))
			return response(4); // item unavailable

		// developerPayload is not kept anywhere.
		final Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
		final Bundle result = response(0);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		final ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
		// Every owned purchase comes back in one answer whatever type or continuationToken is
		// given, and no INAPP_PURCHASE_ITEM_LIST or INAPP_CONTINUATION_TOKEN is set, unlike Play's
		// answer.
		for (String[] purchase : owned.values())
		{
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}

		final Bundle result = response(0);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return owned.remove(purchaseToken) != null ? 0 : 8; // OK, or item not owned
	}
}
