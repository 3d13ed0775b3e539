package bodyguard;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows the user any error that no code catches, in whatever thread it happens.
 */
public class BodyGuard {

	public static void registerGuard() {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, final Throwable e) {
				e.printStackTrace();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(null, e.toString(), "Error inesperado",
								JOptionPane.ERROR_MESSAGE);
					}
				});
			}
		});
	}
}
