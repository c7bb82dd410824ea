/*
 * Collects a UML model path and analysis settings, then runs a throughput analysis and reports its
 * bounds. createDialogArea prepares a workspace cache folder, reads the last-used paths from three
 * one-line text files and pre-fills the fields. The Apply button saves those fields back, derives
 * a model name and runs a semantic transform, a syntax conversion and a local or server analysis
 * in a progress dialog, storing the two bounds in region. OK is enabled only after Apply has run,
 * and okPressed then records the result file path that callers read through getResultFile and
 * getModelName.
 */
package fmpa.dialog;

import fmpa.console.PrintToConsole;
import fmpa.transformation.analysis.NTAUPPAALAnalysisThroughput;
import fmpa.transformation.semantic.UML2NTAThroughput;
import fmpa.transformation.syntax.ntauppaalthroughput.NTAUPPAALSyntaxThroughput;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog's state is shared between the widget listeners, the background analysis runnable and
 * the getters read after the dialog closes.
 */
public class UML2NTAUPPAALDialogThroughput extends Dialog {
	
	/**
	 * Button id passed to createButton for Apply; its clicks are handled by the listener added in
	 * initializeBounds.
	 */
	public static final int APPLY_ID = 2;

	private Text textModelFile;
	private Text textLocalAnalysis;
	private Text textServerAnalysis;

	private boolean local;
	private File resultFile;
	private String modelName;
	private IWorkspaceRoot root;
	private String q2;

	/**
	 * Lower and upper throughput results from the last analysis, replaced as a whole by the array
	 * the analysis returns; both stay 0 until then.
	 */
	private int region[] = new int[2];
	public int get_region0(){return region[0];}
	public int get_region1(){return region[1];}

	/**
	 * Set from the syntax step and passed on to the analysis.
	 */
	private int actor_num;

	private String filePath;
	/**
	 * When true, the model path comes from the caller and the field and Select File button are
	 * locked.
	 */
	private boolean popFilePath;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public UML2NTAUPPAALDialogThroughput(Shell parentShell) {
		super(parentShell);

		popFilePath=false;
		filePath="";
	}

	/**
	 * The flag argument is not read; this constructor always sets popFilePath to true.
	 */
	public UML2NTAUPPAALDialogThroughput(Shell parentShell,String filePath,boolean popFilePath) {
		super(parentShell);
		
		this.popFilePath=true;
		this.filePath=filePath;
	}

	private File lThroughputAddress;
	private File sThroughputAddress;
	private File modelAddress;
	
	@Override
	protected Control createDialogArea(Composite parent) {

		// The cache folder and its three memo files are created before reading so that the readers
		// below find existing, possibly empty, files.
		root = ResourcesPlugin.getWorkspace().getRoot();
		File cacheDir = new File(root.getLocation().toString() + "/cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		lThroughputAddress = new File(root.getLocation().toString() + "/cache/LThroughputAddress.txt");
		if (!lThroughputAddress.exists()) {
			try {
				lThroughputAddress.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		sThroughputAddress = new File(root.getLocation().toString() + "/cache/SThroughputAddress.txt");
		if (!sThroughputAddress.exists()) {
			try {
				sThroughputAddress.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		modelAddress = new File(root.getLocation().toString() + "/cache/ModelAddress.txt");
		if (!modelAddress.exists()) {
			try {
				modelAddress.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		// Only the first line of each memo file is used; an empty file leaves the matching field
		// blank.
		String tempLThroughputAddress = "";
		String tempSThroughputAddress = "";
		String tempModelAddress = "";
		try {
			BufferedReader reader = new BufferedReader(new FileReader(lThroughputAddress));
			String tempStr;
			if ((tempStr = reader.readLine()) != null) {
				tempLThroughputAddress = tempStr;
			}

			BufferedReader reader1 = new BufferedReader(new FileReader(sThroughputAddress));
			String tempStr1;
			if ((tempStr1 = reader1.readLine()) != null) {
				tempSThroughputAddress = tempStr1;
			}

			BufferedReader reader2 = new BufferedReader(new FileReader(modelAddress));
			String tempStr2;
			if ((tempStr2 = reader2.readLine()) != null) {
				tempModelAddress = tempStr2;
			}

			reader.close();
			reader1.close();
			reader2.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new FormLayout());

		Label lblModelFile = new Label(container, SWT.NONE);
		FormData fd_lblModelFile = new FormData();
		fd_lblModelFile.top = new FormAttachment(0, 35);
		fd_lblModelFile.left = new FormAttachment(0, 11);
		lblModelFile.setLayoutData(fd_lblModelFile);
		lblModelFile.setText("Model File :");

		textModelFile = new Text(container, SWT.BORDER);
		FormData fd_textModelFile = new FormData();
		fd_textModelFile.right = new FormAttachment(0, 332);
		fd_textModelFile.top = new FormAttachment(0, 32);
		fd_textModelFile.left = new FormAttachment(0, 100);
		textModelFile.setLayoutData(fd_textModelFile);
		
		// Without a path from the caller, the model field is filled from the last saved path.
		if(!popFilePath)
			filePath=tempModelAddress;
		textModelFile.setText(filePath);

		Button btnSelectFile = new Button(container, SWT.NONE);
		btnSelectFile.setText("Select File");
		
		if(popFilePath)
		{
			btnSelectFile.setEnabled(false);
			textModelFile.setEditable(false);
		}

		btnSelectFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
				fileDialog.setFilterPath(root.getLocation().toString());
				fileDialog.setFilterExtensions(new String[] { "*.uml" });
				String selectedFile = fileDialog.open();
				// the dialog was cancelled
				if (selectedFile == null) {
					return;
				}
				// The chosen path is stored with a "file:" prefix, and that full text is what
				// Apply passes to the transform.
				filePath = "file:" + selectedFile;
				textModelFile.setText(filePath);
			}
		});
		FormData fd_btnSelectFile = new FormData();
		fd_btnSelectFile.bottom = new FormAttachment(textModelFile, 0, SWT.BOTTOM);
		fd_btnSelectFile.left = new FormAttachment(textModelFile, 6);
		btnSelectFile.setLayoutData(fd_btnSelectFile);

		textLocalAnalysis = new Text(container, SWT.BORDER);
		textLocalAnalysis.setText(tempLThroughputAddress);
		FormData fd_textLocalAnalysis = new FormData();
		fd_textLocalAnalysis.left = new FormAttachment(0, 135);
		fd_textLocalAnalysis.right = new FormAttachment(100, -24);
		fd_textLocalAnalysis.top = new FormAttachment(textModelFile, 26);
		textLocalAnalysis.setLayoutData(fd_textLocalAnalysis);

		textServerAnalysis = new Text(container, SWT.BORDER);
		textServerAnalysis.setText(tempSThroughputAddress);
		FormData fd_textServerAnalysis = new FormData();
		fd_textServerAnalysis.left = new FormAttachment(0, 138);
		fd_textServerAnalysis.right = new FormAttachment(100, -24);
		fd_textServerAnalysis.top = new FormAttachment(textLocalAnalysis, 25);
		textServerAnalysis.setLayoutData(fd_textServerAnalysis);

		// Neither radio button starts selected, and local starts false, so Apply takes the server
		// branch unless Local Analysis is clicked.
		Button btnLocalAnalysis = new Button(container, SWT.RADIO);
		btnLocalAnalysis.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				textServerAnalysis.setEnabled(false);
				textLocalAnalysis.setEnabled(true);
				local = true;
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		FormData fd_btnLocalAnalysis = new FormData();
		fd_btnLocalAnalysis.bottom = new FormAttachment(textLocalAnalysis, 0, SWT.BOTTOM);
		fd_btnLocalAnalysis.left = new FormAttachment(lblModelFile, 0, SWT.LEFT);
		btnLocalAnalysis.setLayoutData(fd_btnLocalAnalysis);
		btnLocalAnalysis.setText("Local Analysis:");

		Button btnServerAnalysis = new Button(container, SWT.RADIO);
		btnServerAnalysis.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				textLocalAnalysis.setEnabled(false);
				textServerAnalysis.setEnabled(true);
				local = false;
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		FormData fd_btnServerAnalysis = new FormData();
		fd_btnServerAnalysis.bottom = new FormAttachment(textServerAnalysis, 0, SWT.BOTTOM);
		fd_btnServerAnalysis.left = new FormAttachment(lblModelFile, 0, SWT.LEFT);
		btnServerAnalysis.setLayoutData(fd_btnServerAnalysis);
		btnServerAnalysis.setText("Server Analysis:");

		return container;
	}

	/**
	 * Create contents of the button bar and run the analysis on Apply.
	 */
	@Override
	protected void initializeBounds() {
		// The buttons are made through super.createButton because this class's own createButton
		// returns null, which leaves the default button bar empty.
		final Button buttonApply = super.createButton((Composite) getButtonBar(), APPLY_ID, "Apply", true);
		final Button buttonOK = super.createButton((Composite) getButtonBar(), IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		// OK stays disabled until Apply has run, so okPressed has a modelName and root to build
		// the result path from.
		buttonOK.setEnabled(false);
		buttonApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				// FileWriter truncates each memo file and writes the field text without a newline,
				// so the next dialog reads it back as one line; this happens before any
				// validation.
				try {
					FileWriter fwL = new FileWriter(lThroughputAddress);
					FileWriter fwS = new FileWriter(sThroughputAddress);
					FileWriter fwM = new FileWriter(modelAddress);
					fwL.write(textLocalAnalysis.getText());
					fwS.write(textServerAnalysis.getText());
					fwM.write(textModelFile.getText());
					fwL.close();
					fwS.close();
					fwM.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// Returning here leaves Apply enabled and OK disabled so the path can be
				// corrected.
				if (!textModelFile.getText().endsWith(".uml")) {
					PrintToConsole.print("The model file should be a .uml file!");
					return;
				}
				// Math.max picks whichever separator comes last; with neither present it gives -1,
				// so "Foo.uml" starts at index 0 and yields "Foo".
				int tempPosition = Math.max(textModelFile.getText().lastIndexOf("/"), textModelFile.getText().lastIndexOf("\\"));
				// Takes the text between the last "/" (or "\") and the final ".uml", so
				// ".../cache/Foo.uml" gives "Foo".
				modelName = textModelFile.getText().substring(tempPosition + 1, textModelFile.getText().length() - 4);

				root = ResourcesPlugin.getWorkspace().getRoot();
				File cacheDir = new File(root.getLocation().toString() + "/cache");
				if (!cacheDir.exists()) {
					cacheDir.mkdir();
				}

				// The syntax step is set up to read cache/<model>.xmi and write cache/<model>.xml,
				// so the transform has to run before it inside the runnable.
				final UML2NTAThroughput ntaSemanticTranThroughput = new UML2NTAThroughput(textModelFile.getText(), modelName);

				final NTAUPPAALSyntaxThroughput ntaUPPAALSyntaxThroughput = new NTAUPPAALSyntaxThroughput(
						root.getLocation().toString() + "/cache/" + modelName + ".xmi",
						root.getLocation().toString() + "/cache/" + modelName + ".xml"
				);

				if (local) {
					if (textLocalAnalysis.getText() != null && !textLocalAnalysis.getText().isEmpty()) {
						if (!new File(textLocalAnalysis.getText()).exists())
							PrintToConsole.print("The local path of the tool dose not exists!");
						else {
							final NTAUPPAALAnalysisThroughput ntaUPPAALAnalysisThroughput = new NTAUPPAALAnalysisThroughput(
									root.getLocation().toString() + "/cache/", modelName, textLocalAnalysis.getText());
							// run(true, false, ...) executes the work on a separate thread with no
							// cancel button and returns once it ends, so region can be checked
							// right after.
							ProgressMonitorDialog progress = new ProgressMonitorDialog(null);
							try {
								progress.run(true, false, new IRunnableWithProgress() {
									public void run(IProgressMonitor monitor)
											throws InvocationTargetException, InterruptedException {
										monitor.beginTask("UPPAAL Analysis", IProgressMonitor.UNKNOWN);
										monitor.setTaskName("UPPAAL Analysis");
										// The getters are read only after NTAXML2UPPAALXML, and
										// their values are handed to the analysis before
										// local_analysis is called.
										ntaSemanticTranThroughput.transform();
										ntaUPPAALSyntaxThroughput.NTAXML2UPPAALXML();
										actor_num = ntaUPPAALSyntaxThroughput.get_actor_num();

										
										int top_maxT = ntaUPPAALSyntaxThroughput.get_top_maxT();
										q2 = ntaUPPAALSyntaxThroughput.get_q2();
										ntaUPPAALAnalysisThroughput.set_maxT(top_maxT);
										ntaUPPAALAnalysisThroughput.set_q2(q2);
										ntaUPPAALAnalysisThroughput.set_time_unit(ntaUPPAALSyntaxThroughput.get_time_unit());
										ntaUPPAALAnalysisThroughput.set_actor_num(actor_num);
										
										try {
											// If the analysis throws, the message goes to the
											// console and region keeps its previous contents.
											region = ntaUPPAALAnalysisThroughput.local_analysis();

										} catch (Exception e) {
											PrintToConsole.print(e.getMessage());
										}

										monitor.done();
									}
								});
							} catch (Exception e) {
								PrintToConsole.print(e.getMessage());
								progress.close();
							}

							// A result of both zeros, including the initial array when no analysis
							// assigned it, is reported as an analysis error.
							if (region[0] == 0 && region[1] == 0) {
								PrintToConsole.print("local analysis error:minThrougtput=maxThrougtput=0 !");
								progress.close();
							}
						}
					} else {
						PrintToConsole.print("The local path of the tool should not be empty!");
					}

					// Apply is disabled after any attempt in this branch, even a failed one, so
					// the dialog runs at most one analysis and OK becomes the only way forward.
					buttonApply.setEnabled(false);
					buttonOK.setEnabled(true);
				} else {

					if (textServerAnalysis.getText() != null && !textServerAnalysis.getText().isEmpty()) {
						// The server field is split on ";" and the parts are passed in order, e.g.
						// "a;b" becomes {"a", "b"}; an entry with no ";" yields one element.
						final String[] tempStr = textServerAnalysis.getText().split(";");

						final NTAUPPAALAnalysisThroughput ntaUPPAALAnalysisThroughput = new NTAUPPAALAnalysisThroughput(
								root.getLocation().toString() + "/cache/", modelName, tempStr);
						ProgressMonitorDialog progress = new ProgressMonitorDialog(null);
						try {
							progress.run(true, false, new IRunnableWithProgress() {

								@Override
								public void run(IProgressMonitor monitor)
										throws InvocationTargetException, InterruptedException {
									monitor.beginTask("Server UPPAAL Analysis", IProgressMonitor.UNKNOWN);
									monitor.setTaskName("Server UPPAAL Analysis");
									ntaSemanticTranThroughput.transform();
									ntaUPPAALSyntaxThroughput.NTAXML2UPPAALXML();
									actor_num = ntaUPPAALSyntaxThroughput.get_actor_num();

									int top_maxT = ntaUPPAALSyntaxThroughput.get_top_maxT();
									q2 = ntaUPPAALSyntaxThroughput.get_q2();
									ntaUPPAALAnalysisThroughput.set_maxT(top_maxT);
									ntaUPPAALAnalysisThroughput.set_q2(q2);
									ntaUPPAALAnalysisThroughput.set_time_unit(ntaUPPAALSyntaxThroughput.get_time_unit());
									ntaUPPAALAnalysisThroughput.set_actor_num(actor_num);
									
									try {
										// Same sequence as the local branch, differing only in
										// calling server_analysis and in the console texts.
										region = ntaUPPAALAnalysisThroughput.server_analysis();

									} catch (Exception e) {
										PrintToConsole.print(e.getMessage());
									}
									monitor.done();

								}
							});
						} catch (Exception e) {
							PrintToConsole.print(e.getMessage());
							progress.close();
						}

						if (region[0] == 0 && region[1] == 0) {
							PrintToConsole.print("server analysis error:minThrougtput=maxThrougtput=0 !");
							progress.close();
						}

					} else {
						PrintToConsole.print("The server information should not be empty!");
					}
					// As in the local branch, OK is enabled even when the server field was empty
					// or the analysis reported zeros.
					buttonApply.setEnabled(false);
					buttonOK.setEnabled(true);
				}
			}
		});
		super.initializeBounds();
	}

	/**
	 * Suppresses the default buttons; the dialog adds its own in initializeBounds.
	 */
	@Override
	protected Button createButton(Composite parent, int buttonId, String buttonText, boolean defaultButton) {
		// Returning null stops Dialog from adding its default OK and Cancel buttons;
		// initializeBounds adds Apply and OK itself.
		return null;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	protected Point getInitialSize() {
		return new Point(450, 300);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText("Throughput Analysis");
	}

	protected void okPressed() {
		// The result path is built from the model name derived on Apply; super.close() then closes
		// the dialog without calling the base okPressed.
		resultFile = new File(root.getLocation().toString() + "/cache/" + modelName + "_ta.txt");
		super.close();
	}

	public File getResultFile() {
		return resultFile;
	}

	public String getModelName() {
		return modelName;
	}
}
