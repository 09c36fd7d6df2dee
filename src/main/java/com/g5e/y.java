/*
 * Starts a purchase on the work queue. It asks the billing service for a buy intent. On an OK
 * response it launches the intent from the UI thread with requestId as the request code, so the
 * answer returns through the activity's onActivityResult. A non-OK response fails the request with
 * the service's description. An exception on either thread fails it through fail. The engine hears
 * of failures at once, while success is reported elsewhere.
 */
package com.g5e;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

/** BeginPurchase's request: starts the buy intent, whose answer comes back through KDStore.onActivityResult. */
class y extends ad implements Runnable
{
	private final KDStore store;
	private final int requestId;

	y(final KDStore store, final String productId, final KDNativeStore.Product product, final int requestId)
	{
		super(productId);
		this.store = store;
		this.requestId = requestId;
	}

	@Override
	public void run()
	{
		try
		{
			final Activity activity = store.context.getNative().getActivity();
			// The developer payload, the last argument, is sent empty.
			final Bundle buyIntent = store.m_Service.getBuyIntent(3, activity.getPackageName(), GetProductID(), "inapp", "");
			final int response = store.getResponseCodeFromBundle(buyIntent);

			if (response != KDStore.BILLING_RESPONSE_RESULT_OK)
			{
				a(1, store.getResponseDesc(response));
				store.context.onRequestStateChanged(this);
				return;
			}

			final PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
			activity.runOnUiThread(() -> {
				try
				{
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestId, new Intent(), 0, 0, 0);
				}

				catch (final Exception err)
				{
					fail(err);
				}
			});
		}

		catch (final Exception err)
		{
			fail(err);
		}
	}

	private void fail(final Exception err)
	{
		err.printStackTrace();
		a(1, err.getLocalizedMessage());
		store.context.onRequestStateChanged(this);
	}
}
