package fmpa.tests;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/** Drives windows as a user does: finds widgets, types, clicks, and waits on the event loop. */
class Ui {

	/**
	 * Depth-first with the root first, so the list follows the widget tree; tests pick Text fields
	 * by index, so a field added earlier shifts them.
	 */
	static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** a disabled button takes no click, as for a user */
	static void click(Control root, String label) {
		for (Button button : find(root, Button.class)) {
			// Mnemonic ampersands are removed, so "&Finish" matches "Finish".
			if (button.getText().replace("&", "").equals(label)) {
				// Radio and check state changes even on a disabled button; only the listener call
				// below depends on isEnabled.
				if ((button.getStyle() & SWT.RADIO) != 0) {
					button.setSelection(true);
				}
				if ((button.getStyle() & SWT.CHECK) != 0) {
					button.setSelection(!button.getSelection());
				}
				if (button.isEnabled()) {
					button.notifyListeners(SWT.Selection, new Event());
				}
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/**
	 * Must run on the display thread, where Display.getCurrent is not null. Gives up silently
	 * after 10 s; callers assert afterwards.
	 */
	static void waitFor(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// The empty timer wakes sleep within 20 ms, so the condition is polled even when
				// no events arrive.
				display.timerExec(20, () -> {});
				display.sleep();
			}
		}
	}

	static String cache() {
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().toString() + "/cache/";
	}

	/**
	 * the hand-made formal model, from the tests' data, with texts replaced, as the ATL step would
	 * leave it in the cache
	 */
	static void model(String data, String modelName, String... fromTo) throws Exception {
		new File(cache()).mkdirs();
		Path xmi = Paths.get(cache() + modelName + ".xmi");
		Files.copy(Ui.class.getResourceAsStream("/data/" + data), xmi, StandardCopyOption.REPLACE_EXISTING);
		String text = new String(Files.readAllBytes(xmi));
		// fromTo holds from, to pairs; each from must be present, so a changed data file fails
		// here.
		for (int i = 0; i < fromTo.length; i += 2) {
			assertTrue(fromTo[i], text.contains(fromTo[i]));
			text = text.replace(fromTo[i], fromTo[i + 1]);
		}
		Files.write(xmi, text.getBytes());
	}

	/**
	 * Runs an analysis dialog opened as the .uml popup opens it: picks Local or Server Analysis,
	 * types the tool folder or server line, presses Apply, then OK, or closes the dialog when OK
	 * stays disabled.
	 */
	static void analyse(Window dialog, boolean local, String address) {
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Text> texts = find(dialog.getShell(), Text.class);
		click(dialog.getShell(), local ? "Local Analysis:" : "Server Analysis:");
		texts.get(local ? 1 : 2).setText(address);
		click(dialog.getShell(), "Apply");
		click(dialog.getShell(), "OK");
		dialog.close();
	}

	static String read(File file) throws Exception {
		return file != null && file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
	}
}
