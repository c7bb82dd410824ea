/*
 * Drives the running workbench as a user would, with widgets filled and buttons pressed through
 * Ui, and checks what each job leaves behind. The wizard is opened without blocking, so each test
 * can fill more fields before pressing Finish. It then checks the project's folders, nature and
 * location on disk, or that an error box appears while the wizard stays open. It also switches to
 * the FMPA perspective to check its views, and prints to the FMPA console. The tests share one
 * workspace, so each one uses its own project name.
 */
package fmpa.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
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

	/** File > New > FMPA Project, with the project name typed */
	static WizardDialog wizard(String projectName) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		FMPAWizard wizard = new FMPAWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
		// Without this, open() would run its own event loop until the dialog closed, and the test
		// would never get control back to type or click.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Index 0 is the first Text in the wizard's widget tree; this index and the 1 and 2 used
		// below follow the page's widget order.
		Ui.find(dialog.getShell(), Text.class).get(0).setText(projectName);
		return dialog;
	}

	@Test
	public void wizardWithDefaultsMakesTheProject() throws Exception {
		WizardDialog dialog = wizard("demo");
		Ui.click(dialog.getShell(), "Finish");

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
		assertTrue(project.getFolder("music").exists());
		assertTrue(project.getFile("Result/result.txt").exists());
		assertTrue(project.hasNature("fmpa.FMPAProjectNature"));
	}

	@Test
	public void wizardTakesTheChosenLocationAndShowsAFailure() throws Exception {
		File location = Files.createTempDirectory("elsewhere").toFile();
		WizardDialog dialog = wizard("elsewhere");
		// Ui.click flips a check box before notifying its listeners, so this unchecks the default
		// location, and the location typed into the second Text is then used.
		Ui.click(dialog.getShell(), "Use default location");
		Ui.find(dialog.getShell(), Text.class).get(1).setText(location.getPath());
		Ui.click(dialog.getShell(), "Finish");
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("elsewhere");
		assertEquals(location, project.getLocation().toFile());
		assertTrue(new File(location, "music").isDirectory());

		// a diagram folder inside a missing folder cannot be made: the error is shown, the wizard stays
		WizardDialog failing = wizard("failing");
		Ui.find(failing.getShell(), Text.class).get(2).setText("missing/music");
		String[] error = { null };
		// The timer is armed before the click so that it runs from the event loop while Finish is
		// still being handled. It records the title of each child shell and closes it. It re-arms
		// itself every 100 ms until a title is caught, and stops once the wizard's shell is gone.
		Display.getCurrent().timerExec(100, new Runnable() {
			public void run() {
				if (failing.getShell() != null) {
					for (Shell box : failing.getShell().getShells()) {
						error[0] = box.getText();
						box.close();
					}
					if (error[0] == null) {
						Display.getCurrent().timerExec(100, this);
					}
				}
			}
		});
		Ui.click(failing.getShell(), "Finish");
		assertEquals("Creat a new FMPA project", error[0]);
		// A shell still present means the failed Finish left the wizard open.
		assertNotNull(failing.getShell());
		failing.close();
	}

	@Test
	public void perspectiveShowsItsViews() throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Switches the window to the perspective and returns its page, whose view references are
		// then looked up.
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective("fmpa.perspective", window);
		assertEquals("fmpa.perspective", page.getPerspective().getId());
		for (String view : new String[] { IPageLayout.ID_PROJECT_EXPLORER, IPageLayout.ID_PROP_SHEET,
				IConsoleConstants.ID_CONSOLE_VIEW, IPageLayout.ID_PROBLEM_VIEW, IPageLayout.ID_OUTLINE }) {
			assertNotNull(view, page.findViewReference(view));
		}
	}

	@Test
	public void printReachesTheOneFMPAConsole() {
		// Both calls must give the same instance, so everything printed goes to one console.
		assertSame(FMPAConsoleFactory.getConsole(), FMPAConsoleFactory.getConsole());
		PrintToConsole.print("hello FMPA");
		// The text may reach the console document only after queued UI events run, so the event
		// loop is spun for up to 10 seconds first. The exact check afterwards also covers the
		// prefix that print adds.
		Ui.waitFor(() -> FMPAConsoleFactory.getConsole().getDocument().get().contains("hello FMPA"));
		assertTrue(FMPAConsoleFactory.getConsole().getDocument().get().contains("outPut：hello FMPA"));
	}
}
