/*
 * Each test passes local set to false and an address made of host, remote tool folder and two
 * login fields joined by semicolons, reusing the helpers of ReliabilityTest and TimedAnalysisTest.
 * Results are compared with the Local-mode texts or with a local run of the same model.
 */
package fmpa.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The three analyses in Server mode over SSH, against the analysis server that
 * stubs/analysis-server/setup.sh starts on this machine: the same results as in Local mode.
 */
public class ServerAnalysisTest {

	static final String SERVER = "127.0.0.1";

	@Test
	public void reliabilityOnTheServer() throws Exception {
		assertEquals("System Reliability : [0.5,0.81]",
				ReliabilityTest.analyse("mdp-choice.xmi", "choiceS", false, SERVER + ";/home/fmpa/prism;fmpa;fmpa"));
	}

	@Test
	public void responseTimeOnTheServer() throws Exception {
		assertEquals(TimedAnalysisTest.EVERY,
				TimedAnalysisTest.responseTime("rtS", false, SERVER + ";/home/fmpa/uppaal;fmpa;fmpa"));
	}

	@Test
	public void throughputOnTheServerAsLocally() throws Exception {
		// The local run, with an empty verdicts file, fixes the expected text, which the server
		// run must then equal.
		String local = TimedAnalysisTest.throughput("thrL", true, TimedAnalysisTest.uppaal(""));
		assertEquals("The throughput of the system is within [1.0,1.0].", local);
		assertEquals(local, TimedAnalysisTest.throughput("thrS", false, SERVER + ";/home/fmpa/uppaal;fmpa;fmpa"));
	}

	@Test
	public void wrongPasswordGivesNoResultNotEvenTheLastOne() throws Exception {
		// A successful local run first leaves a result under this model name, so the null below
		// shows that the failed login does not return it.
		assertEquals("System Reliability :0.81",
				ReliabilityTest.analyse("mdp-sequence.xmi", "wrongPassword", true, ReliabilityTest.PRISM));
		assertNull(ReliabilityTest.analyse("mdp-sequence.xmi", "wrongPassword", false,
				SERVER + ";/home/fmpa/prism;fmpa;wrong"));
		TimedAnalysisTest.printed("login error! " + SERVER);
	}
}
