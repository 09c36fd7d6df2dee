/*
 * Runs on the store's work queue. It checks the app licence, then lists the items the billing
 * service reports as owned. Each receipt is verified against the store's public key, saved as
 * unfinished and reported to the engine as a done request. The restore request itself is reported
 * once, last, with the state set by the licence answer (see ab) or by the catch below.
 */
package com.g5e;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONObject;

/** RestorePurchases' request: checks the app's licence, then hands the owned items back to the engine. */
class aa extends ad implements Runnable
{
	private final KDStore store;

	aa(final KDStore store, final String productId)
	{
		super(productId);
		this.store = store;
	}

	@Override
	public void run()
	{
		try
		{
			store.CheckAppLicense(this);

			final Bundle owned = store.m_Service.getPurchases(3, store.context.getNative().getActivity().getPackageName(), "inapp", null);
			if (store.getResponseCodeFromBundle(owned) == KDStore.BILLING_RESPONSE_RESULT_OK)
			{
				final ArrayList<String> receipts = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				final ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

				for (int i = 0; i < receipts.size(); ++i)
				{
					// A receipt that fails to verify or parse is only logged, so one bad item does
					// not stop the others.
					try
					{
						final String receipt = receipts.get(i), signature = signatures.get(i);
						KDStore.verifyPurchase(store.m_PublicKey, receipt, signature);

						// Saving false means owned but not yet asked to be consumed, so a reopened
						// store reports it to the engine again (see w).
						store.m_UnfinishedPurchases.edit().putBoolean(receipt, false).commit();

						final ad request = new ad (new JSONObject(receipt).optString("productId"));
						request.a(0, receipt, signature);
						store.context.onRequestStateChanged(request);
					}

					catch (final Exception err)
					{
						err.printStackTrace();
					}
				}
			}
		}

		catch (final Exception err)
		{
			err.printStackTrace();
			a(1, err.getLocalizedMessage());
		}

		store.context.onRequestStateChanged(this);
	}
}
