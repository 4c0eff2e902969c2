package de.belvonia.loext.its.dialogs.ui;

import de.belvonia.its.ds.ItsAttributes;
import de.belvonia.its.ds.ItsAttributes.DataCategories;
import de.belvonia.its.util.Util;
import de.belvonia.loext.its.dialogs.ui.ItsDialogs.ItsDialogBase;
import de.belvonia.loext.its.dialogs.ui.ItsDialogs.TerminateConfigurationListener;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Handles dialog view resp. which View is displayed.
 *
 */
public final class ItsDialogModel  {

	/**
	 * Runs a dialog task on its own thread, skipping it while another task is being displayed.
	 */
	public static class ConcurrentDialogTask implements Runnable {

		/**
		 * One shared instance: setTask replaces the runnable for every later start.
		 */
		private static final ConcurrentDialogTask task = new ConcurrentDialogTask();
		private static final AtomicBoolean display = new AtomicBoolean(false);

		private Runnable runnable;
		
		private ConcurrentDialogTask() {};

		public static ConcurrentDialogTask setTask(Runnable run){
			task.runnable = run;
			return task;
		}

		public ConcurrentDialogTask start(){
			new Thread(this).start();
			return this;
		}

		/**
		 * Lets callers clear the display flag from outside run.
		 */
		public static synchronized void reset(){
			display.set(false);
		}
		
		@Override
		public void run() {
			// A run that finds display set returns without running its runnable; checking and
			// setting is one step, so of two runs at once only one goes on.
			if(display.compareAndSet(false, true)){
				try {
					runnable.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after a caught exception too, so a failing task does not block later
				// ones.
				display.set(false);
			}
		}
	}

	private File lastDir;
	private Map<ItsDialogs.ItsDialogBase, Map<ItsAttributes, List<String>>> views;
	private Map<DataCategories, ItsDialogBase> datacategories = new HashMap<DataCategories, ItsDialogs.ItsDialogBase>();

	// fc
	private JFileChooser filechooser;

	//singleton
	private static ItsDialogModel model;

	private Map<DataCategories, String> nameMapping;

	//singleton
	private ItsDialogModel() {
		this.views = new HashMap<ItsDialogBase, Map<ItsAttributes,List<String>>>();
		this.nameMapping = new HashMap<DataCategories, String>();
		nameMapping.put(ItsAttributes.DataCategories.TRANSLATE, "Translate");
		nameMapping.put(ItsAttributes.DataCategories.LOCALIZATIONNOTE, "Localization Note");
		nameMapping.put(ItsAttributes.DataCategories.TERMINOLOGY, "Terminology");
		nameMapping.put(ItsAttributes.DataCategories.LOCALEFILTER, "Locale Filter");

		createFC();
	}

	private void createFC(){

		this.filechooser = new JFileChooser();

		// set default dir
		filechooser.setCurrentDirectory(new File(System.getProperty("user.dir")));

		// specifieren den Filefilter
		filechooser.setFileFilter(new FileFilter() {

			@Override
			public String getDescription() {
				return "(*.xlf, *.xliff) XLIFF Document File";
			}

			@Override
			public boolean accept(File f) {
				// Directories are accepted so the user can navigate; the suffix test is
				// case-sensitive and needs no dot.
				return f.isDirectory() || f.getName().endsWith("xlf") || f.getName().endsWith("xliff");
			}
		});
	}

	// package access to the file chooser for tasks of this package
	JFileChooser getFilechooser() {
		return filechooser;
	}
	
	public void displayFC(final boolean save, final Util.Executor<File> exe){

		// lastDir is set only after an approved selection, so a cancelled dialog keeps the
		// previous directory.
		if(lastDir != null)
			filechooser.setCurrentDirectory(lastDir);

		File file = null;
		int option = 0;
		if (save)
			option = filechooser.showSaveDialog(null);
		else
			option = filechooser.showOpenDialog(null);
		if (option == JFileChooser.APPROVE_OPTION) {
			file = filechooser.getSelectedFile();
			exe.execute(file);
		}

		if (file != null)
			this.lastDir = file.getParentFile();

	}

	public static ItsDialogModel getModel() {
		// Created on the first call and reused afterwards.
		return model != null ? model : (model = new ItsDialogModel());
	}

	protected void registerView(ItsDialogBase dialog) {
		// The view starts with null values; getValues returns null until setValues is called.
		views.put(dialog, null);
	}

	protected void registerDc(DataCategories category, ItsDialogBase dialog) {
		datacategories.put(category, dialog);
	}

	/*
	 * Loads display for datacategory.
	 */
	public ItsDialogBase load (DataCategories category, TerminateConfigurationListener listener) {

		// Only the first call per category creates a dialog; later calls return the cached dialog,
		// which then reports to the listener of this call.
		if (datacategories.containsKey(category))
			datacategories.get(category).listener = listener;
		else
			// Not existing, create!
			try {
				for (Class<?> clazz : ItsDialogs.class.getClasses()) {

					ItsDialogView annotation = clazz.getAnnotation(ItsDialogView.class);
					if (clazz.isAnnotationPresent(ItsDialogView.class)
							&& !datacategories.containsKey(category)
							&& annotation.category().equals(category)) {

							Constructor<?> constructor;
							// A matching class needs a public constructor taking a String title
							// and a TerminateConfigurationListener.
							constructor = clazz.getConstructor(String.class, TerminateConfigurationListener.class);
							// A category missing from nameMapping makes concat throw; the catch
							// below swallows it and load returns null.
							String title = "Edit ".concat(nameMapping.get(annotation.category()));

							ItsDialogBase instance = (ItsDialogBase) constructor.newInstance(title, listener);
							registerDc(annotation.category(), instance);
							registerView(instance);
							break;
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		return datacategories.get(category);
	}


	/**
	 * Gets dataCategory values for corresponding view
	 */
	public Map<ItsAttributes, List<String>> getValues(ItsDialogBase view) {
		return views.get(view);
	}

	public void setValues(ItsDialogBase view, Map<ItsAttributes, List<String>> values) {
		views.put(view, values);
	}
}
