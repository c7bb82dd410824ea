// ATL stand-in for FMPA: no registry serves ATL, so this holds only the members FMPA calls.
package org.eclipse.m2m.atl.core;

public abstract class ModelFactory {

	public abstract IReferenceModel newReferenceModel();

	public abstract IModel newModel(IReferenceModel referenceModel);
}
