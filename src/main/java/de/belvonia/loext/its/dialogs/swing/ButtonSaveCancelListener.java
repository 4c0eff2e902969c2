/*
 * Handles the Set and Cancel buttons of the tag dialogs. On Set it marks the dialog changed and
 * copies its edits into the tag object, choosing the copy by dialog type. On either button it
 * disposes the dialog and tells the shared DialogFrameManager that the title is released.
 */
package de.belvonia.loext.its.dialogs.swing;

import de.belvonia.loext.managers.DialogFrameManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ButtonSaveCancelListener implements ActionListener {

    private TagDialogBase dialog;
    private DialogFrameManager mgr;

    public ButtonSaveCancelListener(TagDialogBase dialog) {
        this.dialog = dialog;
        mgr = DialogFrameManager.getFrameManager();
    }

    public void actionPerformed(ActionEvent e) {
        System.out.println("ButtonSaveCancelListener.actionPerformed() " + e.getActionCommand());
        System.out.println(" dialog " + dialog);
        // Only a button whose action command is "Set" commits; Cancel has no command set, so its
        // command is its label and it falls through to closing.
        if ("Set".equals(e.getActionCommand())) {
            dialog.setIsChanged(true);
            if (dialog instanceof TagLocaleFilterListDialog) {
                ((TagLocaleFilterListDialog) dialog).transferFromListSelection();
            }
            if (dialog instanceof TagLocalisationNoteDialog) {
                ((TagLocalisationNoteDialog) dialog).transferFromTextAreas();
                String alertOrDesc = ((TagLocalisationNoteDialog) dialog).getRadioValue();
                System.out.println(" alertOrDesc " + alertOrDesc);
            }
            if (dialog instanceof TagTranslateDialog) {
                String yesOrNo = ((TagTranslateDialog) dialog).getRadioValue();
                System.out.println(" yesOrNo " + yesOrNo);
            }
        }
        // Runs for both buttons, so each close releases the title in the manager.
        dialog.dispose();
        mgr.disable(dialog.getTitle());
    }

    public void setDialog(TagDialogBase dialog) {
        System.out.println("ButtonSaveCancelListener.setDialog() " + dialog);
        this.dialog = dialog;
    }
}
