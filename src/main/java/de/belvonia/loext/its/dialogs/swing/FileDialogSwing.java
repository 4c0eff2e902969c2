package de.belvonia.loext.its.dialogs.swing;

import de.belvonia.util.logging.SimpleLog;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileDialogSwing {

    /**
     * One shared chooser for all calls, so the last visited directory is kept between open and
     * save.
     */
    private static JFileChooser jFileChooser = new JFileChooser();
    private static Component parent;

    public FileDialogSwing() {
    }

    public static String openFile() {
        SimpleLog.log("FileDialogSwing.openFile()");
        String path = null;
        jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // A missing or non-regular selected file counts as a cancel, and null is returned.
        if (JFileChooser.APPROVE_OPTION == jFileChooser.showOpenDialog(parent) &&
                jFileChooser.getSelectedFile().isFile()) {
            SimpleLog.log("FileDialogSwing.openFile(): file selected");
            path = jFileChooser.getSelectedFile().getPath();
            path = replaceBackslashes(path);
        }
        return path;
    }

    public static String saveFile() {
        SimpleLog.log("FileDialogSwing.saveAsFile()");
        String path = null;
        // The filter stays set on the shared chooser after this call, and openFile does not reset
        // it. The typed name is returned as is, with no ".odt" appended. The earlier call's filter
        // goes first, so the list holds it once.
        jFileChooser.resetChoosableFileFilters();
        jFileChooser.setFileFilter(new FileFilter() {
         @Override
         public String getDescription() {
                return "*.odt (Open Document Textdocument)";
         }
         @Override
         public boolean accept(File f) {
            return f.isDirectory() || f.getName().endsWith(".odt");
         }
      });
        // No isFile check here, because the target of a save may not exist yet.
        if (JFileChooser.APPROVE_OPTION == jFileChooser.showSaveDialog(parent)) {
            path = jFileChooser.getSelectedFile().getPath();
            path = replaceBackslashes(path);
        }
        return path;
    }

    /**
     * Example: "C:\docs\a.odt" becomes "C:/docs/a.odt".
     */
    private static String replaceBackslashes(String path) {
        return path.replace('\\', '/');
    }
}
