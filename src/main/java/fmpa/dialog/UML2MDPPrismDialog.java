/*
 * A JFace dialog takes a .uml model path and either one local analysis address or
 * semicolon-separated server addresses, and keeps the last entries in three text files under the
 * workspace cache folder. createDialogArea builds the form and fills it from those files.
 * initializeBounds adds Apply and OK and wires Apply: it saves the fields, derives modelName, then
 * runs transformation, PRISM syntax generation and analysis under a progress dialog. OK is enabled
 * only after such a run succeeds; okPressed then builds resultFile from modelName, and callers
 * read it and modelName through the getters after the dialog closes.
 */
package fmpa.dialog;

import fmpa.console.PrintToConsole;
import fmpa.transformation.analysis.MDPPRISMAnalysis;
import fmpa.transformation.semantic.UML2MDP;
import fmpa.transformation.syntax.mdpprism.MDPPRISMSyntax;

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
 * @description 参数输入框
 */
public class UML2MDPPrismDialog extends Dialog {

	/**
	 * Holds the model path; a file picked with Select File gets a "file:" prefix, and Apply
	 * accepts only text ending in ".uml".
	 */
	private Text textModelFile;
	private Text textLocalAnalysis;
	private Text textServerAnalysis;
	/**
	 * Neither radio button is selected when the dialog opens, so Apply takes the server branch
	 * unless the user has clicked Local Analysis.
	 */
	private Boolean local = false;

	// 定义结果文件的输出地址
	private File resultFile;
	// 定义模型名称
	private String modelName;
	// 构建工作区对象
	private IWorkspaceRoot root;
	// 定义文件路径
	private String filePath;
	// 保存本地分析地址、服务器分析地址和模型地址的缓存文件
	private File lReliabilityAddress;
	/**
	 * Apply writes each field's whole text here with no newline, and createDialogArea reads back
	 * only the first line.
	 */
	private File sReliabilityAddress;
	private File modelAddress;

	// 激活弹框变量
	private boolean popFilePath = false;

	// 应用按钮ID
	public static final int APPLY_ID = 2;


	/**
	 * Without a preset path, the model field is filled from ModelAddress.txt and stays editable.
	 */
	public UML2MDPPrismDialog(Shell parentShell) {
		super(parentShell);
		// 无文件路径时的弹框
		popFilePath = false;
		filePath = "";
	}

	/**
	 * With this constructor the given path is shown, the model field is read-only and Select File
	 * is disabled.
	 */
	public UML2MDPPrismDialog(Shell parentShell, String path, boolean popFilePath) {
		super(parentShell);
		// 有文件路径时的弹框
		this.popFilePath = true;
		this.filePath = path;
	}

	/** 弹框创建位置
	 *
	 * @param parent：弹框控件
	 * @return 控件容器Control
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// 构建工作区对象
		root = ResourcesPlugin.getWorkspace().getRoot();

		// 判断cache文件夹是否存在，不存在就创建
		File cacheDir = new File(root.getLocation().toString() + "/cache");
		// mkdir creates only the last level, which is enough because the workspace root location
		// already exists.
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}

		// 在cache下创建本地分析地址文件
		lReliabilityAddress = new File(root.getLocation().toString() + "/cache/LReliabilityAddress.txt");
		// 文件不存在就创建
		if (!lReliabilityAddress.exists()) {
			// Creating an empty file here keeps the FileReader below from failing on first use; an
			// empty file makes readLine return null, so the field starts as "".
			try {
				lReliabilityAddress.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// 在cache下创建服务器分析地址文件
		sReliabilityAddress = new File(root.getLocation().toString() + "/cache/SReliabilityAddress.txt");
		// 文件不存在就创建
		if (!sReliabilityAddress.exists()) {
			try {
				sReliabilityAddress.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// 在cache下创建文本框内容保存文件
		modelAddress = new File(root.getLocation().toString() + "/cache/ModelAddress.txt");
		// 文件不存在就创建
		if (!modelAddress.exists()) {
			try {
				modelAddress.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		// 默认读取上次保存的地址
		String tempLReliabilityAddress = "";
		String tempSReliabilityAddress = "";
		String tempModelAddress = "";
		// 读取保存的地址文件
		try {
			// 定义一个带缓冲的字符流读取文件
			BufferedReader reader = new BufferedReader(new FileReader(lReliabilityAddress));
			// 读取第一行地址
			String tempStr;
			// Only the first line is used as the saved address.
			if ((tempStr = reader.readLine()) != null) {
				tempLReliabilityAddress = tempStr;
			}

			// 定义一个带缓冲的字符流读取文件
			BufferedReader reader1 = new BufferedReader(new FileReader(sReliabilityAddress));
			// 读取第一行地址
			String tempStr1;
			if ((tempStr1 = reader1.readLine()) != null) {
				tempSReliabilityAddress = tempStr1;
			}

			// 定义一个带缓冲的字符流读取文件
			BufferedReader reader2 = new BufferedReader(new FileReader(modelAddress));
			// 读取第一行地址
			String tempStr2;
			if ((tempStr2 = reader2.readLine()) != null) {
				tempModelAddress = tempStr2;
			}

			// 关闭字符缓存流
			reader.close();
			reader1.close();
			reader2.close();

		} catch (Exception e1) {
			// An exception here skips the remaining reads, so the later fields keep "".
			e1.printStackTrace();
		}

		// The superclass composite is switched to FormLayout so the FormData on each widget below
		// applies.
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new FormLayout());

		// 模型文件
		Label lblModelFile = new Label(container, SWT.NONE);
		FormData fd_lblModelFile = new FormData();
		// Numerator 0 with offset 35 places the label 35 pixels below the container's top edge.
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
		// Without a preset path, the last saved model address is shown.
		if (!popFilePath) {
			filePath = tempModelAddress;
		}
		textModelFile.setText(filePath);

		// 选择文件按钮
		Button btnSelectFile = new Button(container, SWT.NONE);
		btnSelectFile.setText("Select File");
		if (popFilePath) {
			btnSelectFile.setEnabled(false);
			// 设置文本框不可输入
			textModelFile.setEditable(false);
		}
		// 选择文件事件
		btnSelectFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				// 文件选择框
				FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
				// 设置文件选择框默认打开的位置
				fileDialog.setFilterPath(root.getLocation().toString());
				// 设置文件过滤类型
				fileDialog.setFilterExtensions(new String[] { "*.uml" });
				// 获取文件的路径地址，取消选择时保持原内容
				String selected = fileDialog.open();
				// Cancel makes open() return null, and returning here keeps the current text.
				if (selected == null) {
					return;
				}
				// For example "/w/shop.uml" becomes "file:/w/shop.uml"; Apply still finds "shop"
				// because it cuts at the last separator.
				filePath = "file:" + selected;
				// 在文件输入框中显示该文件
				textModelFile.setText(filePath);
			}
		});
		FormData fd_btnSelectFile = new FormData();
		fd_btnSelectFile.bottom = new FormAttachment(textModelFile, 0, SWT.BOTTOM);
		fd_btnSelectFile.left = new FormAttachment(textModelFile, 6);
		btnSelectFile.setLayoutData(fd_btnSelectFile);

		// 本地分析输入框
		textLocalAnalysis = new Text(container, SWT.BORDER);
		// 默认显示上次保存的本地分析地址
		textLocalAnalysis.setText(tempLReliabilityAddress);
		FormData fd_textLocalAnalysis = new FormData();
		fd_textLocalAnalysis.left = new FormAttachment(0, 135);
		// 根据窗口大小伸缩
		fd_textLocalAnalysis.right = new FormAttachment(100, -24);
		// Attached 26 pixels below the model field rather than to the container.
		fd_textLocalAnalysis.top = new FormAttachment(textModelFile, 26);
		textLocalAnalysis.setLayoutData(fd_textLocalAnalysis);

		// 服务器分析输入框
		textServerAnalysis = new Text(container, SWT.BORDER);
		// 默认显示上次保存的服务器分析地址
		textServerAnalysis.setText(tempSReliabilityAddress);
		FormData fd_textServerAnalysis = new FormData();
		fd_textServerAnalysis.left = new FormAttachment(0, 138);
		// 根据窗口大小伸缩
		fd_textServerAnalysis.right = new FormAttachment(100, -24);
		fd_textServerAnalysis.top = new FormAttachment(textLocalAnalysis, 25);
		textServerAnalysis.setLayoutData(fd_textServerAnalysis);

		// 本地分析单选框
		Button btnLocalAnalysis = new Button(container, SWT.RADIO);
		btnLocalAnalysis.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				textServerAnalysis.setEnabled(false);
				textLocalAnalysis.setEnabled(true);
				// Apply reads this flag to choose local or server analysis.
				local = true;
			}
		});
		FormData fd_btnLocalAnalysis = new FormData();
		fd_btnLocalAnalysis.bottom = new FormAttachment(textLocalAnalysis, 0, SWT.BOTTOM);
		fd_btnLocalAnalysis.left = new FormAttachment(lblModelFile, 0, SWT.LEFT);
		btnLocalAnalysis.setLayoutData(fd_btnLocalAnalysis);
		btnLocalAnalysis.setText("Local Analysis:");

		// 服务器分析单选框
		Button btnServerAnalysis = new Button(container, SWT.RADIO);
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

	/**
	 * The overridden createButton returns null, so no default buttons are made; this method calls
	 * super.createButton directly to add Apply and OK before the superclass sets the shell bounds.
	 */
	@Override
	protected void initializeBounds() {
		// 创建Apply按钮 label:Apply ->APPLY_ID    default : true
		Button buttonApply = super.createButton((Composite) getButtonBar(), APPLY_ID, "Apply", true);
		// 创建OK按钮 label:OK ->IDialogConstants.OK_ID    default : true
		Button buttonOK = super.createButton((Composite) getButtonBar(), IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
		// OK stays disabled until an Apply run has succeeded, so okPressed always sees a
		// modelName and its fresh result.
		buttonOK.setEnabled(false);
		buttonApply.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				// 将文本框内容保存到文件，下次打开文本框时候地址保持最后一次的内容
				try {
					// FileWriter truncates each cache file, and the fields are saved before
					// validation, so even a rejected model path is remembered.
					FileWriter fwL = new FileWriter(lReliabilityAddress);
					FileWriter fwS = new FileWriter(sReliabilityAddress);
					FileWriter fwM = new FileWriter(modelAddress);
					// 向文本内容写到相应的文件
					fwL.write(textLocalAnalysis.getText());
					fwS.write(textServerAnalysis.getText());
					fwM.write(textModelFile.getText());
					fwL.close();
					fwS.close();
					fwM.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// A wrong extension only prints to the console; OK stays disabled.
				if (!textModelFile.getText().endsWith(".uml")) {
					PrintToConsole.print("The model file should be a .uml file!");
					return;
				}
				// 获取模型地址"/"最后一次出现的位置
				int tempPosition = Math.max(textModelFile.getText().lastIndexOf("/"), textModelFile.getText().lastIndexOf("\\"));
				// 获取模型名称,截取/和.uml间的模型名称
				modelName = textModelFile.getText().substring(tempPosition + 1, textModelFile.getText().length() - 4);

				// 构建工作区对象
				root = ResourcesPlugin.getWorkspace().getRoot();
				// 判断cache文件夹是否存在，不存在就创建
				File cacheDir = new File(root.getLocation().toString() + "/cache");
				if (!cacheDir.exists()) {
					cacheDir.mkdir();
				}
				// 构建UML2MDP对象进行语义转换
				UML2MDP mdpSemanticTran = new UML2MDP(textModelFile.getText(), modelName);

				MDPPRISMSyntax mdpPRISMSyntax = new MDPPRISMSyntax(
						root.getLocation().toString() + "/cache/" + modelName + ".xmi",
						root.getLocation().toString() + "/cache/" + modelName + ".prism");
				// 进行可靠性分析
				if (local) {
					// Local analysis gets the cache folder, the model name and the single local
					// address text.
					MDPPRISMAnalysis localAnalysis = new MDPPRISMAnalysis(
							root.getLocation().toString() + "/cache/", modelName, textLocalAnalysis.getText());
					// 构建进度条对象
					ProgressMonitorDialog progress = new ProgressMonitorDialog(null);

					// 启动进度条，并执行转换、语法分析
					try {
						// Passing true for fork runs the steps off the UI thread, and anything
						// they throw reaches the catch below as the exception from run.
						progress.run(true, true, new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor)
									throws InvocationTargetException, InterruptedException {
								// 进度条刻度条开始
								monitor.beginTask("MDP Analysis", IProgressMonitor.UNKNOWN);
								// 进度条刻度名称
								monitor.setTaskName("MDP Analysis");
								// 开始进行语义转换
								mdpSemanticTran.transform();
								mdpPRISMSyntax.parser();
								localAnalysis.localPRISMAnalysis();
								// 关闭进度条
								monitor.done();
							}
						});
					} catch (Exception e) {
						// A failed run is printed and OK stays disabled, so no missing or stale
						// result file is handed on.
						e.printStackTrace();
						return;
					}

					// 可靠性分析结束
					buttonApply.setEnabled(false);
					buttonOK.setEnabled(true);
				} else {
					// 服务器地址，多个地址用分号隔开
					String[] tempStr = textServerAnalysis.getText().split(";");
					MDPPRISMAnalysis serverAnalysis = new MDPPRISMAnalysis(
							root.getLocation().toString() + "/cache/", modelName, tempStr);
					// 构建进度条对象
					ProgressMonitorDialog progress = new ProgressMonitorDialog(null);

					// 启动进度条，并执行转换、语法分析
					try {
						progress.run(true, true, new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor)
									throws InvocationTargetException, InterruptedException {
								// 进度条刻度条开始
								monitor.beginTask("MDP Analysis", IProgressMonitor.UNKNOWN);
								// 进度条刻度名称
								monitor.setTaskName("MDP Analysis");
								// 开始进行语义转换
								mdpSemanticTran.transform();
								mdpPRISMSyntax.parser();
								serverAnalysis.serverPRISMAnalysis();
								// 关闭进度条
								monitor.done();
							}
						});
					} catch (Exception e) {
						// As in the local branch, a failure leaves OK disabled and Apply usable
						// again.
						e.printStackTrace();
						return;
					}

					// 可靠性分析结束
					buttonApply.setEnabled(false);
					buttonOK.setEnabled(true);
				}
			}
		});

		super.initializeBounds();
	}

	/** 创建按钮方法，不创建默认按钮
	 *
	 * @param parent
	 * @param id
	 * @param label
	 * @param defaultButton
	 * @return 按钮对象
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null for every id keeps Dialog's own buttons from being made; initializeBounds
		// adds the real ones.
		return null;
	}

	/**
	 * @description 设置初始化对话框大小
	 * @return 窗口大小
	 */
	protected Point getInitialSize() {
		// The dialog opens at a fixed 450 by 300 pixels.
		return new Point(450, 300);
	}

	/**
	 * @description 设置窗口标题
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// 设置窗口标题
		newShell.setText("Reliability Analysis");
	}

	/**
	 * @description OK按钮功能
	 */
	@Override
	protected void okPressed() {
		// 转移分析结果文件地址
		resultFile = new File(root.getLocation().toString() + "/cache/" + modelName + "_prism.txt");
		// 关闭窗口
		super.close();
	}

	/**
	 * @description 获取分析结果文件
	 * @return File：分析结果文件
	 */
	public File getResultFile() {
		// Null unless OK was pressed.
		return resultFile;
	}

	/**
	 * @description 获取模型名称
	 * @return modelName：模型名称
	 */
	public String getModelName() {
		// Set on each Apply that passes the .uml check, even when the analysis run that follows
		// fails.
		return modelName;
	}

}
