/*
 * Holds static string constants with the same field names as the certificateSign class: an encoded
 * public key, a private-key value and two name strings.
 */
package tv.huan.pay.util.certificateSign.factory;

public class SecurityConstant {
	/**
	 * Its value differs from the other class's PUBLICKEY_STRING, so which key a caller gets
	 * depends on which package it imports. The field is not final, so it can be reassigned.
	 */
	public static String PUBLICKEY_STRING = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2flSgq-Shn-ZXb8Tj3suwvHa4cYTehtl7NNBuIMDj9Br6FPS28v27cESAGWWYr7idFTYu5YL9GblYvT5tlq4vEjeNSQfxejmeYYeX61IYRFNh9ZCnXAB4BVCJBb1YJ0l030FbYAEPQEO3LLAxxXkD-KeoKniOLeDYvU4tc9GR2DV5D09avxue3YWyx-rmQk1jK_s6seaV9oqjuNPiaL--Zgs8Bb3BbqBLrtpYvwQlLiQRqco6LBecM0SHTc9LpfWomBVIwH5npOPIu3rUXHpmtoOjEhKlMxFLGk4lrvbE5SLou-eZqqg9qMS7btQhCHXNZxLfBylfUa_WLBRJAQsiwIDAQAB";
	public static String PRIVATEKEY_STRING = "YOUR_PRIVATE_KEY";
	public static String SECURITY_PUBLICKEY = "security_publickey";
	public static String SECURITY_PRIVATEKEY = "security_privatekey";
	
	
}
