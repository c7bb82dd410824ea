// ATL stand-in for FMPA: no registry serves ATL, so this holds only the members FMPA calls.
package org.eclipse.m2m.atl.core.emf;

import org.eclipse.m2m.atl.core.IInjector;
import org.eclipse.m2m.atl.core.IModel;

/** Keeps the source location in the model; reads nothing. */
public class EMFInjector implements IInjector {

	public void inject(IModel targetModel, String source) {
		// Nothing is read, unlike ATL's injector, which loads the model from source.
		targetModel.setLocation(source);
	}
}
