/*
 * Shows the model's shared file chooser as a save or open dialog, and passes the chosen file to
 * the executor only when the user approves. Unlike ItsDialogModel.displayFC, it neither applies
 * nor records the last used directory.
 */
package de.belvonia.loext.its.dialogs.ui;

import de.belvonia.its.util.Util;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Shows the model's file chooser and passes the selected file on.
 */
class DisplayFileChooserTask implements Runnable {

	final boolean save;
	final Util.Executor exe;
	final ItsDialogModel dialogModel;
	
	DisplayFileChooserTask(ItsDialogModel model, final boolean save, final Util.Executor exe){
		this.dialogModel = model;
		this.save = save;
		this.exe = exe;
	}
		
	@Override
	public void run() {
		File file = null;
		int option = 0;
		if (save)
			option = dialogModel.getFilechooser().showSaveDialog(null);
		else
			option = dialogModel.getFilechooser().showOpenDialog(null);
		if (option == JFileChooser.APPROVE_OPTION) {
			file = dialogModel.getFilechooser().getSelectedFile();
			exe.execute(file);
		}

	}

	
}
