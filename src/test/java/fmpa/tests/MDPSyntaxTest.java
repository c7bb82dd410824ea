package fmpa.tests;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import fmpa.transformation.syntax.mdpprism.MDPPRISMSyntax;

/** The rules by which the MDP model becomes PRISM's language. */
public class MDPSyntaxTest {

	@Test
	public void declarationsGuardsAndUpdates() throws Exception {
		Ui.model("mdp-rules.xmi", "rules");
		new MDPPRISMSyntax(Ui.cache() + "rules.xmi", Ui.cache() + "rules.prism").parser();
		// The expected text pins exact whitespace, including the double spaces before "+" and ";".
		// Any spacing change in the generator fails this test.
		assertEquals("mdp\nmodule M\n"
				// the first S1 is kept; End and Error count to 1000; no initvalue gives 0
				+ "S1 : [0 .. 1] init 1;\nS2 : [0 .. 1] init 0;\n"
				+ "End : [0 .. 1000] init 0;\nError : [0 .. 1000] init 0;\n"
				// End and Error as targets get <1000; updates joined with +, the last with ;
				// and the one without prob gets 0
				+ "[ ] S1> 0 & S2<1 & Error<1000 -> 0.9 : (S1' = S1 -1) &(S2' = S2 +1)  + "
				+ "0 : (S1' = S1 -1) &(Error' = Error +1)  ;\n"
				+ "[ ] S2> 0 & End<1000 -> 1 : (S2' = S2 -1) &(End' = End +1)  ;\n"
				+ "endmodule\n", Ui.read(new File(Ui.cache() + "rules.prism")));
	}
}
