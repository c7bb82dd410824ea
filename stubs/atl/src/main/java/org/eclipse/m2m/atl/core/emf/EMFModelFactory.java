// ATL stand-in for FMPA: no registry serves ATL, so this holds only the members FMPA calls.
package org.eclipse.m2m.atl.core.emf;

import org.eclipse.m2m.atl.core.IModel;
import org.eclipse.m2m.atl.core.IReferenceModel;
import org.eclipse.m2m.atl.core.ModelFactory;

/** Makes models that keep their metamodel and location. */
public class EMFModelFactory extends ModelFactory {

	@Override
	public IReferenceModel newReferenceModel() {
		return new Model(null);
	}

	@Override
	public IModel newModel(IReferenceModel referenceModel) {
		return new Model(referenceModel);
	}

	private static class Model implements IReferenceModel {

		private final IReferenceModel referenceModel;
		private String location;

		Model(IReferenceModel referenceModel) {
			this.referenceModel = referenceModel;
		}

		public IReferenceModel getReferenceModel() {
			return referenceModel;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}
	}
}
