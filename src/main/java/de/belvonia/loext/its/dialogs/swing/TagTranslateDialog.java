package de.belvonia.loext.its.dialogs.swing;

import de.belvonia.loext.its.transport.tags.TagTranslate;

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

/**
 * Dialog of ITS Translate element.
 *
 */
public class TagTranslateDialog extends TagDialogBase  {

	private static TagTranslateDialog dialog;
	private TagTranslate tagTranslate;

	/**
	 * Listeners are static and shared, and every constructor call replaces them.
	 */
	private static ButtonSaveCancelListener buttonSaveCancelListener;
	private static RadioButtonListener radioButtonListener;

	
	/**
	 * Displays the dialog.
	 * @param frameComp - component whose frame hosts the view
	 * @param locationComp - under which {@link Component} should this view display?
	 * @return true when changes which should be saved occurred.
	 */
	public static boolean showDialog(Component frameComp, Component locationComp, String labelText, String title, TagTranslate tagTranslate) {
		
		Frame f = JOptionPane.getFrameForComponent(frameComp);
		dialog = new TagTranslateDialog(f, locationComp, labelText, title, tagTranslate);
		// The constructor built the listeners with the static dialog, which then still referred to
		// the previous instance or null, so they are pointed at the new dialog here, before it is
		// shown.
		buttonSaveCancelListener.setDialog(dialog);
		radioButtonListener.setDialog(dialog);
		dialog.setVisible(true);

		return dialog.isChanged();
	}

	private TagTranslateDialog(Frame frame, Component locationComp, String labelText, String title, TagTranslate tagTranslate) {
		super(frame, title, true);
		
		this.tagTranslate = tagTranslate;


		// Listeners
		buttonSaveCancelListener = new ButtonSaveCancelListener(dialog);
		radioButtonListener = new RadioButtonListener(dialog, tagTranslate.getRadioValues());

		// Buttons
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(buttonSaveCancelListener);
		JButton setButton = new JButton("Set");
		// The shared listener tells Set from Cancel by command; Cancel keeps its label "Cancel" as
		// its default command.
		setButton.setActionCommand("Set");
		setButton.addActionListener(buttonSaveCancelListener);
		// Enter triggers Set.
		getRootPane().setDefaultButton(setButton);

		//	Create a panel that uses BoxLayout.
		JPanel radioButtonPane = new JPanel();
		radioButtonPane.setLayout(new BoxLayout(radioButtonPane, BoxLayout.PAGE_AXIS));
		JLabel label = new JLabel(labelText);
		radioButtonPane.add(label);
		// Must run after the listener is assigned above, because createRadioButtons registers
		// radioButtonListener on each button.
		radioButtonPane.add(createRadioButtons(tagTranslate.getRadioValues(), tagTranslate.getRadioValue()));
		radioButtonPane.add(Box.createRigidArea(new Dimension(0, 5)));
		radioButtonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BoxLayout(buttonPane,
				BoxLayout.LINE_AXIS));
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(cancelButton);
		buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
		buttonPane.add(setButton);


		Container contentPane = getContentPane();
		contentPane.add(radioButtonPane, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);

		pack();
		setLocationRelativeTo(locationComp);
	}

	/**
	 * Creates RadioButtons by providing Strings and selecting one.
	 * @param data the alternatives
	 * @param initialValue initially selected {@link String}.
	 * @return {@link JPanel} containing RadioButtons.
	 */
	private JPanel createRadioButtons(final String[] data, final String initialValue){

		// create RadioButton alternatives
		JRadioButton alt1Button = new JRadioButton(data[0]);
		// The command carries the value string itself, so the listener can pass it on unchanged.
		alt1Button.setActionCommand(data[0]);
		JRadioButton alt2Button = new JRadioButton(data[1]);
		alt2Button.setActionCommand(data[1]);
		// select preselected value
		if(initialValue.equals(data[0]))
			alt1Button.setSelected(true);
		else
			alt2Button.setSelected(true);
		// arrange in group
		ButtonGroup group = new ButtonGroup();
		group.add(alt1Button);
		group.add(alt2Button);
		// Register a listener for the radio buttons.
		alt1Button.addActionListener(radioButtonListener);
		alt2Button.addActionListener(radioButtonListener);

		// Zero rows with one column stacks any number of buttons vertically.
		JPanel radioPanel = new JPanel(new GridLayout(0, 1));
		radioPanel.add(alt1Button);
		radioPanel.add(alt2Button);
		return radioPanel;
	}

	public void setRadioValue(String ret) {
		System.out.println("TagTranslateDialog.setRadioValue() " + ret);
		// Writes straight into the TagTranslate passed in by the caller.
		tagTranslate.setRadioValue(ret);
	}

	public String getRadioValue (){
		return tagTranslate.getRadioValue();
		}
}
