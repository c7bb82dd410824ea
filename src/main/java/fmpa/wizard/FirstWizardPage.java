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

/**
 * Project name and location page. Both fields are non-empty while the page is complete.
 */
public class FirstWizardPage extends WizardPage {
	private ISelection selection;
	private Text text;
	private Text text_1;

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

		setControl(container);

		Label lblFmpaProjectName = new Label(container, SWT.NONE);
		lblFmpaProjectName.setBounds(21, 10, 140, 20);
		lblFmpaProjectName.setText("FMPA Project name:");

		text = new Text(container, SWT.BORDER);
		text.setBounds(163, 7, 367, 23);

		text_1 = new Text(container, SWT.BORDER);
		text_1.setBounds(83, 80, 335, 23);

		Button btnCheckButton = new Button(container, SWT.CHECK);
		btnCheckButton.setBounds(21, 41, 485, 23);
		btnCheckButton.setText(" Use default location");
		text.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				Text temptext = (Text) e.getSource();
				String tempstr = temptext.getText();
				// The page is complete only while the location is filled as well.
				if (tempstr == null || tempstr.isEmpty()) {
					setErrorMessage("Input Project Name ");
					setPageComplete(false);
				} else {
					setErrorMessage(null);
					setPageComplete(!text_1.getText().isEmpty());
				}
			}

		});
		btnCheckButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The default location shown is the workspace root's folder. Unchecking the box
				// enables the field again.
				if (btnCheckButton.getSelection()) {
					text_1.setText(ResourcesPlugin.getWorkspace().getRoot()
							.getLocation().toOSString());
				}
				text_1.setEnabled(!btnCheckButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Label lblLocation = new Label(container, SWT.NONE);
		lblLocation.setBounds(21, 80, 61, 17);
		lblLocation.setText("Location:");
		text_1.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				Text temptext = (Text) e.getSource();
				String tempstr = temptext.getText();
				if (tempstr == null || tempstr.isEmpty()) {
					setErrorMessage("Input The Location");
					setPageComplete(false);
				} else {
					setErrorMessage(null);
					setPageComplete(!text.getText().isEmpty());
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
				dirDialog.setFilterPath(ResourcesPlugin.getWorkspace().getRoot()
						.getLocation().toOSString());
				dirDialog.setText("Location");
				dirDialog.setMessage("Select A Directory");
				String directoryPath = dirDialog.open();
				// open() returns null when the dialog is cancelled; the field is left unchanged
				// then.
				if (directoryPath != null) {
					text_1.setText(directoryPath);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	public String getProjectname() {
		return text.getText();
	}

	public String getLocation() {
		return text_1.getText();
	}

}
