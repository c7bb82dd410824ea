// ATL stand-in for FMPA: no registry serves ATL, so this holds only the members FMPA calls.
// ATL's virtual machine is an engine and is not rebuilt: launch runs no module.
package org.eclipse.m2m.atl.engine.emfvm.launch;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2m.atl.core.ATLCoreException;
import org.eclipse.m2m.atl.core.IModel;
import org.eclipse.m2m.atl.core.launch.ILauncher;

public class EMFVMLauncher implements ILauncher {

	private Map<String, Object> options;
	private final Map<String, IModel> models = new LinkedHashMap<String, IModel>();

	public void initialize(Map<String, Object> options) {
		this.options = options;
	}

	public void addInModel(IModel model, String name, String referenceModelName) {
		models.put(name, model);
	}

	public void addOutModel(IModel model, String name, String referenceModelName) {
		models.put(name, model);
	}

	public Object launch(String mode, IProgressMonitor monitor, Map<String, Object> options, Object... modules)
			throws ATLCoreException {
		// Throws every time; ATL's launcher runs the modules on these models.
		throw new ATLCoreException("No ATL virtual machine is present: no transformation was run for "
				+ models.keySet());
	}
}
