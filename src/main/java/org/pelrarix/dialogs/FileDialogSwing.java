package org.pelrarix.dialogs;

import de.belvonia.util.logging.SimpleLog;

import java.awt.Component;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileDialogSwing {

	/**
	 * One chooser shared by both methods, so the last directory and filter carry over between
	 * calls.
	 */
	private static JFileChooser jFileChooser = new JFileChooser();
	/**
	 * Never assigned, so the dialogs open with a null parent.
	 */
	private static Component parent;

	/**
	 * Browses the file system for a file to select.
	 *
	 * @return null, if no file could be selected, a path otherwise, like "C:/temp/example.odt".
	 */
	public static String openFile() {
		SimpleLog.log("FileDialogSwing.openFile()" );
		final FileNameExtensionFilter filter = 
			new FileNameExtensionFilter("ODT & FODT", "odt", "fodt");
		// the earlier call's filter goes, so the list holds it once
		jFileChooser.resetChoosableFileFilters();
		jFileChooser.setFileFilter(filter);

		String path = null;
		jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// Cancel or error leaves path null.
		if (JFileChooser.APPROVE_OPTION == jFileChooser.showOpenDialog(parent)) {
			// Rejects a typed name that does not exist as a file.
			if (jFileChooser.getSelectedFile().isFile()) {
				SimpleLog.log(
					"FileDialogSwing.openFile(): file selected" );
				path = jFileChooser.getSelectedFile().getPath();
				// Transformation, if on windows.
				path = replaceBackslashes(path);
			}
		} 
		return path;
	}

	/**
	 * Prompts for a file name and path to save some content to.
	 *
	 * @return null, if no file/path could be determined the path otherwise, like "C:/temp/example.odt".
	 */
	public static String saveFile() {
		SimpleLog.log("FileDialogSwing.saveAsFile()" );
		final FileNameExtensionFilter filter = 
			new FileNameExtensionFilter("ODT & FODT", "odt", "fodt");
		jFileChooser.resetChoosableFileFilters();
		jFileChooser.setFileFilter(filter);
		String path = null;
		if (JFileChooser.APPROVE_OPTION == jFileChooser.showSaveDialog(parent)) {
			// Not checked for existence or extension; the filter affects only the listing.
			path = jFileChooser.getSelectedFile().getPath();
			path = replaceBackslashes(path);
		}
		return path;
	}

	/**
	 * Replaces backslashes with forward slashes.
	 */
	private static String replaceBackslashes(String path) {
		// E.g. C:\temp\a.odt becomes C:/temp/a.odt.
		return path.replace('\\', '/');
	}

}
