/*
 * Forwards a radio-button click in a tag dialog to that dialog's setRadioValue, using the button's
 * action command as the value.
 */
package de.belvonia.loext.its.dialogs.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class RadioButtonListener implements ActionListener {

    private TagDialogBase dialog;
    private String[] possibleValues;

    public RadioButtonListener(TagDialogBase dialog, String[] possibleValues) {
        this.dialog = dialog;
        this.possibleValues = possibleValues;
    }

    public void actionPerformed(ActionEvent e) {
        System.out.println("RadioButtonListener.actionPerformed() " + e.getActionCommand());
        String ret = e.getActionCommand();
        // Only the note and translate dialogs take a radio value; for any other dialog the click
        // is just printed.
        if (dialog instanceof TagLocalisationNoteDialog) {
            ((TagLocalisationNoteDialog) dialog).setRadioValue(ret);
        }
        if (dialog instanceof TagTranslateDialog) {
            ((TagTranslateDialog) dialog).setRadioValue(ret);
        }
        System.out.println("radio return " + ret);
    }

    public void setDialog(TagDialogBase dialog) {
        this.dialog = dialog;
    }
}
