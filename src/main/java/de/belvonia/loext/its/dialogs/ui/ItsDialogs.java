package de.belvonia.loext.its.dialogs.ui;

import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.loext.its.config.GlobalConfiguration;
import de.belvonia.loext.its.transport.tags.Locales;
import de.belvonia.util.logging.SimpleLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Collection of all configuration dialogs needed to configure the getConfig for
 * the ITSReplacementFilter
 * 
 */
public abstract class ItsDialogs {

	/**
	 * All operation that any instance can do.<br>
	 * {@link OpStates#SAVE} is saving explicit the set of attributes and values
	 * the user chose<br>
	 * {@link OpStates#CANCEL} is cancel the current instance and not saving the
	 * set of attributes and values the user chose<br>
	 * {@link OpStates#REMOVE} is removing the current category instance
	 * 
	 * 
	 */
	public static enum OpStates {
		SAVE, CANCEL, REMOVE;
	}

	/**
	 * Base dialog for all configuration dialog
	 * 
	 */
	public static abstract class ItsDialogBase extends JFrame {
		protected String title;
		protected ItsDialogModel model;
		protected TerminateConfigurationListener listener;
		/**
		 * Default handler shared by all subclasses: every widget event writes its attribute and
		 * values into the model entry for this dialog.
		 */
		protected StateChangeListener stateChangeListener;
		protected JButton save, cancel, remove;

		/**
		 * <b>to establish a most like default LookAnd"Feel"</b>
		 */
		static {
			// Runs once when the class is loaded, before any dialog is built, and sets Nimbus for
			// every Swing component in the application. If Nimbus is not installed nothing
			// changes, and a failure is only printed, so the default look and feel stays.
			try {
				for (UIManager.LookAndFeelInfo look : UIManager
						.getInstalledLookAndFeels()) {
					if ("Nimbus".equals(look.getName())) {
						UIManager.setLookAndFeel(look.getClassName());
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds the parts common to all dialogs; subclass constructors run after this and then
		 * lay out their own widgets, with getOpPanel at SOUTH.
		 */
		public ItsDialogBase(String title,
				TerminateConfigurationListener sclistener) {

			super.setTitle(title);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setResizable(false);

			model = ItsDialogModel.getModel();

			this.title = title;
			this.listener = sclistener;
			// Button labels come from the enum names, e.g. SAVE becomes "save"; renaming a
			// constant changes the visible label.
			this.save = new JButton(OpStates.SAVE.name().toLowerCase());
			this.cancel = new JButton(OpStates.CANCEL.name().toLowerCase());
			this.remove = new JButton(OpStates.REMOVE.name().toLowerCase());

			this.stateChangeListener = new StateChangeListener() {
				@Override
				public void doAction(ItsAttributes attribute,
						ItsDialogBase dialog, String... values) {

					// Reuses the map already stored for the dialog or starts a new one, then
					// stores it back. put replaces any earlier values for the attribute, so each
					// event keeps only the latest input. Arrays.asList gives a fixed-size list
					// backed by the values array.
					Map<ItsAttributes, List<String>> mapping = model
							.getValues(dialog) != null ? model.getValues(dialog) : new HashMap<ItsAttributes, List<String>>();
					mapping.put(attribute, Arrays.asList(values));
					model.setValues(dialog, mapping);

				}
			};

			final JFrame frame = this;

			// Escape anywhere in the window becomes a WINDOW_CLOSING event, so it takes the same
			// path as the title-bar close button. The windowClosing listener below reports a
			// cancel and resets, and DISPOSE_ON_CLOSE disposes the frame.
			getRootPane()
					.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
					.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
							"ItsAction");
			getRootPane().getActionMap().put("ItsAction", new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					frame.dispatchEvent(new WindowEvent(frame,
							WindowEvent.WINDOW_CLOSING));
				}
			});
			this.addKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent evt) {
					if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
						dispose();
					}
				}
			});
			// Register the listeners
			SimpleLog.log("Registering EventListeners");
			save.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Passes the dialog, not the anonymous listener, so the
					// TerminateConfigurationListener can tell which dialog the button belongs to.
					listener.doSave(ItsDialogBase.this);
				}
			});
			cancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					listener.doCancel(ItsDialogBase.this);
				}
			});
			remove.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					listener.doRemove(ItsDialogBase.this);
				}
			});
			// Closing by title bar or Escape always reports a cancel to the listener before
			// resetting the widgets; the shown reset methods only clear widgets, not the values in
			// the model.
			this.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					super.windowClosing(e);
					listener.doCancel(ItsDialogBase.this);
					reset();
				}
			});

		}

		/**
		 * create the operation panel, this panel is the same within all
		 * configuration dialogs
		 * 
		 * @return {@link JPanel} that contains the 3 {@link JButton} that is
		 *         all operation which can be made on the current instance
		 */
		protected JPanel getOpPanel() {
			// Buttons are added in the order save, remove, cancel. The same JButton instances are
			// reused, and a component has only one parent, so calling this more than once moves
			// them into the newest panel.
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.setBorder(BorderFactory.createEtchedBorder());
			panel.add(save);
			panel.add(remove);
			panel.add(cancel);

			save.setAlignmentX(RIGHT_ALIGNMENT);
			cancel.setAlignmentX(RIGHT_ALIGNMENT);

			return panel;
		}

		/**
		 * not necessary method
		 * 
		 * @return {@link JPanel}
		 */
		protected JPanel createTextField() {
			return null;
		}

		/**
		 * not necessary method
		 * 
		 * @return {@link JPanel}
		 */
		protected JPanel createRadioButtons() {
			return null;
		}

		/**
		 * to add any given {@link JComponent} to the dialog, wrapper to
		 * {@link JFrame#add(java.awt.Component, Object)}
		 * 
		 * @param comp
		 *            any {@link JComponent} that is to add to the dialog
		 * @param hints
		 *            the location of the given
		 *            {@link JComponent#java.awt.Container}
		 * @return the concrete {@link ItsDialogBase} instance which belongs to
		 *         the given {@link ItsAttributes} category
		 */
		protected ItsDialogBase addToContentPane(JComponent comp, Object hints) {
			// Returns this so calls can be chained, as the subclass constructors do for NORTH,
			// CENTER and SOUTH.
			this.getContentPane().add(comp, hints);
			return this;
		}

		/**
		 * @see JFrame#setVisible(boolean)
		 */
		public abstract void display();

		/**
		 * releases parts of this object, but not the whole instance
		 */
		public void release() {
		}

		/**
		 * update the updated set of {@link ItsAttributes} and its corresponding
		 * values to the {@link ItsDialogBase} instance
		 * 
		 * @return the {@link ItsDialogBase} instance which contains the updated
		 *         set of {@link ItsAttributes} and its corresponding values
		 */
		public ItsDialogBase update() {
			return this;
		}

		/**
		 * reset the elements of this class to it starting state
		 */
		public abstract void reset();

		/**
		 * convenient method for displaying an error message in a
		 * {@link JOptionPane#showMessageDialog(java.awt.Component, Object)}
		 * 
		 * @param message
		 *            The {@link String} representation of the error message
		 */
		public void displayErrorMessage(String message) {
			// A null parent centres the message on the screen rather than on this frame. The call
			// is modal, so a caller's next step, such as clearing a field, runs only after the
			// message is dismissed.
			JOptionPane.showMessageDialog(null, message);
		}

	}

	/**
	 * A final visible dialog for the {@link ItsAttributes#localeFilterList}
	 * Category<br>
	 * <b>This category have a associated value which represent any of the
	 * {@link Locales}</b>
	 * 
	 */
	@ItsDialogView(category = ItsAttributes.DataCategories.LOCALEFILTER)
	public static class ItsLocFilterDialog extends ItsDialogBase {
		private JList list;
		private JRadioButton include;
		private JRadioButton exclude;
		private JTextField textfield;
		private ButtonGroup bg = new ButtonGroup();

		/**
		 * default constructor
		 * 
		 * @param title
		 *            {@link String} presentation of the title of this dialog
		 *            (Locale Filter)
		 * @param sclistener
		 *            {@link TerminateConfigurationListener}
		 */
		public ItsLocFilterDialog(String title,
				TerminateConfigurationListener sclistener) {
			super(title, sclistener);
			this.include = new JRadioButton("include");

			this.exclude = new JRadioButton("exclude");

			include.setAlignmentX(LEFT_ALIGNMENT);
			exclude.setAlignmentX(LEFT_ALIGNMENT);

			bg.add(include);
			bg.add(exclude);

			// setSelected fires no ActionEvent, so this default is not written to the model;
			// localeFilterType is stored only once the user clicks a button.
			include.setSelected(true);

			JPanel listpanel = new JPanel();

			listpanel.setLayout(new BoxLayout(listpanel, BoxLayout.X_AXIS));
			listpanel
					.setBorder(BorderFactory.createTitledBorder("Locale Filter List"));

			JPanel textPanel = new JPanel();
			textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
			textPanel
					.setBorder(BorderFactory.createTitledBorder("Locale Filter List"));

			this.textfield = new JTextField(GlobalConfiguration.LOCALE_FILTER_TEXTFIELD_NUM_COLS);
			textPanel.add(textfield);
			textfield.setEditable(true);

			this.list = new JList<Object>();
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			// TODO This value have to set dynamic to a size fit the list of
			// locales
			list.setPrototypeCellValue("de-de");

			list.setLayoutOrientation(JList.VERTICAL);
			list.setVisibleRowCount(-1);
			list.setListData(Locales.getNormalizedLocales());

			JScrollPane scrollPane = new JScrollPane(list);
			scrollPane.setPreferredSize(new Dimension(512, 120));
			listpanel.add(scrollPane);

			JPanel radiopanel = new JPanel();

			radiopanel.setLayout(new BoxLayout(radiopanel, BoxLayout.Y_AXIS));
			radiopanel.setBorder(BorderFactory.createTitledBorder("Locale Filter Type"));
			radiopanel.add(include);
			radiopanel.add(exclude);
			radiopanel.setMaximumSize(new Dimension(Integer.MAX_VALUE,
					Integer.MAX_VALUE));

			JPanel centerPanel = new JPanel();
			centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
			centerPanel.add(textPanel);
			centerPanel.add(listpanel);

			addToContentPane(radiopanel, BorderLayout.NORTH).addToContentPane(
					centerPanel, BorderLayout.CENTER).addToContentPane(
					getOpPanel(), BorderLayout.SOUTH);

			include.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stateChangeListener.doAction(ItsAttributes.localeFilterType,
							ItsLocFilterDialog.this, "include");
				}
			});
			exclude.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stateChangeListener.doAction(ItsAttributes.localeFilterType,
							ItsLocFilterDialog.this, "exclude");
				}
			});
			// TODO On this event you also have to check all the entry values (
			// remove empty entries, remove duplicate etc )
			textfield.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {

					// Enter stores the text untrimmed, unlike the key listener below, which trims
					// it.
					stateChangeListener.doAction(ItsAttributes.localeFilterList,
							ItsLocFilterDialog.this, textfield.getText());
				}
			});

			textfield.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Fires on every key release, including arrow and modifier keys. It stores the
					// trimmed text as a single value without splitting at commas, e.g. " de-de,
					// en-us " is stored as "de-de, en-us".
					stateChangeListener.doAction(ItsAttributes.localeFilterList,
							ItsLocFilterDialog.this, textfield.getText().trim());
				}
			});

			list.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					final StringBuffer buffer = new StringBuffer();

					int index = 0;
					for (int i : list.getSelectedIndices()) {

						// Joins the selected locales with ", ". For example, indices 0 and 2 give
						// "<locale0>, <locale2>". An empty selection gives "", which empties both
						// the text field and the stored value.
						if (index > 0)
							buffer.append(", ");
						// The index from getSelectedIndices is passed to
						// Locales.getNormalizedLocale, so it names the clicked entry only while
						// the list data stays the array from Locales.getNormalizedLocales set
						// above, in the same order.
						buffer.append(Locales.getNormalizedLocale(i));
						index++;
					}

					textfield.setText(buffer.toString());

					// setText changes the document but fires no key event, so the key listener on
					// the field does not run; this call is what writes the new selection into the
					// model.
					stateChangeListener.doAction(ItsAttributes.localeFilterList,
							ItsLocFilterDialog.this, buffer.toString().trim());

				}
			});

		}

		@Override
		public void display() {
			setLocationRelativeTo(null);
			pack();
			setVisible(true);
		}

		@Override
		public ItsDialogBase update() {

			// Requires the model to hold a map for this dialog. There is no null check here as in
			// ItsTerminologyDialog.update, so a null map throws NullPointerException.
			for (ItsAttributes its : model.getValues(this).keySet())
				switch (its) {
				case localeFilterType:
					// ButtonGroup ignores setSelected(false), so when the stored list contains
					// neither "include" nor "exclude" the current selection stays as it was.
					exclude.setSelected(model.getValues(this).get(its)
							.contains("exclude"));
					include.setSelected(model.getValues(this).get(its)
							.contains("include"));
					break;
				case localeFilterList:
					// A value stored as one string comes back from List.toString as "[de-de,
					// en-us]", and removing every bracket yields "de-de, en-us". Brackets inside a
					// value are removed too.
					textfield.setText(model.getValues(this).get(its).toString()
							.replaceAll("(\\[|\\])", ""));
				default:
					break;
				}
			return this;
		}

		@Override
		public void reset() {
			// Clears both radio buttons, so neither include nor exclude is selected afterwards;
			// ItsTranslateDialog.reset instead reselects "no".
			textfield.setText("");
			list.clearSelection();
			bg.clearSelection();
		}

	}

	/**
	 * A final visible dialog for the {@link ItsAttributes#locNoteRef} and
	 * {@link ItsAttributes#locNote} Categories<br>
	 * In this category you have to set the ability to add a translate note or a
	 * reference to a translate note<br>
	 * In the case you set a translate note, you have to decide if yout note is
	 * a alert ( can only be used for information that impact the context of an
	 * element or any information that impact all elements )<br>
	 * In the other case if your doesn't impact the context of an element you
	 * have to choose a description note.<br>
	 * At any case you have to set the value of your note<br>
	 * The alternative to set a note is to define an external (
	 * {@link ItsElement}, {@link RequiredType#none} ) value which characterize
	 * the translate note
	 * 
	 * 
	 */
	@ItsDialogView(category = ItsAttributes.DataCategories.LOCALIZATIONNOTE)
	public static class ItsLocNoteDialog extends ItsDialogBase {
		private JRadioButton alert, description;
		private JPanel textPanel;
		private JTextArea locNote;
		private JTextField textfield;
		private ButtonGroup bg = new ButtonGroup();

		/**
		 * default constructor
		 * 
		 * @param title
		 *            {@link String} presentation of the title of this dialog
		 *            (LocalizationNote)
		 * @param sclistener
		 *            {@link TerminateConfigurationListener}
		 */
		public ItsLocNoteDialog(String title,
				TerminateConfigurationListener sclistener) {
			super(title, sclistener);
			this.alert = new JRadioButton("alert");

			this.description = new JRadioButton("description");

			alert.setAlignmentX(LEFT_ALIGNMENT);
			description.setAlignmentX(LEFT_ALIGNMENT);

			bg.add(alert);
			bg.add(description);

			description.setSelected(true);

			JPanel radiopanel = new JPanel();

			radiopanel.setLayout(new BoxLayout(radiopanel, BoxLayout.Y_AXIS));
			radiopanel
					.setBorder(BorderFactory
							.createTitledBorder("Localization Note Type"));
			radiopanel.add(alert);
			radiopanel.add(description);
			radiopanel.setMaximumSize(new Dimension(Integer.MAX_VALUE,
					Integer.MAX_VALUE));

			textPanel = new JPanel();
			textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
			textPanel
					.setBorder(BorderFactory
							.createTitledBorder("Localization Note URI"));

			textfield = new JTextField(23);
			textPanel.add(textfield);
			textfield.setEditable(true);

			JPanel listpanel = new JPanel();
			listpanel.setLayout(new BoxLayout(listpanel, BoxLayout.X_AXIS));
			listpanel
					.setBorder(BorderFactory
							.createTitledBorder("Localization Note"));

			locNote = new JTextArea(5, 23);

			JScrollPane scrollPane = new JScrollPane(locNote);
			scrollPane.setPreferredSize(new Dimension(512, 120));
			listpanel.add(scrollPane);

			JPanel centerPanel = new JPanel();
			centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
			centerPanel.add(textPanel);
			centerPanel.add(listpanel);

			addToContentPane(radiopanel, BorderLayout.NORTH).addToContentPane(
					centerPanel, BorderLayout.CENTER).addToContentPane(
					getOpPanel(), BorderLayout.SOUTH);

			alert.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stateChangeListener.doAction(ItsAttributes.locNoteType,
							ItsLocNoteDialog.this, "alert");
				}
			});
			description.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stateChangeListener.doAction(ItsAttributes.locNoteType,
							ItsLocNoteDialog.this, "description");
				}
			});

			/*
			 * The only way to implement the "or" constraint ( user
			 * might/should set the localization note element OR the
			 * localization note attribute ) is to disable the
			 * TextField or the TextArea by the inputs
			 */
			textfield.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {

					// keyReleased runs after the character is in the field. Typing into the
					// reference while the note has text therefore shows the message and then
					// clears the reference. doAction is skipped, so the model keeps the previous
					// reference.
					if (!locNote.getText().isEmpty()) {
						displayErrorMessage("You can only set a localization Note Reference or a Localization Node");
						textfield.setText("");
					} else
						stateChangeListener.doAction(ItsAttributes.locNoteRef,
								ItsLocNoteDialog.this, textfield.getText());
				}
			});

			locNote.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Mirror of the reference check: any text in the reference makes typing in the
					// note show the message and clear the note without storing it.
					if (!textfield.getText().isEmpty()) {
						displayErrorMessage("You can only set a localization Note Reference or a Localization Node");
						locNote.setText("");
					} else
						stateChangeListener.doAction(ItsAttributes.locNote,
								ItsLocNoteDialog.this, locNote.getText());
				}
			});

		}

		@Override
		public void display() {
			setLocationRelativeTo(null);
			pack();
			setVisible(true);

		}

		@Override
		public ItsDialogBase update() {

			for (ItsAttributes its : model.getValues(this).keySet())
				switch (its) {
				case locNoteType:
					alert.setSelected(model.getValues(this).get(its)
							.contains("alert"));
					description.setSelected(model.getValues(this).get(its)
							.contains("description"));
					break;
				case locNoteRef:
					textfield.setText(model.getValues(this).get(its).toString()
							.replaceAll("(\\[|\\])", ""));
					break;
				case locNote:
					// Same bracket removal as above, so a stored note "see [1]" is shown as "see
					// 1"; a list with several values is shown joined by ", ".
					locNote.setText(model.getValues(this).get(its).toString()
							.replaceAll("(\\[|\\])", ""));
					break;
				default:
					break;
				}
			return this;
		}

		@Override
		public void reset() {
			bg.clearSelection();
			textfield.setText("");
			locNote.setText("");
		}
	}

	/**
	 * A final visible dialog for the {@link ItsAttributes#term},
	 * {@link ItsAttributes#termInfoRef} and {@link ItsAttributes#termConfidence}
	 * Categories The User sets if they mark a term or not, if they mark a term<br>
	 * They have two further possibilities:<br>
	 * (a) They mark a term by using a reference to another term (
	 * {@link ItsAttributes#termInfoRef} )<br>
	 * And optional they set the confidence of their term that their are correct.<br>
	 * 
	 * 
	 */
	@ItsDialogView(category = ItsAttributes.DataCategories.TERMINOLOGY)
	public static class ItsTerminologyDialog extends ItsDialogBase {
		private JRadioButton yes, no;
		private JTextField termInfoRef;
		private JTextField termConfidence;
		private ButtonGroup bg = new ButtonGroup();

		public ItsTerminologyDialog(String title,
				TerminateConfigurationListener sclistener) {
			super(title, sclistener);
			this.yes = new JRadioButton("yes");

			this.no = new JRadioButton("no");

			yes.setAlignmentX(LEFT_ALIGNMENT);
			no.setAlignmentX(LEFT_ALIGNMENT);

			bg.add(yes);
			bg.add(no);

			// As in the other dialogs, this default reaches the model only after the user clicks a
			// button.
			no.setSelected(true);

			JPanel radiopanel = new JPanel();
			radiopanel.setLayout(new BoxLayout(radiopanel, BoxLayout.Y_AXIS));
			radiopanel.setBorder(BorderFactory.createTitledBorder("Is term?"));
			radiopanel.add(yes);
			radiopanel.add(no);

			radiopanel.setMaximumSize(new Dimension(Integer.MAX_VALUE,
					Integer.MAX_VALUE));

			JPanel textPanel = new JPanel();
			textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
			textPanel
					.setBorder(BorderFactory
							.createTitledBorder("Term Information Reference"));

			termInfoRef = new JTextField(23);
			textPanel.add(termInfoRef);
			termInfoRef.setEditable(true);

			JPanel termConfidencePanel = new JPanel();
			termConfidencePanel.setLayout(new BoxLayout(termConfidencePanel,
					BoxLayout.Y_AXIS));
			termConfidencePanel
					.setBorder(BorderFactory
							.createTitledBorder("Term Confidence [0.0-1.0]"));

			termConfidence = new JTextField(23);
			termConfidencePanel.add(termConfidence);
			termInfoRef.setEditable(true);

			JPanel centerPanel = new JPanel();
			centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
			centerPanel.add(textPanel);
			centerPanel.add(termConfidencePanel);

			addToContentPane(radiopanel, BorderLayout.NORTH).addToContentPane(
					centerPanel, BorderLayout.CENTER).addToContentPane(
					getOpPanel(), BorderLayout.SOUTH);

			yes.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stateChangeListener
							.doAction(ItsAttributes.term, ItsTerminologyDialog.this, "yes");
				}
			});
			no.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stateChangeListener
							.doAction(ItsAttributes.term, ItsTerminologyDialog.this, "no");
				}
			});
			termInfoRef.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					stateChangeListener.doAction(ItsAttributes.termInfoRef,
							ItsTerminologyDialog.this, termInfoRef.getText());
				}
			});
			termConfidence.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {

					// Runs after every key release, so the check sees the text including the key
					// just typed. Partial input from 0.0 to 1.0 passes while typing: "", "0", "0.",
					// ".75", "0.12345678", "1" and "1.0" match, "25" and "1.5" do not. At most eight
					// digits may follow a dot. On a mismatch the whole field is cleared but doAction
					// is not called, so the model keeps the last accepted text rather than an empty
					// one.
					final String text = termConfidence.getText();

					// only accept (partial) decimal input, otherwise clear the field
					if (text.matches("(0?(\\.\\d{0,8})?|1(\\.0{0,8})?)"))
						stateChangeListener.doAction(ItsAttributes.termConfidence,
								ItsTerminologyDialog.this, termConfidence.getText());
					else
						termConfidence.setText("");
				}
			});

		}

		@Override
		public void display() {
			setLocationRelativeTo(null);
			pack();
			setVisible(true);
		}

		@Override
		public ItsDialogBase update() {

			// The only update here that tolerates a missing map; it then leaves the widgets
			// unchanged.
			if (model.getValues(this) == null)
				return this;
			for (ItsAttributes its : model.getValues(this).keySet())
				switch (its) {
				case term:
					// Same ButtonGroup rule as in ItsLocFilterDialog.update: a list with neither
					// "yes" nor "no" leaves the current selection in place.
					yes.setSelected(model.getValues(this).get(its)
							.contains("yes"));
					no.setSelected(model.getValues(this).get(its)
							.contains("no"));

					break;
				case termInfoRef:
					termInfoRef.setText(model.getValues(this).get(its)
							.toString().replaceAll("(\\[|\\])", ""));
					break;
				case termConfidence:
					termConfidence.setText(model.getValues(this).get(its)
							.toString().replaceAll("(\\[|\\])", ""));
					break;
				}
			return this;
		}

		@Override
		public void reset() {
			bg.clearSelection();
			termConfidence.setText("");
			termInfoRef.setText("");
		}
	}

	/**
	 * A final visible dialog for {@link ItsAttributes#translate} Category<br>
	 * If the ItsReplacementFilter set this category to true or false<br>
	 * should be based on the values assign to {@link ItsElement}
	 * 
	 * 
	 */
	@ItsDialogView(category = ItsAttributes.DataCategories.TRANSLATE)
	public static class ItsTranslateDialog extends ItsDialogBase {
		private JRadioButton yes, no;
		private ButtonGroup bg = new ButtonGroup();

		/**
		 * default constructor
		 * 
		 * @param title
		 *            {@link String} presentation of the title of this dialog
		 *            (Translate)
		 * @param sclistener
		 *            {@link TerminateConfigurationListener}
		 */
		public ItsTranslateDialog(String title,
				TerminateConfigurationListener sclistener) {
			super(title, sclistener);
			this.yes = new JRadioButton("yes");

			this.no = new JRadioButton("no");

			yes.setAlignmentX(LEFT_ALIGNMENT);
			no.setAlignmentX(LEFT_ALIGNMENT);

			bg.add(yes);
			bg.add(no);

			no.setSelected(true);

			JPanel radiopanel = new JPanel();
			radiopanel.setLayout(new BoxLayout(radiopanel, BoxLayout.Y_AXIS));
			radiopanel.setBorder(BorderFactory.createTitledBorder("Translate?"));
			radiopanel.add(yes);
			radiopanel.add(no);

			radiopanel.setMaximumSize(new Dimension(Integer.MAX_VALUE,
					Integer.MAX_VALUE));
			addToContentPane(radiopanel, BorderLayout.NORTH).addToContentPane(
					getOpPanel(), BorderLayout.SOUTH);

			yes.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stateChangeListener.doAction(ItsAttributes.translate,
							ItsTranslateDialog.this, "yes");
				}
			});
			no.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stateChangeListener.doAction(ItsAttributes.translate,
							ItsTranslateDialog.this, "no");
				}
			});

		}

		@Override
		public void display() {
			// Seeds translate = "no" when nothing is stored yet, so the model matches the "no"
			// button selected in the constructor, whose state is not reported until clicked.
			// Requires getValues(this) to return a map; the entry is put into that returned map
			// directly.
			if (model.getValues(this).isEmpty())
				model.getValues(this).put(ItsAttributes.translate, Arrays.asList("no"));
			setLocationRelativeTo(null);
			pack();
			setVisible(true);
		}

		@Override
		public ItsDialogBase update() {
			for (ItsAttributes its : model.getValues(this).keySet())
				switch (its) {
				case translate:
					// Reads only the first value, so the list for translate must hold at least one
					// entry; the shown code only ever stores exactly one, "yes" or "no".
					yes.setSelected(model.getValues(this).get(its).get(0)
							.equals("yes"));
					no.setSelected(model.getValues(this).get(its).get(0)
							.equals("no"));

					break;
				default:
					break;
				}
			return this;
		}

		@Override
		public void reset() {
			bg.clearSelection();
			// Reselects "no" after clearing so the widget matches the "no" default that display
			// seeds into the model.
			no.setSelected(true);
		}
	}

	/**
	 * Interface to notify the configuration dialog that this dialog should be
	 * closed<br>
	 * In detail it should saved, removed or doCanceled
	 * 
	 * 
	 */
	public static interface TerminateConfigurationListener {
		/**
		 * Each method receives the dialog whose button or window event fired.
		 */
		public void doSave(ItsDialogBase dialog);

		public void doRemove(ItsDialogBase dialog);

		public void doCancel(ItsDialogBase dialog);
	}

	/**
	 * Notified when the user changes a value of a dialog
	 */
	public static interface StateChangeListener {
		/**
		 * The values are stored in the given order as one list per attribute; every caller shown
		 * here passes a single string.
		 */
		public void doAction(ItsAttributes attribute, ItsDialogBase dialog,
				String... values);
	}
}
