package com.talmevio.library.charge;

import org.json.JSONObject;

// Stand-in for the maker's SDK library: the callback a charge SDK answers a payment with.
public interface ChargePayCallback {
	void result(boolean success, JSONObject params);
}
