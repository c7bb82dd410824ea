// ATL stand-in for FMPA: no registry serves ATL, so this holds only the members FMPA calls.
package org.eclipse.m2m.atl.core;

public class ATLCoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public ATLCoreException(String message) {
		super(message);
	}
}
