/*
 * Holds one request's product id and its result. A store thread writes the result and the engine
 * reads it. Every field is volatile and state is written last, so a reader that reads state first
 * also sees the receipt, signature or error written before it.
 */
package com.g5e;

/** A store request: 2 while under way, then 0 done, 1 failed or 3 cancelled. */
class ad implements KDNativeStore.Request
{
	private final String productId;
	private volatile int state = 2;
	private volatile String receipt, signature, error;

	ad(final String productId)
	{
		this.productId = productId;
	}

	final void a(final int state, final String receipt, final String signature)
	{
		this.receipt = receipt;
		this.signature = signature;
		this.state = state;
	}

	final void a(final int state, final String error)
	{
		this.error = error;
		this.state = state;
	}

	@Override
	public String GetProductID()
	{
		return productId;
	}

	@Override
	public int GetState()
	{
		return state;
	}

	@Override
	public String GetReceipt()
	{
		return receipt;
	}

	@Override
	public String GetSignature()
	{
		return signature;
	}

	@Override
	public String GetError()
	{
		return error;
	}
}
