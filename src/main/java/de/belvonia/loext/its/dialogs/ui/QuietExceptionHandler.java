package de.belvonia.loext.its.dialogs.ui;

/**
 * Uncaught exception handler that silently ignores all exceptions.
 */
class QuietExceptionHandler implements Thread.UncaughtExceptionHandler {

	final ItsDialogModel dialogModel;

	QuietExceptionHandler(ItsDialogModel model) {
		this.dialogModel = model;
	}

	/**
	 * Empty body: uncaught exceptions of threads using this handler are dropped without output.
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
	}

	@Override
	protected void finalize() throws Throwable {
	}
}
