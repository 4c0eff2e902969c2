/*
 * Opens a small test window with three buttons, each launching one tag dialog over the same frame.
 * The three tag objects live in static fields, so a dialog edits the same object each time it
 * opens, and later openings start from earlier edits. The translate button prints the radio value
 * before and after its dialog, along with the isChanged result, to show what a Set or a Cancel
 * did.
 */
package de.belvonia.loext.its.dialogs.swing;

import de.belvonia.loext.its.transport.tags.TagLocaleFilterList;
import de.belvonia.loext.its.transport.tags.TagLocalisationNote;
import de.belvonia.loext.its.transport.tags.TagTranslate;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MainTestTagDialogs {

    static JFrame frame;
    static TagTranslate tagTranslate = new TagTranslate();
    static TagLocalisationNote tagLocalisationNote = new TagLocalisationNote();
    static TagLocaleFilterList tagLocaleFilterList = new TagLocaleFilterList();

    /**
     * EntryPoint
     */
    public static void main(String[] args) {
        // Builds the frame on the Swing event thread, as Swing components require.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }

    /**
     * Stacks the three buttons vertically and centred, inside a 20-pixel margin with 10 at the
     * bottom.
     */
    public static JPanel createUI() {
        JButton button1 = createButton_localeFilterList();
        JButton button2 = createButton_translate();
        JButton button3 = createButton_localisationNote();

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));

        button1.setAlignmentX(Component.CENTER_ALIGNMENT);
        button2.setAlignmentX(Component.CENTER_ALIGNMENT);
        button3.setAlignmentX(Component.CENTER_ALIGNMENT);

        panel.add(Box.createVerticalStrut(5));
        // A fixed 150 by 40 area gives the column a minimum width and a gap above the buttons.
        panel.add(Box.createRigidArea(new Dimension(150,40)));
        panel.add(button1);
        // Glue between the buttons takes up extra height when the frame grows, keeping them evenly
        // spaced.
        panel.add(Box.createVerticalGlue());
        panel.add(button2);
        panel.add(Box.createVerticalGlue());
        panel.add(button3);

        return panel;
    }

    private static JButton createButton_localisationNote() {
        final JButton button3 = new JButton("locationNote");
        button3.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The dialog is modal, so when it shows, the value printed below is read only
                // after it closes.
                TagLocalisationNoteDialog.showDialog(frame,button3,
                        "locationNoteType:", "edit LocationNote", tagLocalisationNote);
                String alertOrDesc = tagLocalisationNote.getRadioValue();
                System.out.println(" tagLocalisationNote alertOrDesc " + alertOrDesc);
            }
        });
        return button3;
    }

    private static JButton createButton_translate() {
        final JButton button2 = new JButton("translate");
        button2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String yesOrNo1 = tagTranslate.getRadioValue();
                System.out.println(" tagTranslate yesOrNo1 " + yesOrNo1);
                // True only if the dialog was left through Set; Cancel or closing the window gives
                // false.
                boolean isChanged = TagTranslateDialog.showDialog(frame,button2,
                        "translate:", "edit Translate",
                        tagTranslate);
                System.out.println(" tagTranslate isChanged " + isChanged);
                String yesOrNo2 = tagTranslate.getRadioValue();
                System.out.println(" tagTranslate yesOrNo2 " + yesOrNo2);
            }
        });
        return button2;
    }

    private static JButton createButton_localeFilterList() {
        final JButton button1 = new JButton("localeFilterList");
        button1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

              // The result is ignored here; on Set the dialog itself writes the chosen languages
              // into tagLocaleFilterList.
              TagLocaleFilterListDialog.showDialog(frame,button1,
                      "languages:",
                      "edit LocaleFilter",
                      tagLocaleFilterList);
            }
        });
        return button1;
    }

    private static void createAndShowGUI() {
        frame = new JFrame("Test Tag Dialogs");
        // Closing this test window ends the JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        //Create and set up the content pane.
        JComponent newContentPane = MainTestTagDialogs.createUI();
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);
        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }
}
