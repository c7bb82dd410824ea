// ATL stand-in for FMPA: no registry serves ATL, so this holds only the members FMPA calls.
package org.eclipse.m2m.atl.core.launch;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2m.atl.core.ATLCoreException;
import org.eclipse.m2m.atl.core.IModel;

public interface ILauncher {

	void initialize(Map<String, Object> options);

	void addInModel(IModel model, String name, String referenceModelName);

	void addOutModel(IModel model, String name, String referenceModelName);

	Object launch(String mode, IProgressMonitor monitor, Map<String, Object> options, Object... modules)
			throws ATLCoreException;
}
