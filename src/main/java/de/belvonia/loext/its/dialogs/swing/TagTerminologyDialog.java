package de.belvonia.loext.its.dialogs.swing;

import de.belvonia.loext.its.transport.tags.TagTerminology;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog of ITS Terminology element.
 */
public class TagTerminologyDialog extends TagDialogBase  {

	/**
	 * Holds the most recent dialog only; each showDialog call replaces it.
	 */
	private static TagTerminologyDialog dialog;

	/**
	 * Builds a yes/no term choice and a confidence field; the content pane gets the term panel at
	 * NORTH and the confidence panel at CENTER.
	 */
	public TagTerminologyDialog(Frame f, Component locationComp, String labelText, String title, TagTerminology tagTerminology) {

		// Passed true; showDialog reads isChanged right after setVisible, so the result reflects
		// user edits only if the dialog blocks until closed.
		super(f, title, true);


		//Create the radio buttons.
		ButtonGroup isTermGroup = new ButtonGroup();
		JRadioButton termYes = new JRadioButton("yes");
		JRadioButton termNo = new JRadioButton("no");
		JTextField termConfidenceTextField = new JTextField(23);
		JTextField refInfoTermTextField = new JTextField(23);

		JLabel termLabel = new JLabel("Term?");
		JLabel termConfidenceLabel = new JLabel("Term Confidence");
		JLabel refInfoTermLabel = new JLabel("Term Information Reference");

		JPanel termPanel = new JPanel();
		termPanel.setLayout(new BoxLayout(termPanel, BoxLayout.Y_AXIS));
		termPanel.setBorder(BorderFactory.createEtchedBorder());
		termPanel.add(termLabel);
		// The group keeps yes and no mutually exclusive; neither starts selected.
		isTermGroup.add(termYes);
		isTermGroup.add(termNo);
		termPanel.add(termYes);
		termPanel.add(termNo);

		JPanel termConfidencePanel = new JPanel();
		termConfidencePanel.setLayout(new BoxLayout(termConfidencePanel, BoxLayout.Y_AXIS));
		termConfidencePanel.setBorder(BorderFactory.createEtchedBorder());
		termConfidencePanel.add(termConfidenceLabel);
		termConfidencePanel.add(Box.createHorizontalGlue());
		termConfidencePanel.add(termConfidenceTextField);

		JPanel termInfoRefPanel = new JPanel();
		termInfoRefPanel.setLayout(new BoxLayout(termInfoRefPanel, BoxLayout.Y_AXIS));
		termInfoRefPanel.setBorder(BorderFactory.createEtchedBorder());

		Container container = getContentPane();
		container.add(termPanel, BorderLayout.NORTH);
		container.add(termConfidencePanel, BorderLayout.CENTER);
		// Packing first gives the window its size, which setLocationRelativeTo needs to place it.
		pack();
		setLocationRelativeTo(locationComp);
	}

	/**
	 * Displays the dialog.
	 * @param frameComp component whose frame hosts the view
	 * @param locationComp under which {@link Component} should this view display?
	 * @param labelText Label text for this component
	 * @param title window title
	 * @param tagTerminology initialization values for this {@link TagTerminology}
	 * @return true when changes which should be saved occurred.
	 */
	public static boolean showDialog(Component frameComp,
			Component locationComp, String labelText, String title,
			TagTerminology tagTerminology) {

		// A null or frameless component yields JOptionPane's shared root frame as owner.
		Frame f = JOptionPane.getFrameForComponent(frameComp);

		dialog = new TagTerminologyDialog(f, locationComp, labelText, title, tagTerminology);
		dialog.setVisible(true);
		
		return dialog.isChanged();
	}
}
