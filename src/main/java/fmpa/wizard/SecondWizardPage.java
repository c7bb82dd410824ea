/*
 * Builds a wizard page with two prefilled text fields. The diagram name becomes a folder name in
 * the new project, and the analysis name becomes the base of a .txt file in its Result folder.
 */
package fmpa.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SecondWizardPage extends WizardPage {

	private Text textDiagramName;
	private Text textAnalysisName;

	/**
	 * Create the wizard.
	 */
	public SecondWizardPage() {
		// Nothing here calls setPageComplete(false), so the page counts as complete from the start
		// and never blocks Finish.
		super("FMPA Project");
		setTitle("Create A FMPA Project");
		setDescription("Select Name");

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

		Group grpCreateUmlDiagram = new Group(container, SWT.NONE);
		grpCreateUmlDiagram.setText("Create UML Diagram");
		grpCreateUmlDiagram.setBounds(10, 10, 528, 66);

		Label lblDiagramName = new Label(grpCreateUmlDiagram, SWT.NONE);
		lblDiagramName.setBounds(10, 31, 103, 23);
		lblDiagramName.setText("Diagram Name :");

		textDiagramName = new Text(grpCreateUmlDiagram, SWT.BORDER);
		textDiagramName.setBounds(119, 31, 337, 23);
		// The defaults keep both names non-empty unless the user clears them, and no check runs on
		// edits.
		textDiagramName.setText("music");

		Group grpAnalysis = new Group(container, SWT.NONE);
		grpAnalysis.setText("Analysis File");
		grpAnalysis.setBounds(10, 100, 528, 66);

		Label lblFileName = new Label(grpAnalysis, SWT.NONE);
		lblFileName.setAlignment(SWT.CENTER);
		lblFileName.setBounds(10, 26, 105, 23);
		lblFileName.setText("File Name :");

		textAnalysisName = new Text(grpAnalysis, SWT.BORDER);
		textAnalysisName.setBounds(121, 26, 336, 23);
		textAnalysisName.setText("result");

	}

	/**
	 * Both getters read the widgets, so createControl must have run first.
	 */
	public String getDiagramName() {
		return textDiagramName.getText();
	}
	public String getAnalysisName() {
		return textAnalysisName.getText();
	}
}
