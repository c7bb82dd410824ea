package fmpa.wizard;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the diagram folder name and the analysis file name; FMPAWizard uses both when
 * finishing.
 */
public class SecondWizardPage extends WizardPage {

	private Text text;
	private Text text_1;

	/**
	 * Create the wizard.
	 */
	public SecondWizardPage() {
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

		Label lblNewLabel = new Label(grpCreateUmlDiagram, SWT.NONE);
		lblNewLabel.setBounds(10, 31, 103, 23);
		lblNewLabel.setText("Diagram Name :");

		text = new Text(grpCreateUmlDiagram, SWT.BORDER);
		text.setBounds(119, 31, 337, 23);
		// These defaults mean finishing without edits creates a "music" folder and a "result.txt"
		// file.
		text.setText("music");

		Group grpAnalysis = new Group(container, SWT.NONE);
		grpAnalysis.setText("Analysis File");
		grpAnalysis.setBounds(10, 100, 528, 66);

		Label lblNewLabel_1 = new Label(grpAnalysis, SWT.NONE);
		lblNewLabel_1.setAlignment(SWT.CENTER);
		lblNewLabel_1.setBounds(10, 26, 105, 23);
		lblNewLabel_1.setText("File Name :");

		text_1 = new Text(grpAnalysis, SWT.BORDER);
		text_1.setBounds(121, 26, 336, 23);
		text_1.setText("result");

	}

	/**
	 * The text is used unchecked as a folder name; an empty or invalid name will fail when the
	 * folder is created.
	 */
	public String getDiagramName() {
		return text.getText();
	}
	public String getAnalysisName() {
		return text_1.getText();
	}
}
