/*
 * Edits a TagLocalisationNote in a modal dialog that has a two-way radio choice and two text
 * areas, one for the note and one for its reference. showDialog builds a fresh dialog from the
 * tag, repoints the static listeners at it, shows it, and returns whether Set was pressed. Radio
 * clicks reach the tag at once through RadioButtonListener and setRadioValue. The text areas are
 * copied only when ButtonSaveCancelListener calls transferFromTextAreas on Set, so Cancel discards
 * text edits but not a radio change.
 */
package de.belvonia.loext.its.dialogs.swing;

import de.belvonia.loext.its.transport.tags.TagLocalisationNote;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TagLocalisationNoteDialog extends TagDialogBase {

    /**
     * Static so that the static showDialog can reach the dialog and both listeners; each
     * construction replaces them.
     */
    private static TagLocalisationNoteDialog dialog;
    private static ButtonSaveCancelListener buttonSaveCancelListener;
    private static RadioButtonListener radioButtonListener;
    private TagLocalisationNote tagLocalisationNote;
    private JTextArea noteTextArea;
    private JTextArea noteRefTextArea;

    public static boolean showDialog(Component frameComp,
            Component locationComp,
            String labelText,
            String title,
            TagLocalisationNote tagLocalisationNote) {
        Frame frame = JOptionPane.getFrameForComponent(frameComp);
        // recreate the dialog, new selection state!
        dialog = new TagLocalisationNoteDialog(frame,
                locationComp,
                labelText,
                title,
                tagLocalisationNote);
        // Both listeners were made with the static dialog field while it still held the previous
        // dialog, or null on the first call, so they must be pointed at the new one before it is
        // shown.
        buttonSaveCancelListener.setDialog(dialog);
        radioButtonListener.setDialog(dialog);
        dialog.setVisible(true);
        // False unless Set was pressed.
        return dialog.isChanged();
    }

    private TagLocalisationNoteDialog(Frame frame,
            Component locationComp,
            String labelText,
            String title,
            TagLocalisationNote tagLocalisationNote) {
        super(frame, title, true);
        this.tagLocalisationNote = tagLocalisationNote;

        buttonSaveCancelListener = new ButtonSaveCancelListener(dialog);
        // Must come before createRadioButtons below, which attaches radioButtonListener to the
        // buttons; a null listener would be ignored, and clicks would not reach the tag.
        radioButtonListener = new RadioButtonListener(dialog, tagLocalisationNote.getRadioValues());
        //Create and initialize the buttons.
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(buttonSaveCancelListener);

        JButton setButton = new JButton("Set");
        setButton.setActionCommand("Set");
        setButton.addActionListener(buttonSaveCancelListener);

        JPanel radioButtonPane = new JPanel();
        radioButtonPane.setLayout(new BoxLayout(radioButtonPane, BoxLayout.Y_AXIS));

        // Radio Button
        JLabel label = new JLabel(labelText);
        radioButtonPane.add(label);
        // The radio group starts on the tag's current value.
        radioButtonPane.add(createRadioButtons(tagLocalisationNote.getRadioValues(), tagLocalisationNote.getRadioValue()));
        radioButtonPane.add(Box.createRigidArea(new Dimension(0, 5)));
        radioButtonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // textarea 1
        JPanel textFieldPane = new JPanel();
        textFieldPane.setLayout(new BoxLayout(textFieldPane, BoxLayout.Y_AXIS));
        textFieldPane.add(Box.createVerticalGlue());
        textFieldPane.add(new JLabel("LocalisationNote"));
        // localisation note
        noteTextArea = createTextArea(tagLocalisationNote.getLocalisationNote());
        JScrollPane jScrollPane = new JScrollPane(noteTextArea);
        textFieldPane.add(jScrollPane);

        textFieldPane.add(Box.createVerticalGlue());
        textFieldPane.add(new JLabel("LocalisationNoteRef"));
        // localisation note ref
        noteRefTextArea = createTextArea(tagLocalisationNote.getLocalisationNoteRef());
        JScrollPane jScrollPane2 = new JScrollPane(noteRefTextArea);
        textFieldPane.add(jScrollPane2);
        textFieldPane.add(Box.createRigidArea(new Dimension(0, 5)));
        textFieldPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // buttonpane
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(cancelButton);
        buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPane.add(setButton);

        Container contentPane = getContentPane();
        contentPane.add(radioButtonPane, BorderLayout.NORTH);
        contentPane.add(textFieldPane, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.PAGE_END);

        //Show it.
        pack();
        setLocationRelativeTo(locationComp);
    }

    /**
     * Builds an editable, word-wrapping area of 20 columns by 5 rows, which sets its preferred
     * size inside the scroll pane; null text leaves it empty.
     */
    private JTextArea createTextArea(String text) {
        JTextArea textArea = new JTextArea();
        Dimension minimumSize = new Dimension(100, 100);
        textArea.setMinimumSize(minimumSize);
        textArea.setColumns(20);
        textArea.setLineWrap(true);
        textArea.setRows(5);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(true);
        textArea.setText(text);
        return textArea;
    }

    /**
     * Needs at least two values and a non-null initial value. Example with values {"a", "b"}:
     * initial "a" selects the first button, while "b" or any other string selects the second. Each
     * button's action command is its value, which RadioButtonListener passes on.
     */
    private JPanel createRadioButtons(String[] data, String initialValue) {
        JRadioButton alt1Button = new JRadioButton(data[0]);
        alt1Button.setActionCommand(data[0]);
        JRadioButton alt2Button = new JRadioButton(data[1]);
        alt2Button.setActionCommand(data[1]);

        if (initialValue.equals(data[0])) {
            alt1Button.setSelected(true);
        } else {
            alt2Button.setSelected(true);
        }

        // group the radio buttons
        ButtonGroup group = new ButtonGroup();
        group.add(alt1Button);
        group.add(alt2Button);
        // add listener
        alt1Button.addActionListener(radioButtonListener);
        alt2Button.addActionListener(radioButtonListener);

        // pack and return radio button-panel
        JPanel radioPanel = new JPanel(new GridLayout(0, 1));
        radioPanel.add(alt1Button);
        radioPanel.add(alt2Button);
        return radioPanel;
    }

    /**
     * Writes straight to the tag on each click, so the choice is kept even if the dialog is then
     * cancelled.
     */
    public void setRadioValue(String ret) {
        System.out.println("TagLocationNoteDialog.setRadioValue() " + ret);
        tagLocalisationNote.setRadioValue(ret);
    }

    public String getRadioValue() {
        return tagLocalisationNote.getRadioValue();
    }

    /**
     * Called by ButtonSaveCancelListener on Set, just before the dialog is disposed.
     */
    public void transferFromTextAreas() {
        tagLocalisationNote.setLocalisationNote(noteTextArea.getText());
        tagLocalisationNote.setLocalisationNoteRef(noteRefTextArea.getText());
    }
}
