/*
 * Runs first on the work queue. It polls every 50 ms until the billing service is bound, then
 * walks the purchases saved as unfinished. An entry saved as true was already asked to be
 * consumed, so the consume is started again. Any other entry is reported to the engine as a done
 * request with no signature, and it stays saved.
 */
package com.g5e;

import java.util.Map;

import org.json.JSONObject;

/** First on the work queue: waits for the billing service, then takes up the purchases left unfinished. */
class w implements Runnable
{
	private final KDStore store;
	private final KDNativeStore.Context context;

	w(final KDStore store, final KDNativeStore.Context context)
	{
		this.store = store;
		this.context = context;
	}

	@Override
	public void run()
	{
		try
		{
			while (store.m_Service == null)
				Thread.sleep(50);

			for (final Map.Entry<String, ?> entry : store.m_UnfinishedPurchases.getAll().entrySet())
			{
				final String receipt = entry.getKey();

				if (Boolean.TRUE.equals(entry.getValue()))
				{
					store.ConsumePurchaseAsync(receipt);
				}

				else
				{
					final ad request = new ad (new JSONObject(receipt).optString("productId"));
					request.a(0, receipt, null);
					context.onRequestStateChanged(request);
				}
			}
		}

		catch (final Exception err)
		{
			err.printStackTrace();
		}
	}
}
