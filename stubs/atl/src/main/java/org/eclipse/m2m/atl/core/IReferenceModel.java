// ATL stand-in for FMPA: no registry serves ATL, so this holds only the members FMPA calls.
package org.eclipse.m2m.atl.core;

/** A metamodel; its own reference model is null. */
public interface IReferenceModel extends IModel {
}
