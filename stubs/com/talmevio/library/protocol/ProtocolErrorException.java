package com.talmevio.library.protocol;

// Stand-in for the maker's SDK library: a failed protocol request.
public class ProtocolErrorException extends Exception {
	public ProtocolErrorException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
