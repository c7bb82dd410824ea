package fmpa;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * Sets up the initial layout of the perspective, with folders on the left, bottom and right around
 * the editor area.
 */
public class PerspectiveFactory implements IPerspectiveFactory {

	/**
	 * Constructs a new PerspectiveFactory instance. <b>Note:</b> This
	 * constructor is not intended to be used or called directly by clients.
	 */
	public PerspectiveFactory() {
		super();
	}

	/*
	 * @see IPerspectiveFactory#createInitialLayout(IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {
		//Get the editor area.
		String editorArea = layout.getEditorArea();

		//Left: Project Explorer view and Resource Navigator view
		IFolderLayout topLeft=layout.createFolder("folder", IPageLayout.LEFT,0.20f,editorArea );
		topLeft.addView(IPageLayout.ID_PROJECT_EXPLORER);
		topLeft.addView("org.eclipse.ui.views.ResourceNavigator"); // IPageLayout.ID_RES_NAV, gone from the 2024-09 API

		//Bottom: Property Sheet, Console and Problems views
		IFolderLayout bottomMiddle = layout.createFolder("folder_1", IPageLayout.BOTTOM,0.80f,editorArea );
		bottomMiddle.addView(IPageLayout.ID_PROP_SHEET);
		bottomMiddle.addView(IConsoleConstants.ID_CONSOLE_VIEW);
		bottomMiddle.addView(IPageLayout.ID_PROBLEM_VIEW);
		
		//Right: Outline view
		IFolderLayout topRight = layout.createFolder("folder_2", IPageLayout.RIGHT,0.80f,editorArea );
		topRight.addView(IPageLayout.ID_OUTLINE);
		
		layout.setEditorAreaVisible(true);


	}
}
