/*
 * Builds a wizard page where the user enters a project name and a location. The location can be
 * typed, chosen by browsing for a directory, or filled in by ticking a box that uses the workspace
 * root. Both text fields share one rule: the page is complete only while neither is empty, so each
 * field's listener checks its own text and then the other field's. getProjectname and getLocation
 * read the fields directly and return their raw text.
 */
package fmpa.wizard;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FirstWizardPage extends WizardPage {
	private ISelection selection;
	private Text textProjectName;
	private Text textLocation;

	/**
	 * @wbp.parser.constructor
	 */
	public FirstWizardPage(ISelection selection) {
		super("WizardPage");
		setTitle("New FMPA Project");
		setDescription("select project name");
		setPageComplete(false);
		this.selection = selection;
	}

	/**
	 * Create contents of the wizard.
	 * 
	 * @param parent
	 */
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		// Controls are placed with fixed pixel bounds and no layout manager, so moving one means
		// adjusting its numbers by hand.
		setControl(container);

		Label lblFmpaProjectName = new Label(container, SWT.NONE);
		lblFmpaProjectName.setBounds(21, 10, 140, 20);
		lblFmpaProjectName.setText("FMPA Project name:");

		textProjectName = new Text(container, SWT.BORDER);
		textProjectName.setBounds(163, 7, 367, 23);

		textLocation = new Text(container, SWT.BORDER);
		textLocation.setBounds(83, 80, 335, 23);

		Button btnCheckButton = new Button(container, SWT.CHECK);
		btnCheckButton.setBounds(21, 41, 485, 23);
		btnCheckButton.setText(" Use default location");
		textProjectName.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				Text temptext = (Text) e.getSource();
				String tempstr = temptext.getText();
				// The page is complete only while the location is filled as well.
				if (tempstr == null || tempstr.isEmpty()) {
					// An empty name shows an error and marks the page incomplete, whatever the
					// location holds.
					setErrorMessage("Input Project Name ");
					setPageComplete(false);
				} else {
					setErrorMessage(null);
					setPageComplete(!textLocation.getText().isEmpty());
				}
			}

		});
		btnCheckButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The default location shown is the workspace root's folder. Unchecking the box
				// enables the field again.
				if (btnCheckButton.getSelection()) {
					// Setting the text fires the location field's modify listener, which
					// recomputes whether the page is complete.
					textLocation.setText(ResourcesPlugin.getWorkspace().getRoot()
							.getLocation().toOSString());
				}
				textLocation.setEnabled(!btnCheckButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Label lblLocation = new Label(container, SWT.NONE);
		lblLocation.setBounds(21, 80, 61, 17);
		lblLocation.setText("Location:");
		textLocation.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				Text temptext = (Text) e.getSource();
				String tempstr = temptext.getText();
				// Mirrors the name listener: an empty location always blocks completion, and
				// otherwise completion depends on the name.
				if (tempstr == null || tempstr.isEmpty()) {
					setErrorMessage("Input The Location");
					setPageComplete(false);
				} else {
					setErrorMessage(null);
					setPageComplete(!textProjectName.getText().isEmpty());
				}
			}

		});
		Button btnNewButton = new Button(container, SWT.NONE);
		btnNewButton.setBounds(426, 76, 80, 27);
		btnNewButton.setText("Browse...");
		btnNewButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dirDialog = new DirectoryDialog(getShell());
				// The dialog opens at the workspace root's folder, and Cancel returns null, which
				// leaves the field unchanged.
				dirDialog.setFilterPath(ResourcesPlugin.getWorkspace().getRoot()
						.getLocation().toOSString());
				dirDialog.setText("Location");
				dirDialog.setMessage("Select A Directory");
				String directoryPath = dirDialog.open();
				if (directoryPath != null) {
					// This also fires the location listener, so choosing a directory can complete
					// the page.
					textLocation.setText(directoryPath);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	/**
	 * Reads the widget directly, so call it only after createControl has built the page.
	 */
	public String getProjectname() {
		return textProjectName.getText();
	}

	public String getLocation() {
		return textLocation.getText();
	}

}
