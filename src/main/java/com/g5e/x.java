/*
 * Fetches SKU details for one product on the work queue and stores the answer bundle in
 * m_ProductRequests under the product id, where GetProduct picks it up. A RemoteException becomes
 * a bundle carrying the billing error code, so a reader still gets an answer.
 */
package com.g5e;

import android.os.Bundle;
import android.os.RemoteException;

/** Asks the billing service for a product's SKU details. */
class x implements Runnable
{
	private final KDStore store;
	private final Bundle querySkus;
	private final String productId;

	x(final KDStore store, final Bundle querySkus, final String productId)
	{
		this.store = store;
		this.querySkus = querySkus;
		this.productId = productId;
	}

	@Override
	public void run()
	{
		Bundle result;

		try
		{
			result = store.m_Service.getSkuDetails(3, store.context.getNative().getActivity().getPackageName(), "inapp", querySkus);
		}

		catch (final RemoteException err)
		{
			result = new Bundle();
			result.putInt("RESPONSE_CODE", KDStore.BILLING_RESPONSE_RESULT_ERROR);
		}

		store.m_ProductRequests.put(productId, result);
	}
}
