/*
 * Copies one SKU details JSON object into a product. optString gives an empty string rather than
 * null for a missing key, so an object with only productId still builds.
 */
package com.g5e;

import org.json.JSONObject;

/** A product, from its SKU details. */
class ac implements KDNativeStore.Product
{
	private final String id, title, description, price;

	ac(final JSONObject details)
	{
		id = details.optString("productId");
		title = details.optString("title");
		description = details.optString("description");
		price = details.optString("price");
	}

	@Override
	public String GetID()
	{
		return id;
	}

	@Override
	public String GetTitle()
	{
		return title;
	}

	@Override
	public String GetDescription()
	{
		return description;
	}

	@Override
	public String GetPrice()
	{
		return price;
	}
}
