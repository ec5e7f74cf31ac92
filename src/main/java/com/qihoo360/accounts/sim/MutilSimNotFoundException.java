/*
 * Unchecked exception whose no-argument constructor always supplies one fixed message saying a
 * support jar is missing from the build or its shrinker configuration.
 */
package com.qihoo360.accounts.sim;

public final class MutilSimNotFoundException extends RuntimeException {
	private static final long SERIAL_VERSION_UID = -4178498297791370343L;
	private static final String MESSAGE = "Not found mutil-sim support jar package!Do you forget include it in your project? Or forget to config in the proguard-project.txt?";

	public MutilSimNotFoundException() {
		super(MESSAGE);
	}
}
