/*
 * Holds static string constants: an encoded public key, a private-key value and two name strings.
 */
package tv.huan.pay.certificateSign;

public class SecurityConstant {
	public static String PUBLICKEY_STRING = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCOR0T9sEBNk_ZMCgQ3mbFAiJO9N_fPj-uMKgG4KS8_gitQfXe0hrVXnUtmX2IO27mSWpvBhWqW7N1-QeAELjq8ffSQgozV2WMJKUphBf1WE2mirt6BU6yuIACh1f9jyF7QtnPcsB1XaSxxRV1eDlLAA07K4LWNtOeh9tiWevOVaQIDAQAB";
	public static String PRIVATEKEY_STRING = "YOUR_PRIVATE_KEY";
	/**
	 * These two are plain names, not key material. No field here is final, so any code can
	 * reassign them.
	 */
	public static String SECURITY_PUBLICKEY = "security_publickey";
	public static String SECURITY_PRIVATEKEY = "security_privatekey";

}
