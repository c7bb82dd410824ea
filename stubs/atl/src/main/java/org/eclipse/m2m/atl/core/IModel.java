// ATL stand-in for FMPA: no registry serves ATL, so this holds only the members FMPA calls.
package org.eclipse.m2m.atl.core;

/** A model: its metamodel and the location it was injected from or extracted to. */
public interface IModel {

	IReferenceModel getReferenceModel();

	String getLocation();

	void setLocation(String location);
}
