/*
 * Edits a TagLocaleFilterList in a modal dialog. showDialog builds a fresh dialog whose list
 * selection starts from the tag's selected indices, shows it, and returns whether Set was pressed.
 * On Set the shared ButtonSaveCancelListener calls transferFromListSelection, which writes the
 * list's selected indices back into the tag before the dialog is disposed. The dialog, its
 * listener and its list are static, so each new dialog replaces the ones before it.
 */
package de.belvonia.loext.its.dialogs.swing;

import de.belvonia.loext.its.config.GlobalConfiguration;
import de.belvonia.loext.its.transport.tags.TagLocaleFilterList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class TagLocaleFilterListDialog extends TagDialogBase {

    /**
     * Replaced on each showDialog call; because the list is static too, the methods below act on
     * the most recently built list.
     */
    private static TagLocaleFilterListDialog dialog;
    private static ButtonSaveCancelListener buttonSaveCancelListener;
    private static JList list;
    private TagLocaleFilterList tagLocaleFilterList;

    public static boolean showDialog(Component frameComp,
            Component locationComp,
            String labelText,
            String title,
            TagLocaleFilterList tagLocaleFilterList) {
        Frame frame = JOptionPane.getFrameForComponent(frameComp);
        // recreate the dialog, new selection state!
        dialog = new TagLocaleFilterListDialog(frame,
                locationComp,
                labelText,
                title,
                tagLocaleFilterList);
        // The constructor handed the listener the static dialog field while it still held the
        // previous dialog, or null on the first call, so the listener must be pointed at the new
        // one before showing.
        buttonSaveCancelListener.setDialog(dialog);
        dialog.setVisible(true);
        // Read after the modal dialog closes; false after Cancel or after closing the window.
        return dialog.isChanged();
    }

    private TagLocaleFilterListDialog(Frame frame,
            Component locationComp,
            String labelText,
            String title,
            TagLocaleFilterList tagLocaleFilterList) {
        super(frame, title, true);
        this.tagLocaleFilterList = tagLocaleFilterList;

        buttonSaveCancelListener = new ButtonSaveCancelListener(dialog);

        //Create and initialize the buttons.
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(buttonSaveCancelListener);

        JTextField localeTextField = new JTextField(GlobalConfiguration.LOCALE_FILTER_TEXTFIELD_NUM_COLS);
        JLabel localeTextFieldLabel = new JLabel(labelText);
        localeTextFieldLabel.setLabelFor(localeTextField);

        JPanel localTextFieldPane = new JPanel();
        localTextFieldPane.setLayout(new BoxLayout(localTextFieldPane, BoxLayout.LINE_AXIS));
        localTextFieldPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        localTextFieldPane.add(Box.createHorizontalGlue());
        localTextFieldPane.add(localeTextField);


        final JButton setButton = new JButton("Set");
        setButton.setActionCommand("Set");
        setButton.addActionListener(buttonSaveCancelListener);
        // Pressing Enter in the dialog triggers Set, committing the selection.
        getRootPane().setDefaultButton(setButton);

        //Create a JList
        list = new JList(tagLocaleFilterList.getLanguagesAll()) {

            /* When scrolling up, scroll exactly to the start of the previous
             * row, so the user can easily scroll up to the beginning of the list.
             */
            @Override
            public int getScrollableUnitIncrement(Rectangle visibleRect,
                    int orientation,
                    int direction) {
                int row;
                // Example with 16-pixel rows: if row 3 starts at y 48, exactly the top of the
                // view, the point at y 47 falls in row 2 at y 32, so the step is 16 and row 2
                // comes fully into view. If the top row is row 0 or only partly shown, the default
                // step applies; if no row lies above it, the step is 0.
                if (orientation == SwingConstants.VERTICAL && direction < 0 && (row = getFirstVisibleIndex()) != -1) {
                    Rectangle r = getCellBounds(row, row);
                    if ((r.y == visibleRect.y) && (row != 0)) {
                        Point loc = r.getLocation();
                        loc.y--;
                        int prevIndex = locationToIndex(loc);
                        Rectangle prevR = getCellBounds(prevIndex, prevIndex);

                        if (prevR == null || prevR.y >= r.y) {
                            return 0;
                        }
                        return prevR.height;
                    }
                }
                return super.getScrollableUnitIncrement(
                        visibleRect, orientation, direction);
            }
        };

        // Several separate ranges of locales may be chosen at once with Ctrl or Shift clicks.
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Every cell is sized like the string "de-de", so the list need not measure each entry.
        list.setPrototypeCellValue("de-de");
        list.setLayoutOrientation(JList.VERTICAL);
        list.setVisibleRowCount(-1);

        //handle double clicks on the list doing a set
        list.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                // A double click commits the current selection and closes the dialog, just as
                // pressing Set does; single clicks with modifiers select several locales.
                if (e.getClickCount() == 2) {
                    setButton.doClick(); //emulate button click
                }
            }
        });


        // Runs only after the list is built, since it writes into the static list field.
        setSelectionByTagList();

        //Add the list to a scroller.
        JScrollPane listScroller = new JScrollPane(list);
        listScroller.setPreferredSize(new Dimension(250, 80));
        listScroller.setAlignmentX(LEFT_ALIGNMENT);

        JPanel listPane = new JPanel();
        listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));
        JLabel label = new JLabel(labelText);
        label.setLabelFor(list);
        listPane.add(label);
        listPane.add(Box.createRigidArea(new Dimension(0, 5)));
        listPane.add(listScroller);
        listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(cancelButton);
        buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPane.add(setButton);

        // Radio Button
        // language filter type radio buttons
        ButtonGroup localeFilterTypeGroup = new ButtonGroup();
        JRadioButton includeFilterTypeRadio = new JRadioButton("include");
        JRadioButton excludeFilterTypeRadio = new JRadioButton("exclude");
        localeFilterTypeGroup.add(includeFilterTypeRadio);
        localeFilterTypeGroup.add(excludeFilterTypeRadio);
        JPanel radioButtonPanel = new JPanel();
        // Exclude is added before include, so it is shown first; neither starts selected.
        radioButtonPanel.add(excludeFilterTypeRadio);
        radioButtonPanel.add(includeFilterTypeRadio);

        // The content pane's BorderLayout puts the text field on top, the radio buttons on the
        // trailing side, the list in the centre and the buttons at the bottom.
        Container contentPane = getContentPane();
        contentPane.add(localTextFieldPane, BorderLayout.NORTH);
        contentPane.add(radioButtonPanel, BorderLayout.LINE_END);
        contentPane.add(listPane, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.PAGE_END);

        //Show it.
        pack();
        // pack must run first so the size is known when centring on locationComp.
        setLocationRelativeTo(locationComp);
    }

    /**
     * Copies the tag's selected indices into the list; JList ignores indices not below the list
     * size, and an empty array leaves nothing selected.
     */
    private void setSelectionByTagList() {
        list.getModel();
        int[] indices = tagLocaleFilterList.getSelectedIndices();
        list.setSelectedIndices(indices);
    }

    static Object[] getSelectedElements() {
        return list.getSelectedValues();
    }

    /**
     * Called by ButtonSaveCancelListener on Set, before dispose; an empty selection stores an
     * empty array in the tag.
     */
    public void transferFromListSelection() {
        getSelectedElements();
        int[] indices = list.getSelectedIndices();
        tagLocaleFilterList.setSelectedIndices(indices);
    }
}
