// ATL stand-in for FMPA: no registry serves ATL, so this holds only the members FMPA calls.
package org.eclipse.m2m.atl.core.emf;

import org.eclipse.m2m.atl.core.IExtractor;
import org.eclipse.m2m.atl.core.IModel;

/** Keeps the target location in the model; writes nothing. */
public class EMFExtractor implements IExtractor {

	public void extract(IModel sourceModel, String target) {
		// Nothing is written, unlike ATL's extractor, which saves the model to target.
		sourceModel.setLocation(target);
	}
}
