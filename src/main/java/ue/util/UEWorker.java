/*
 * Base for background tasks that report progress to listeners as bound properties named "status"
 * and "message", and pass exceptions to UE.displayError on the Swing event thread.
 */
package ue.util;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import ue.UE;

/**
 * A background task whose messages and status Tools.runUEWorker shows.
 */
public abstract class UEWorker<T> extends SwingWorker<T, String>
{
	public static final int STATUS_WORKING = 0;
	public static final int STATUS_CANCEL = 1;
	public static final int STATUS_DONE = 2;

	public void updateStatus(int status)
	{
		// Passing null as the old value makes the change fire on every call, even when the same
		// status is sent twice.
		firePropertyChange("status", null, status);
	}

	public void sendMessage(String message)
	{
		firePropertyChange("message", null, message);
	}

	public void reportError(final Exception ex)
	{
		SwingUtilities.invokeLater(() -> UE.displayError(ex));
	}
}
