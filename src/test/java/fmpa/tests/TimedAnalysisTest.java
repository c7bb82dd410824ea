/*
 * Runs the throughput and response-time dialogs end to end on the stock NTA models, with a freshly
 * copied verifyta replacement whose verdicts each test chooses. It checks the result text, the
 * query file left in the cache, and the console messages for a missing tool folder or a model
 * field that is not a .uml file. throughput and responseTime are shared with ServerAnalysisTest,
 * which passes a server address instead of a local folder.
 */
package fmpa.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import fmpa.console.FMPAConsoleFactory;
import fmpa.dialog.UML2MDPPrismDialog;
import fmpa.dialog.UML2NTAUPPAALDialogResponseTime;
import fmpa.dialog.UML2NTAUPPAALDialogThroughput;

/** Throughput and response time through their dialogs, as the .uml popup runs them, with the verifyta stand-in. */
public class TimedAnalysisTest {

	/**
	 * These texts must match the response-time dialog's result character for character, since the
	 * tests compare them with assertEquals.
	 */
	static final String EVERY = "Every user's request can be finished before the deadline for all scheduling strategy of the system!";
	static final String SOME = "There eixts a scheduling strategy that makes every user's request can be finished before the deadline,"
			+ "but not for all scheduling strategy!";
	static final String NONE = "Some user's requests can not be finished before the deadline for any scheduling strategy of the system!";

	static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	static String uml(String modelName) {
		return "file:" + ResourcesPlugin.getWorkspace().getRoot().getLocation() + "/demo/music/" + modelName + ".uml";
	}

	/** a UPPAAL tool folder holding the verifyta stand-in and its verdicts */
	static String uppaal(String verdicts) throws Exception {
		// Every call makes a new temporary folder, so verdicts written for one case never reach
		// another; the bin-Linux subfolder holds verifyta and the verdicts file side by side.
		Path bin = Files.createTempDirectory("uppaal").resolve("bin-Linux");
		Files.createDirectory(bin);
		Files.copy(Paths.get(System.getProperty("user.dir"), "stubs/uppaal/bin-Linux/verifyta"), bin.resolve("verifyta"));
		Files.write(bin.resolve("verdicts"), verdicts.getBytes());
		// The returned path is the folder above bin-Linux, the one given to the dialog as the tool
		// folder.
		return bin.getParent().toString();
	}

	/**
	 * Both helpers convert the stock model but name their files after modelName, so the result and
	 * query files of each call are told apart by that name.
	 */
	static String throughput(String modelName, boolean local, String address) throws Exception {
		Ui.model("nta-throughput.xmi", modelName);
		UML2NTAUPPAALDialogThroughput dialog = new UML2NTAUPPAALDialogThroughput(shell(), uml(modelName), true);
		Ui.analyse(dialog, local, address);
		return Ui.read(dialog.getResultFile());
	}

	static String responseTime(String modelName, boolean local, String address) throws Exception {
		Ui.model("nta-responsetime.xmi", modelName);
		UML2NTAUPPAALDialogResponseTime dialog = new UML2NTAUPPAALDialogResponseTime(shell(), uml(modelName), true);
		Ui.analyse(dialog, local, address);
		return Ui.read(dialog.getResultFile());
	}

	static final String Q2 = "A<>sys_conc==0&&Act_done==0&&actors==0";

	@Test
	public void throughputSearchesBothBounds() throws Exception {
		// 2 actors; the fastest run ends at 4, every run by 13 (below top_maxT 26)
		assertEquals("The throughput of the system is within [" + (float) 2 / 13 + "," + (float) 2 / 4 + "].",
				throughput("thr", true, uppaal("E_TIME=4\nA_TIME=13\n")));
		// The query file ends with the last two queries tried: the E<> form of Q2 bounded by
		// globaltime<=4, then Q2 itself bounded by 13.
		assertTrue(Ui.read(new File(Ui.cache() + "thr.q")).endsWith("\n" + Q2.replace("A<>", "E<>")
				+ "&&globaltime<=4\n" + Q2 + "&&globaltime<=13\n"));
	}

	@Test
	public void responseTimeOutcomes() throws Exception {
		// Each case pairs the verdicts given to verifyta with the message expected for them.
		String[][] cases = { { "", EVERY }, { "FAIL=deadlock", SOME }, { "FAIL=.", NONE } };
		for (String[] c : cases) {
			assertEquals(c[0], c[1], responseTime("rt", true, uppaal(c[0])));
			// Every run rewrites rt.q, which ends with the existential completion query.
			assertTrue(Ui.read(new File(Ui.cache() + "rt.q")).endsWith("\n\nE<>sys_conc==0&&actors==0"));
		}
	}

	static void printed(String message) {
		// The assertion after the wait makes a message that never appears fail the test instead of
		// passing silently.
		Ui.waitFor(() -> FMPAConsoleFactory.getConsole().getDocument().get().contains(message));
		assertTrue(FMPAConsoleFactory.getConsole().getDocument().get().contains(message));
	}

	@Test
	public void missingToolFolderRunsNothing() throws Exception {
		String missing = System.getProperty("user.dir") + "/no-such-folder";
		assertNull(throughput("nofolderT", true, missing));
		assertNull(responseTime("nofolderR", true, missing));
		printed("The local path of the tool dose not exists!");
		// a folder without verifyta: no verdict ends the search, and no verdict is made up
		String noVerifyta = System.getProperty("user.dir");
		assertNull(throughput("noverifytaT", true, noVerifyta));
		assertNull(responseTime("noverifytaR", true, noVerifyta));
	}

	@Test
	public void modelFieldWithoutUmlFileRunsNothing() throws Exception {
		// An empty model field is not a .uml file, so each dialog runs no tool and leaves no
		// result file.
		UML2MDPPrismDialog reliability = new UML2MDPPrismDialog(shell(), "", true);
		Ui.analyse(reliability, true, ReliabilityTest.PRISM);
		assertNull(reliability.getResultFile());
		UML2NTAUPPAALDialogThroughput throughput = new UML2NTAUPPAALDialogThroughput(shell(), "", true);
		Ui.analyse(throughput, true, uppaal(""));
		assertNull(throughput.getResultFile());
		UML2NTAUPPAALDialogResponseTime responseTime = new UML2NTAUPPAALDialogResponseTime(shell(), "", true);
		Ui.analyse(responseTime, true, uppaal(""));
		assertNull(responseTime.getResultFile());
		printed("The model file should be a .uml file!");
	}
}
