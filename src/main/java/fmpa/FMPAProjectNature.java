package fmpa;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The nature FMPAWizard adds to a new FMPA project; it marks the project and configures nothing.
 */
public class FMPAProjectNature implements IProjectNature {

	private IProject project;

	/**
	 * Nothing to set up or undo; the nature only marks the project.
	 */
	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
