package fmpa.tests;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the workbench, runs the tests in the UI thread once it is up, prints each failure and the
 * closing line "N passed, N failed", closes the workbench; exits 1 when a test failed.
 */
public class TestApplication implements IApplication {

	/**
	 * Runs in this order.
	 */
	static final Class<?>[] TESTS = { WizardPerspectiveConsoleTest.class, MDPSyntaxTest.class, ReliabilityTest.class,
			NTASyntaxTest.class, TimedAnalysisTest.class, ServerAnalysisTest.class };

	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		// A one-element holder, so the lambda can set the result.
		Result[] result = new Result[1];
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.ui.resourcePerspective";
			}

			public void postStartup() {
				// Runs after startup, in the UI thread. The finally closes the workbench even if
				// the run throws, so createAndRunWorkbench returns.
				display.asyncExec(() -> {
					try {
						result[0] = JUnitCore.runClasses(TESTS);
					} finally {
						PlatformUI.getWorkbench().close();
					}
				});
			}
		});
		display.dispose();
		// Null when the tests never completed; this is reported as one failure and exit code 1.
		if (result[0] == null) {
			System.out.println("0 passed, 1 failed");
			return Integer.valueOf(1);
		}
		for (Failure failure : result[0].getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader());
			System.out.println(failure.getTrace());
		}
		int failed = result[0].getFailureCount();
		System.out.println((result[0].getRunCount() - failed) + " passed, " + failed + " failed");
		// IApplication.EXIT_OK is 0.
		return failed == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	public void stop() {
	}
}
