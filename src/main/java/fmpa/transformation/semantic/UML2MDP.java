/*
 * Runs an ATL transformation that turns a UML model into an MDP model and saves the result under
 * the Eclipse workspace. The UML metamodel is loaded by its namespace URI, while the MDP metamodel
 * and the compiled module UML2MDPprism.asm are loaded as resources next to this class. The
 * constructor only stores the source model location and the output name. transform injects
 * everything, runs the launcher, then extracts the output to cache/<modelName>.xmi under the
 * workspace root. The static fields hold the latest run's objects and are replaced on each call.
 */
package fmpa.transformation.semantic;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.m2m.atl.core.ATLCoreException;
import org.eclipse.m2m.atl.core.IExtractor;
import org.eclipse.m2m.atl.core.IInjector;
import org.eclipse.m2m.atl.core.IModel;
import org.eclipse.m2m.atl.core.IReferenceModel;
import org.eclipse.m2m.atl.core.ModelFactory;
import org.eclipse.m2m.atl.core.emf.EMFExtractor;
import org.eclipse.m2m.atl.core.emf.EMFInjector;
import org.eclipse.m2m.atl.core.emf.EMFModelFactory;
import org.eclipse.m2m.atl.core.launch.ILauncher;
import org.eclipse.m2m.atl.engine.emfvm.launch.EMFVMLauncher;

/**
 * UML模型到MDP模型的实现，过程：
 * 1） 创建ATL工厂；
 * 2） 创建对应的metamodel，设置转换规则
 * 3） 创建源模型和输出模型，执行ATL转换规则；
 * 4）使用提取器，从EMF资源库中提取转换后的模型；
 */
public class UML2MDP {

	private static IInjector injector;
	private static IExtractor extractor;
	private static IReferenceModel umlMetamodel;
	private static IReferenceModel mdpMetamodel;
	private static URL asmURL;
	private URL umlMetamodelPath;
	private URL mdpMetamodelPath;
	private String umlModelPath;
	private String modelName;
	private URL TargetModelPath;

	
    // XMI to XMI transformation
	public UML2MDP(String umlModelPath,String modelName) {
		this.umlModelPath=umlModelPath;
		this.modelName=modelName;
	}

	/**
	 * ATL and I/O failures are printed and swallowed, so the caller cannot tell from this method
	 * whether the output file was written.
	 */
	public void transform() {
		System.out.println("ok0");
		
		try {			
			ModelFactory factory = new EMFModelFactory();
			System.out.println("ok1");
			injector = new EMFInjector();			
			umlMetamodel = factory.newReferenceModel();
			injector.inject(umlMetamodel, "http://www.eclipse.org/uml2/4.0.0/UML");
			mdpMetamodel = factory.newReferenceModel();
			// getResource returns null when the file is not next to this class. The next line then
			// throws a NullPointerException, which the catch below does not handle.
			mdpMetamodelPath = UML2MDP.class.getResource("MDP.ecore");
			injector.inject(mdpMetamodel, mdpMetamodelPath.toString());
			asmURL=UML2MDP.class.getResource("UML2MDPprism.asm");
			IModel umlModel = factory.newModel(umlMetamodel);
			injector.inject(umlModel, umlModelPath);
			IModel mdpModel = factory.newModel(mdpMetamodel);
			System.out.println("ok2");
			ILauncher launcher = new EMFVMLauncher();
			Map<String, Object> launcherOptions = new HashMap<String, Object>();
			launcher.initialize(launcherOptions);
			// The names IN and OUT and the metamodel names UML and MDP must match those the
			// compiled module declares.
			launcher.addInModel(umlModel, "IN", "UML");
			launcher.addOutModel(mdpModel, "OUT", "MDP");
			System.out.println("ok9");
			// The stream is opened here and handed to the launcher, which runs the "run" mode of
			// the compiled module; it is closed once the launcher returns or fails.
			try (InputStream asm = asmURL.openStream()) {
				launcher.launch("run", new NullProgressMonitor(), launcherOptions, new Object[] { asm });
			}
			System.out.println("ok10");
			System.out.println();
			// This needs a running Eclipse workspace. Its root location decides where the output
			// file is written.
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();
			System.out.println(root.getLocation().toString());
			System.out.println(root.getLocationURI());
			// extract
			extractor = new EMFExtractor();
			// The file: prefix turns the workspace path into a URI the extractor can write to.
			extractor.extract(mdpModel, "file:"+root.getLocation().toString()+"/cache/"+modelName+".xmi");
			System.out.println("ok11");
		} catch (ATLCoreException | IOException e) {
			e.printStackTrace();
		}
	}

}
