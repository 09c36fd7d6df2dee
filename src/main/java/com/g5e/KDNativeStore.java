/*
 * Defines what passes between the native engine and an in-app store. A Provider sells Products and
 * runs Requests. A Context gives the provider its config, the host activity, string resources and
 * the way back to the engine. open parses the config into a NativeContext and hands it to a
 * KDStore. Request updates return to the engine through onRequestStateChanged, which is
 * implemented in native code.
 */
package com.g5e;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/** The native runtime's store: what a provider offers it, and its way in. */
public class KDNativeStore
{
	public interface Provider
	{
		void Close();
		String GetAppLink();
		Product GetProduct(String productId);
		Request RestorePurchases();
		Request BeginPurchase(Product product);
		void FinishPurchase(Request request, boolean consume);
		String GetTitle();
	}

	public interface Product
	{
		String GetID();
		String GetTitle();
		String GetDescription();
		String GetPrice();
	}

	public interface Request
	{
		String GetProductID();
		int GetState();
		String GetReceipt();
		String GetSignature();
		String GetError();
	}

	public interface Context
	{
		KDNativeContext getNative();
		JSONObject getConfig();
		String getString(String name);
		void onRequestStateChanged(Request request);
	}

	/** Called by the engine: opens the Play Store provider with the store's JSON config (may be null). */
	public static Provider open(final KDNativeContext nativeContext, final String config) throws JSONException
	{
		return new KDStore(new NativeContext(nativeContext, config));
	}

	static class NativeContext implements Context
	{
		private final KDNativeContext m_Native;
		private final JSONObject m_Config;

		NativeContext(KDNativeContext nativeContext, String config) throws JSONException
		{
			m_Native = nativeContext;
			// A null config stays null rather than becoming an empty object, so providers must
			// check getConfig for null. Malformed text throws JSONException out of open.
			m_Config = config != null ? new JSONObject(config) : null;
		}

		@Override
		public KDNativeContext getNative()
		{
			return m_Native;
		}

		@Override
		public JSONObject getConfig()
		{
			return m_Config;
		}

		@Override
		public String getString(String name)
		{
			final Activity activity = m_Native.getActivity();
			// The string is looked up by resource name at run time. A name with no string resource
			// gives id 0, which Activity.getString rejects by throwing.
			return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
		}

		@Override
		public native void onRequestStateChanged(Request request);
	}
}
