/*
 * Builds a two-page wizard that creates a new project and sets it up for FMPA work. The first
 * page, the platform's standard project page, supplies the project name and location, and the
 * second supplies a diagram folder name and an analysis file name. On Finish, performFinish
 * creates whatever is still missing (the project, the diagram folder, the Result folder and an
 * empty analysis .txt file) and then adds the FMPA nature to the project.
 */
package fmpa.wizard;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

public class FMPAWizard extends Wizard implements INewWizard {

	private IStructuredSelection selection;

	private WizardNewProjectCreationPage firstPage;

	private SecondWizardPage secondPage;

	public FMPAWizard() {

		setWindowTitle("Creat a new FMPA project");
		setNeedsProgressMonitor(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	@Override
	public void addPages() {
		// Pages show in the order they are added, and the first starts incomplete, so Finish stays
		// disabled until that page reports itself complete.
		firstPage = new WizardNewProjectCreationPage("FMPA Project Wizard");
		firstPage.setTitle("Create FMPA Project");
		firstPage.setDescription("Select A FMPA Project");
		firstPage.setPageComplete(false);
		secondPage = new SecondWizardPage();
		addPage(firstPage);
		addPage(secondPage);
	}

	@Override
	public boolean performFinish() {
		try {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();
			String projectName = firstPage.getProjectName();
			// getProject and the getFolder and getFile calls below only build handles, and nothing
			// exists until a create call runs, so each step checks exists first and a rerun on an
			// existing project reuses what is there.
			IProject project = root.getProject(projectName);
			IFolder diagramFolder = project.getFolder(secondPage.getDiagramName());
			IFolder resultFolder = project.getFolder("Result");
			IFile analysisFile = resultFolder.getFile(secondPage.getAnalysisName()
					+".txt");
			if (!project.exists()) {
				// A location chosen on the first page replaces the default one in the workspace.
				IProjectDescription location = workspace.newProjectDescription(projectName);
				location.setLocationURI(firstPage.useDefaults() ? null : firstPage.getLocationURI());
				project.create(location, null); // 创建工程
				// The project must be open before folders or files can be created inside it.
				project.open(null); // 打开工程
			}
			if (!diagramFolder.exists()) {
				diagramFolder.create(IResource.NONE, true, null); // 创建第一级目录
			}
			if (!resultFolder.exists()) {
				resultFolder.create(IResource.NONE, true, null); // 创建第二级目录
			}
			// The analysis file sits inside Result, so it can only be created after that folder
			// exists.
			if (!analysisFile.exists()) {
				byte[] bytes = "".getBytes();
				InputStream source = new ByteArrayInputStream(bytes);
				analysisFile.create(source, IResource.NONE, null);
			}
			String[] natureIds ={"fmpa.FMPAProjectNature"};
			IProjectDescription description =project.getDescription();
			String[] prevNatures=description.getNatureIds();
			// Appends to the natures already present: with two existing natures the new array has
			// length 3, the copy fills indexes 0 and 1, and the loop puts the FMPA id at index 2.
			String[] newNatures=new String[prevNatures.length+natureIds.length];
			
			System.arraycopy(prevNatures, 0, newNatures, 0, prevNatures.length);
			for (int i=prevNatures.length;i<newNatures.length;i++) {
				newNatures[i]=natureIds[i-prevNatures.length];
			}
			description.setNatureIds(newNatures);
			project.setDescription(description, null);
		} catch (CoreException e) {
			// The wizard stays open with the error shown, so the user can change the input.
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Creat a new FMPA project", e.getMessage());
			return false;
		}
		return true;
	}

}
