/*
 * Shows a modal dialog with a read-only combo of platform names, preselecting matchedPlatform when
 * given and otherwise the first entry. Pressing OK first asks for confirmation, because an import
 * replaces clock and external memory settings. Only a confirmed OK stores the combo text as the
 * selection and closes the dialog. Declining keeps the dialog open with no selection, and Cancel
 * clears the selection and closes it. Callers read getSelectedPlatform after the dialog returns.
 */
package org.eclipse.rtsc.xdctools.ui.wizards.platform;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This is a dialog with a combo box to display all the platform packages
 * The user can choose one of these platform packages to do an importplatform
 * 
 */
public class ImportPlatformsDialog extends Dialog {
	private static final String DIALOG_TITLE = "Select Platform";
	private Combo platformListCombo;
	private String selectedPlatform;
	private Button okButton;
	List<String> platformList;
	String matchedPlatform;
	private final static String IMPORTWARNING = "Importing a platform will change your current clock and external memory settings. Are you sure you want to do this? ";


	public ImportPlatformsDialog(Shell parentShell,List<String> plist, String mplatform) {
		super(parentShell);
        	try{
			// The list is copied. A null list makes the copy throw, and the exception is logged
			// with platformList left null; the loop in createDialogArea then also throws, and that
			// is logged too.
			platformList = new ArrayList<String>(plist);
			matchedPlatform = mplatform;
		}catch(Exception e){
		   XDCLogger.LogException(e);
		}
	}

	public String getSelectedPlatform() {
		return selectedPlatform;
	}
	@Override
	protected void buttonPressed(int buttonID) {
	   if (buttonID == IDialogConstants.OK_ID) {
		/* Warn about import clearing default memory map and clock configuration*/       	    
		if (MessageDialog.openQuestion(getShell(), "Confirm", IMPORTWARNING)) {
	            selectedPlatform = platformListCombo.getText();
		    super.buttonPressed(buttonID);
		 }else {
			// The dialog stays open because super.buttonPressed is not called, and the selection
			// is cleared.
			selectedPlatform = null;
		  }
	   } else {
		// Any button other than OK clears the selection before the default handling closes the
		// dialog.
		selectedPlatform = null;
		super.buttonPressed(buttonID);
	   }
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(DIALOG_TITLE);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	protected Button getOkButton() {
	   return okButton;
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setSize(500, 50);

		GridLayout layout = new GridLayout(2, false);
		container.setLayout(layout);
		Label label = new Label(container, SWT.NULL);
		label.setText("Platform List");

		platformListCombo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData grid_data = new GridData(GridData.FILL_HORIZONTAL);

		platformListCombo.setLayoutData(grid_data);
	       try{ 
		for (String platform : platformList)
		{
			platformListCombo.add(platform);
		}
	       }catch(Exception e){
         	   XDCLogger.LogException(e); 
	       }
		if (matchedPlatform != null){
		    // Select this platform.
		    int index = platformListCombo.indexOf(matchedPlatform);
		    platformListCombo.select(index);
		}else
		    platformListCombo.select(0);
		applyDialogFont(container);
		return container;
	}
}
