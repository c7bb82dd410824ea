// ATL stand-in for FMPA: no registry serves ATL, so this holds only the members FMPA calls.
package org.eclipse.m2m.atl.core;

public interface IInjector {

	void inject(IModel targetModel, String source) throws ATLCoreException;
}
