/*
 * Lets a worker thread drive a Swing ProgressMonitor. The constructor fixes the range at 0 to 100
 * and sets no popup delay. Each overridden setter and close() queues the inherited call with
 * invokeLater and returns before it runs, and queued calls run in the order they were made.
 */
package UI;

import java.awt.Component;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

/**
 * Progress window that shows at once. It is driven from a transfer thread, so each call is handed
 * to the Event Dispatch Thread.
 */
public class CustomProgressMonitor extends ProgressMonitor {

	public CustomProgressMonitor(Component parent, Object message) {
		super(parent, message, null, 0, 100);
		setMillisToDecideToPopup(0);
		setMillisToPopup(0);
	}

	public void setNote(final String note) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// CustomProgressMonitor.super reaches the ProgressMonitor method, since a plain
				// super here would mean the anonymous Runnable's superclass.
				CustomProgressMonitor.super.setNote(note);
			}
		});
	}

	public void setMinimum(final int m) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				CustomProgressMonitor.super.setMinimum(m);
			}
		});
	}

	public void setMaximum(final int m) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				CustomProgressMonitor.super.setMaximum(m);
			}
		});
	}

	public void setProgress(final int nv) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				CustomProgressMonitor.super.setProgress(nv);
			}
		});
	}

	public void close() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Close is queued like the updates, so it never runs ahead of a setProgress posted
				// before it.
				CustomProgressMonitor.super.close();
			}
		});
	}
}
