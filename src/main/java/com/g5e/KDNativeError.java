/*
 * An unchecked exception whose code field carries the KD error number for callers to read.
 */
package com.g5e;

/** An error of the native runtime, carrying its KD error code. */
public class KDNativeError extends RuntimeException
{
	public final int code;

	public KDNativeError(int code)
	{
		super("KD error " + code);
		this.code = code;
	}
}
