/*
 * Base for the modal tag dialogs. It holds the changed flag that the Set button raises, and it
 * routes showing through the shared DialogFrameManager so that a title already marked active is
 * not shown again.
 */
package de.belvonia.loext.its.dialogs.swing;

import de.belvonia.loext.managers.DialogFrameManager;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class TagDialogBase extends JDialog {

    public static final boolean SHOW_ALWAYS = false;
    private boolean isChanged;
    private DialogFrameManager mgr = DialogFrameManager.getFrameManager();

    public boolean isChanged() {
        return isChanged;
    }

    public TagDialogBase(Frame frame, String title, boolean modal) {
        // Always modal, so a setVisible(true) that shows the dialog blocks the caller until the
        // dialog is hidden.
        super(frame, title, true);
        final TagDialogBase ref = this;
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                ref.setVisible(false);
                ref.dispose();
            }

            @Override
            public void windowClosed(WindowEvent e) {
            }

            @Override
            public void windowOpened(WindowEvent e) {
            }
        });
    }

    public void setIsChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    /**
     * Both showing and hiding are skipped while the manager reports this title active;
     * windowClosing still disposes the dialog afterwards.
     */
    @Override
    public void setVisible(boolean visible) {
        if (SHOW_ALWAYS) {
            // show each instance of the dialog
            super.setVisible(visible);
        } else if (!mgr.isActive(this.getTitle())) {
            super.setVisible(visible);
        }
    }
}
