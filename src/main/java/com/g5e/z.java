/*
 * Consumes a purchase token on the work queue. Only an OK response removes the receipt from the
 * unfinished purchases. A failed or thrown consume leaves the receipt saved, so w tries it again
 * the next time the store opens.
 */
package com.g5e;

/** Consumes a purchase; its receipt is forgotten once the service has consumed it. */
class z implements Runnable
{
	private final KDStore store;
	private final String purchaseToken, receipt;

	z(final KDStore store, final String purchaseToken, final String receipt)
	{
		this.store = store;
		this.purchaseToken = purchaseToken;
		this.receipt = receipt;
	}

	@Override
	public void run()
	{
		try
		{
			if (store.m_Service.consumePurchase(3, store.context.getNative().getActivity().getPackageName(), purchaseToken) == KDStore.BILLING_RESPONSE_RESULT_OK)
				store.m_UnfinishedPurchases.edit().remove(receipt).commit();
		}

		catch (final Exception err)
		{
			err.printStackTrace();
		}
	}
}
