package com.talmevio.library.protocol;

// Stand-in for the maker's SDK library: holds the secret key ProtocolClient signs requests with.
public class ProtocolUtils {
	private static ProtocolUtils sInstance = new ProtocolUtils();
	private String mSecretKey = "";

	public static ProtocolUtils getInstance() {
		return sInstance;
	}

	public void setSecretKey(String key) {
		mSecretKey = key;
	}

	public String getSecretKey() {
		return mSecretKey;
	}
}
