/*
 * Installs the default handler, lets a thread die of an uncaught exception, then polls open
 * windows for about ten seconds until the error dialog appears. It checks the dialog's message
 * before disposing of it.
 */
package bodyguard;

import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

public class BodyGuardTest {

	@Test
	public void anUncaughtErrorReachesTheUser() throws Exception {
		BodyGuard.registerGuard();
		Thread t = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("fallo de prueba");
			}
		});
		t.start();
		t.join();
		for (int tries = 0; tries < 100; tries++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible() && "Error inesperado".equals(((JDialog) w).getTitle())) {
					// showMessageDialog places the JOptionPane as the dialog's only content
					// component.
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					assertTrue(pane.getMessage().toString().contains("fallo de prueba"));
					w.dispose();
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}
}
