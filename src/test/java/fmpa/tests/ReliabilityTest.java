/*
 * Runs the reliability dialog on small MDP models with the PRISM replacement in Local mode and
 * checks the result text. A model without a choice gives one figure, a model with a choice gives
 * an interval, and there is no result at all when PRISM is missing or rejects the model.
 */
package fmpa.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import fmpa.dialog.UML2MDPPrismDialog;

/** Reliability analysis through its dialog, as the .uml popup runs it, with the PRISM replacement. */
public class ReliabilityTest {

	static final String PRISM = System.getProperty("user.dir") + "/stubs/prism";

	/**
	 * ServerAnalysisTest reuses this helper with local set to false and an address made of host,
	 * tool folder and two login fields joined by semicolons.
	 */
	static String analyse(String data, String modelName, boolean local, String address, String... fromTo)
			throws Exception {
		Ui.model(data, modelName, fromTo);
		UML2MDPPrismDialog dialog = new UML2MDPPrismDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell(), "file:" + ResourcesPlugin.getWorkspace().getRoot().getLocation() + "/demo/music/"
				+ modelName + ".uml", true);
		Ui.analyse(dialog, local, address);
		return Ui.read(dialog.getResultFile());
	}

	@Test
	public void modelWithoutChoiceGivesOneFigure() throws Exception {
		assertEquals("System Reliability :0.81", analyse("mdp-sequence.xmi", "sequence", true, PRISM));
	}

	@Test
	public void choiceGivesTheInterval() throws Exception {
		assertEquals("System Reliability : [0.5,0.81]", analyse("mdp-choice.xmi", "choice", true, PRISM));
	}

	@Test
	public void noResultFromPrismGivesNoResultNotEvenTheLastOne() throws Exception {
		// This first run leaves a result under the model name noresult, so the nulls below show
		// that a failed run does not hand back that earlier result.
		assertEquals("System Reliability :0.81", analyse("mdp-sequence.xmi", "noresult", true, PRISM));
		// no PRISM in the folder
		assertNull(analyse("mdp-sequence.xmi", "noresult", true, System.getProperty("user.dir")));
		// PRISM rejects the model, where S2 is not declared
		assertNull(analyse("mdp-sequence.xmi", "noresult", true, PRISM, "<lvariabledel name=\"S2\" initvalue=\"0\"/>", ""));
	}
}
