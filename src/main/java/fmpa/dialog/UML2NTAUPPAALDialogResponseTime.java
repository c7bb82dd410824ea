/*
 * A JFace dialog that takes a UML model path and either a local tool path or server details, then
 * runs a response-time analysis on that model. createDialogArea fills the three text fields from
 * one-line files in the workspace's cache folder. The Apply listener saves the fields back to
 * those files, checks the model path and works out the model name. It then runs the semantic
 * transform, the syntax conversion and the local or server analysis under a progress dialog,
 * printing a verdict to the console. OK only becomes usable after Apply has run, and it fixes the
 * result file that callers read through getResultFile.
 */
package fmpa.dialog;

import fmpa.console.PrintToConsole;
import fmpa.transformation.analysis.NTAUPPAALAnalysisResponseTime;
import fmpa.transformation.semantic.UML2NTAResponseTime;
import fmpa.transformation.syntax.ntauppaalresponsetime.NTAUPPAALSyntaxResponseTime;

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

public class UML2NTAUPPAALDialogResponseTime extends Dialog {

	/**
	 * Button id passed to super.createButton for the Apply button; its behaviour comes from the
	 * listener added in initializeBounds.
	 */
	public static final int APPLY_ID = 2;
	private Text textModelFile;
	private Text textLocalAnalysis;
	private Text textServerAnalysis;
	
	/**
	 * Starts false and changes only when a radio button is selected, so Apply with neither radio
	 * chosen takes the server branch.
	 */
	private boolean local;
	private File resultFile;
	private String modelName;
	private IWorkspaceRoot root;
	private String q;
	private String result;
	private boolean satisfy_E;
	private boolean satisfy_deadlock;
	/**
	 * Model path shown in the model field; a path picked in the file chooser is stored with a
	 * "file:" prefix.
	 */
	private String filePath;
	/**
	 * When true, the model field and Select File button are locked and the cached model path is
	 * not loaded.
	 */
	private boolean popFilePath;
	/**
	 * Each of these three cache files holds one value on its first line; they are read in
	 * createDialogArea and overwritten on every Apply.
	 */
	private File lResponseTimeAddress;
	private File sResponseTimeAddress;
	private File modelAddress;
	/**
	 * With this constructor the model path is taken from the cache file when the dialog area is
	 * built.
	 */
	public UML2NTAUPPAALDialogResponseTime(Shell parentShell) {
		super(parentShell);
		popFilePath=false;
		this.filePath="";
	}
	/**
	 * With this constructor popFilePath is true, so the given path is shown read-only and replaces
	 * the cached model path.
	 */
	public UML2NTAUPPAALDialogResponseTime(Shell parentShell,String filePath,boolean popFilePath) {
		super(parentShell);
		this.popFilePath=true;
		this.filePath=filePath;
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		
		// mkdir creates only the last folder, which works because the workspace location already
		// exists; the three files are then created empty if missing, so the reads below have a
		// file to open.
		root = ResourcesPlugin.getWorkspace().getRoot(); 
		File cacheDir=new File(root.getLocation().toString()+"/cache");
		if (!cacheDir.exists()){
			cacheDir.mkdir();
		}
		lResponseTimeAddress = new File(root.getLocation().toString()+"/cache/LResponseTimeAddress.txt");
		if (!lResponseTimeAddress.exists()){
			try {
				lResponseTimeAddress.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		sResponseTimeAddress = new File(root.getLocation().toString()+"/cache/SResponseTimeAddress.txt");
		if (!sResponseTimeAddress.exists()){
			try {
				sResponseTimeAddress.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		modelAddress = new File(root.getLocation().toString()+"/cache/ModelAddress.txt");
		if (!modelAddress.exists()){
			try {
				modelAddress.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Each value stays empty when its cache file has no first line, as on the first use.
		String tempLResponseTimeAddress = "";
		String tempSResponseTimeAddress = "";
		String tempModelAddress = "";
		// Only the first line of each file is used; Apply writes each value without a line break,
		// so one saved value reads back whole.
		try {
			BufferedReader reader = new BufferedReader(new FileReader(lResponseTimeAddress));
			String tempStr;
			if((tempStr = reader.readLine()) != null){
				tempLResponseTimeAddress = tempStr;
			}
			BufferedReader reader1 = new BufferedReader(new FileReader(sResponseTimeAddress));
			String tempStr1;
			if((tempStr1 = reader1.readLine()) != null){
				tempSResponseTimeAddress = tempStr1;
			}
			BufferedReader reader2 = new BufferedReader(new FileReader(modelAddress));
			String tempStr2;
			if((tempStr2 = reader2.readLine()) != null){
				tempModelAddress = tempStr2;
			}
			reader.close();
			reader1.close();
			reader2.close();
		}catch(Exception e1){
			e1.printStackTrace();
		}
		
		
		
		Composite container = (Composite) super.createDialogArea(parent);
		
		FormLayout formLayout = new FormLayout();
		container.setLayout(formLayout);
		
	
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
		// A path given to the constructor wins over the cached one; otherwise the cached value,
		// possibly empty, is shown.
		if(!popFilePath){
			this.filePath=tempModelAddress;
		}
		textModelFile.setText(this.filePath);
		Button btnSelectFile = new Button(container, SWT.NONE);
		btnSelectFile.setText("Select File");
		// Locked so Apply always analyses the path the caller supplied.
		if(popFilePath){
			btnSelectFile.setEnabled(false);
			textModelFile.setEditable(false);
		}
		btnSelectFile.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
				fileDialog.setFilterPath(root.getLocation().toString());
				fileDialog.setFilterExtensions(new String[] { "*.uml" });
				String selected = fileDialog.open();
				// keep the current path when the dialog is cancelled
				if (selected != null) {
					// Apply only inspects the end of this text, so the "file:" prefix does not
					// affect the ".uml" check or the name extraction.
					filePath = "file:"+selected;
					textModelFile.setText(filePath);
				}
			}
			
		});
		FormData fd_btnSelectFile = new FormData();
		fd_btnSelectFile.bottom = new FormAttachment(textModelFile, 0, SWT.BOTTOM);
		fd_btnSelectFile.left = new FormAttachment(textModelFile, 6);
		btnSelectFile.setLayoutData(fd_btnSelectFile);
		
		
		
		textLocalAnalysis = new Text(container, SWT.BORDER);
		textLocalAnalysis.setText(tempLResponseTimeAddress);
		FormData fd_textLocalAnalysis = new FormData();
		fd_textLocalAnalysis.left = new FormAttachment(0, 135);
		fd_textLocalAnalysis.right = new FormAttachment(100, -24);
		fd_textLocalAnalysis.top = new FormAttachment(textModelFile, 26);
		textLocalAnalysis.setLayoutData(fd_textLocalAnalysis);
		
		textServerAnalysis = new Text(container, SWT.BORDER);
		textServerAnalysis.setText(tempSResponseTimeAddress);
		FormData fd_textServerAnalysis = new FormData();
		fd_textServerAnalysis.left = new FormAttachment(0, 138);
		fd_textServerAnalysis.right = new FormAttachment(100, -24);
		fd_textServerAnalysis.top = new FormAttachment(textLocalAnalysis, 25);
		textServerAnalysis.setLayoutData(fd_textServerAnalysis);
		
		// Neither radio button is selected at first, so both text fields stay enabled until the
		// user picks one; each listener disables the other field.
		final Button btnLocalAnalysis = new Button(container, SWT.RADIO);
		btnLocalAnalysis.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				textServerAnalysis.setEnabled(false);
				textLocalAnalysis.setEnabled(true);
				local = true;
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		FormData fd_btnLocalAnalysis = new FormData();
		fd_btnLocalAnalysis.bottom = new FormAttachment(textLocalAnalysis, 0, SWT.BOTTOM);
		fd_btnLocalAnalysis.left = new FormAttachment(lblModelFile, 0, SWT.LEFT);
		btnLocalAnalysis.setLayoutData(fd_btnLocalAnalysis);
		btnLocalAnalysis.setText("Local Analysis:");

		final Button btnServerAnalysis = new Button(container, SWT.RADIO);
		btnServerAnalysis.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				textLocalAnalysis.setEnabled(false);
				textServerAnalysis.setEnabled(true);
				local = false;
			}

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

	@Override
	protected void initializeBounds() {
		// Created here with super.createButton, because this class's own createButton returns null
		// and so the dialog's usual buttons never appear.
		final Button buttonApply = super.createButton((Composite) getButtonBar(), APPLY_ID, "Apply", true);
		final Button buttonOK = super.createButton((Composite) getButtonBar(), IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// OK stays disabled until an Apply run has finished, which makes sure modelName is set
		// before okPressed uses it.
		buttonOK.setEnabled(false);
		
		buttonApply.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				try{
					// The fields are saved before any check, so even a path that fails the checks
					// below is shown again next time.
					FileWriter fwL = new FileWriter(lResponseTimeAddress);
					FileWriter fwS = new FileWriter(sResponseTimeAddress);
					FileWriter fwM = new FileWriter(modelAddress);
					fwL.write(textLocalAnalysis.getText());
					fwS.write(textServerAnalysis.getText());
					fwM.write(textModelFile.getText());
					fwL.close();
					fwS.close();
					fwM.close();
				}catch (Exception e1){
					e1.printStackTrace();
				}
				
				
				if (!textModelFile.getText().endsWith(".uml")) {
					PrintToConsole.print("The model file should be a .uml file!");
					return;
				}
				// Checks both separators so Windows and Unix paths work; with no separator the
				// position is -1 and "shop.uml" gives "shop".
				int tempPosition = Math.max(textModelFile.getText().lastIndexOf("/"), textModelFile.getText().lastIndexOf("\\"));
				// Takes the text between the last "/" (or "\") and the final ".uml" as the model
				// name. For example, "file:/ws/shop.uml" gives "shop".
				modelName = textModelFile.getText().substring(tempPosition + 1, textModelFile.getText().length() - 4);
				root = ResourcesPlugin.getWorkspace().getRoot();
				File cacheDir=new File(root.getLocation().toString()+"/cache");
				if (!cacheDir.exists()){
					cacheDir.mkdir();
				}
				
				
				final UML2NTAResponseTime ntaSemanticTranResponseTime;
				final NTAUPPAALSyntaxResponseTime ntaUPPAALSyntaxResponseTime;
				ntaSemanticTranResponseTime = new UML2NTAResponseTime(textModelFile.getText(), modelName);
				// Both paths sit in the cache folder and are named after the model; the conversion
				// reads the .xmi path and is given the .xml path as its second argument.
				ntaUPPAALSyntaxResponseTime = new NTAUPPAALSyntaxResponseTime(root.getLocation().toString()+"/cache/"+modelName+".xmi", root.getLocation().toString()+"/cache/"+modelName+".xml");
				// The two branches differ only in how the analysis object is built, which analysis
				// methods they call and the task label.
				if (local) {
					if (textLocalAnalysis.getText() != null && !textLocalAnalysis.getText().isEmpty()) {
						File tempFile = new File(textLocalAnalysis.getText());
						if(!tempFile.exists())
						{
							PrintToConsole.print("The local path of the tool dose not exists!");
						}
						else{
							final NTAUPPAALAnalysisResponseTime ntaUPPAALAnalysisResponseTime = new NTAUPPAALAnalysisResponseTime(root.getLocation().toString()+"/cache/", modelName,textLocalAnalysis.getText());
							// run(true, false, ...) runs the work on a separate thread and offers
							// no cancel. The runnable reports back only through the satisfy_E,
							// satisfy_deadlock and result fields and the console.
							final ProgressMonitorDialog progress = new ProgressMonitorDialog(null);
							try {
								progress.run(true, false, new IRunnableWithProgress() {
									public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
										monitor.beginTask("UPPAAL Analysis", IProgressMonitor.UNKNOWN);
										monitor.setTaskName("UPPAAL Analysis");
										// Order matters: the transform runs first, then the syntax
										// conversion, and only then is get_q passed to the
										// analysis through set_q. An exception from the first two
										// steps skips the inner catch and is printed by the outer
										// one.
										ntaSemanticTranResponseTime.transform();
										ntaUPPAALSyntaxResponseTime.NTAXML2UPPAALXML();
										ntaUPPAALAnalysisResponseTime.set_q(ntaUPPAALSyntaxResponseTime.get_q());
										try {
											satisfy_E = ntaUPPAALAnalysisResponseTime.local_analysis_E();
											satisfy_deadlock = ntaUPPAALAnalysisResponseTime.local_deadlock();
											// The deadlock result is checked first, so when both
											// checks pass the "all scheduling strategies" verdict
											// is chosen; only when it fails does satisfy_E pick
											// between the two weaker verdicts.
											if(satisfy_deadlock){
											result="Every user's request can be finished before the deadline for all scheduling strategy of the system!";
											PrintToConsole.print(result);
											}else if(satisfy_E){
												result="There eixts a scheduling strategy that makes every user's request can be finished before the deadline,"
														+ "but not for all scheduling strategy!";
												PrintToConsole.print(result);
											}else{
												result="Some user's requests can not be finished before the deadline for any scheduling strategy of the system!";
												PrintToConsole.print(result);
											}
											// Whichever verdict was chosen is handed to
											// saveResult; if either analysis call throws, nothing
											// is saved and only the message is printed.
											ntaUPPAALAnalysisResponseTime.saveResult(result);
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
						}
					} else {
						PrintToConsole.print("The local path of the tool should not be empty!");
					}
					// Apply is disabled after any attempt, including an empty or missing tool
					// path, so a failed check still ends with only OK usable.
					buttonApply.setEnabled(false);
					buttonOK.setEnabled(true);
				} else {
					if (textServerAnalysis.getText() != null && !textServerAnalysis.getText().isEmpty()) {
						// Server details are split on ";" into separate entries; for example "a;b"
						// becomes two elements and a text with no ";" gives one.
						final String[] tempStr = textServerAnalysis.getText().split(";");
								
						final NTAUPPAALAnalysisResponseTime ntaUPPAALAnalysisResponseTime = new NTAUPPAALAnalysisResponseTime(root.getLocation().toString()+"/cache/", modelName,tempStr);
						final ProgressMonitorDialog progress = new ProgressMonitorDialog(null);
						try {
							progress.run(true, false, new IRunnableWithProgress() {
								public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
									monitor.beginTask("Server UPPAAL Analysis", IProgressMonitor.UNKNOWN);
									monitor.setTaskName("Server UPPAAL Analysis");
									ntaSemanticTranResponseTime.transform();
									ntaUPPAALSyntaxResponseTime.NTAXML2UPPAALXML();
									ntaUPPAALAnalysisResponseTime.set_q(ntaUPPAALSyntaxResponseTime.get_q());
									try {
										// Same verdict logic as the local branch, using the server
										// analysis calls instead.
										satisfy_E = ntaUPPAALAnalysisResponseTime.server_analysis_E();
										satisfy_deadlock = ntaUPPAALAnalysisResponseTime.server_deadlock();
										
										if(satisfy_deadlock){
											result="Every user's request can be finished before the deadline for all scheduling strategy of the system!";
											PrintToConsole.print(result);
											}else if(satisfy_E){
												result="There eixts a scheduling strategy that makes every user's request can be finished before the deadline,"
														+ "but not for all scheduling strategy!";
												PrintToConsole.print(result);
											}else{
												result="Some user's requests can not be finished before the deadline for any scheduling strategy of the system!";
												PrintToConsole.print(result);
											}
										
										ntaUPPAALAnalysisResponseTime.saveResult(result);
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
					} else {
						PrintToConsole.print("The server information should not be empty!");
					}
					// As in the local branch, the dialog can no longer re-run and can only be
					// closed with OK.
					buttonApply.setEnabled(false);
					buttonOK.setEnabled(true);
				}
			}
		});
		// Called after adding the buttons so the button bar is sized with them included.
		super.initializeBounds();
	}

	@Override
	protected Button createButton(Composite parent, int buttonId, String buttonText, boolean defaultButton) {
		// Returning null stops the dialog's usual button creation from adding OK and Cancel here;
		// initializeBounds adds Apply and OK itself through super.createButton.
		return null;
	}

	protected Point getInitialSize() {
		// Fixed starting size, in pixels, for the dialog window.
		return new Point(450, 300);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("ResponeTime Analysis");
	}

	protected void okPressed() {
		// Builds "<workspace>/cache/<modelName>_ta.txt"; for the model "shop" this is
		// ".../cache/shop_ta.txt". The file is only named here, not checked or created.
		this.resultFile = new File(root.getLocation().toString() + "/cache/" + modelName + "_ta.txt");
		super.close();
	}


	/**
	 * Null until OK has been pressed.
	 */
	public File getResultFile() {
		return resultFile;
	}

	/**
	 * Null until an Apply run has passed the ".uml" check.
	 */
	public String getModelName() {
		return modelName;
	}
}
