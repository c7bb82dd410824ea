package fmpa.console;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;

/**
 * Console factory of the Console view's Open Console list; every analysis prints to the one
 * "FMPA Console" it hands out.
 */
public class FMPAConsoleFactory implements IConsoleFactory {

	private static MessageConsole console;

	public void openConsole() {
		ConsolePlugin.getDefault().getConsoleManager().showConsoleView(getConsole());
	}

	/**
	 * Synchronized so that concurrent first calls create and register one console only; later
	 * calls return that same console.
	 */
	public static synchronized MessageConsole getConsole() {
		if (console == null) {
			console = new MessageConsole("FMPA Console", null);
			IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
			manager.addConsoles(new IConsole[] { console });
		}
		return console;
	}
}
