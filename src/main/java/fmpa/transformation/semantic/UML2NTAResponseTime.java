/*
 * Runs an ATL transformation from a UML model to an NTA model with the compiled module
 * UML2NTAResponseTime.asm, and saves the result under the Eclipse workspace. The UML metamodel
 * comes from its namespace URI, while NTA.ecore and the module are loaded as resources next to
 * this class. The constructor only stores the source location and the output name. transform
 * injects the metamodels and source model, runs the module, then extracts the result to
 * cache/<modelName>.xmi under the workspace root. Static fields keep the latest run's objects.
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

public class UML2NTAResponseTime {

	private static IInjector injector;
	private static IExtractor extractor;
	private static IReferenceModel umlMetamodel;
	private static IReferenceModel ntaMetamodel;
	private static URL asmURL;
	private URL umlMetamodelPath;
	private URL ntaMetamodelPath;
	private String umlModelPath;
	private String modelName;

	
    // XMI to XMI transformation
	public UML2NTAResponseTime(String umlModelPath,String modelName) {
		this.umlModelPath=umlModelPath;
		this.modelName=modelName;
	}

	/**
	 * ATL and I/O errors are printed and not rethrown, so a caller cannot learn from this method
	 * whether the XMI was produced.
	 */
	public void transform() {
		System.out.println("ok0");
		
		try {			
			ModelFactory factory = new EMFModelFactory();
			System.out.println("ok1");
			injector = new EMFInjector();			
			umlMetamodel = factory.newReferenceModel();
			injector.inject(umlMetamodel, "http://www.eclipse.org/uml2/4.0.0/UML");
			ntaMetamodel = factory.newReferenceModel();
			// A missing resource yields null here, and the next line's toString then throws a
			// NullPointerException that escapes the catch.
			ntaMetamodelPath = UML2NTAResponseTime.class.getResource("NTA.ecore");
			injector.inject(ntaMetamodel, ntaMetamodelPath.toString());
			asmURL=UML2NTAResponseTime.class.getResource("UML2NTAResponseTime.asm");
			IModel umlModel = factory.newModel(umlMetamodel);
			injector.inject(umlModel, umlModelPath);
			IModel ntaModel = factory.newModel(ntaMetamodel);
			System.out.println("ok2");
			ILauncher launcher = new EMFVMLauncher();
			Map<String, Object> launcherOptions = new HashMap<String, Object>();
			launcher.initialize(launcherOptions);
			// The model names IN and OUT and the metamodel names UML and NTA must match those the
			// compiled module declares.
			launcher.addInModel(umlModel, "IN", "UML");
			launcher.addOutModel(ntaModel, "OUT", "NTA");
			System.out.println("ok9");
			// The try-with-resources block closes the module stream whether the launch returns or
			// throws.
			try (InputStream asm = asmURL.openStream()) {
				launcher.launch("run", new NullProgressMonitor(), launcherOptions, new Object[] { asm });
			}
			System.out.println("ok10");
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();
			// extract
			extractor = new EMFExtractor();
			// The workspace must be running, and the file: URI places the output in the cache
			// folder of its root.
			extractor.extract(ntaModel, "file:"+root.getLocation().toString()+"/cache/"+modelName+".xmi");
			System.out.println("ok11");
		} catch (ATLCoreException | IOException e) {
			e.printStackTrace();
		}
	}

}
