// ATL stand-in for FMPA: no registry serves ATL, so this holds only the members FMPA calls.
package org.eclipse.m2m.atl.core;

public interface IExtractor {

	void extract(IModel sourceModel, String target) throws ATLCoreException;
}
