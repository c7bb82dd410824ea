package fmpa.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.junit.Test;

import fmpa.console.FMPAConsoleFactory;
import fmpa.console.PrintToConsole;
import fmpa.wizard.FMPAWizard;

/** The jobs the IDE offers besides the analyses: new project, perspective, console. */
public class WizardPerspectiveConsoleTest {

	@Test
	public void wizardWithDefaultsMakesTheProject() throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		FMPAWizard wizard = new FMPAWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Ui.find(dialog.getShell(), Text.class).get(0).setText("demo");
		Ui.click(dialog.getShell(), "Finish");

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
		assertTrue(project.getFolder("music").exists());
		assertTrue(project.getFile("Result/result.txt").exists());
		assertTrue(project.hasNature("fmpa.FMPAProjectNature"));
	}

	@Test
	public void perspectiveShowsItsViews() throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective("fmpa.perspective", window);
		assertEquals("fmpa.perspective", page.getPerspective().getId());
		for (String view : new String[] { IPageLayout.ID_PROJECT_EXPLORER, IPageLayout.ID_PROP_SHEET,
				IConsoleConstants.ID_CONSOLE_VIEW, IPageLayout.ID_PROBLEM_VIEW, IPageLayout.ID_OUTLINE }) {
			assertNotNull(view, page.findViewReference(view));
		}
	}

	@Test
	public void printReachesTheOneFMPAConsole() {
		assertSame(FMPAConsoleFactory.getConsole(), FMPAConsoleFactory.getConsole());
		PrintToConsole.print("hello FMPA");
		Ui.waitFor(() -> FMPAConsoleFactory.getConsole().getDocument().get().contains("hello FMPA"));
		assertTrue(FMPAConsoleFactory.getConsole().getDocument().get().contains("outPut：hello FMPA"));
	}
}
