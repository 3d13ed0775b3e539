/*
 * Starts the application by registering BodyGuard and showing a splash screen. On the Event
 * Dispatch Thread it then installs the Substance skin, falling back to the system look and feel.
 * It sets ConfFile.isCIOSLX from the first command-line argument and opens the main frame centered
 * and non-resizable.
 */
package tellezo;

import Splash.Splash_2;

import bodyguard.BodyGuard;

import bsocket.ConfFile;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jvnet.substance.skin.SubstanceOfficeSilver2007LookAndFeel;

public class Main {

	static final String appVersion = "1.0";

	// ---------------------------------------------------------------------------
	/* Funcion centrar formulario */
	static public void CenterFrame(JFrame f) {

		// The frame must already have its size; for example, an 800x600 frame on a 1920x1080
		// screen goes to (560, 240).
		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
		f.setLocation((ss.width / 2) - (f.getWidth() / 2),
				(ss.height / 2) - (f.getHeight() / 2));
	}
	static public boolean isCIOSLXMode(String[] args) {
        boolean cioslxMode = false;
        if (args != null && args.length > 0) {
        	// Only a first argument of "1" enables the mode; null, no arguments or any other value
        	// leave it off.
        	if (args[0].compareToIgnoreCase("1") == 0) {
        		cioslxMode = true;
        	}
        }
        return cioslxMode;
	}

	// Main
	public static void main(final String[] args) {
		BodyGuard.registerGuard();
		// Shown before any look and feel, while this thread sleeps.
		Splash_2.showSplashScreen();
		// Substance must be installed, and every component built, on the Event Dispatch Thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
				    UIManager.setLookAndFeel(new SubstanceOfficeSilver2007LookAndFeel());
				} catch (Exception e) {
				    // something went wrong
					try {
				        UIManager.setLookAndFeel(
				            UIManager.getSystemLookAndFeelClassName());
				    } catch (Exception f) {
				        // Don't care
				    }
				}

				JFrame.setDefaultLookAndFeelDecorated(true);
				JDialog.setDefaultLookAndFeelDecorated(true);

				// Set before MainFrame is built, because the ConfFile constructor reads this flag
				// when it runs.
				if (isCIOSLXMode(args)) {
					ConfFile.isCIOSLX = true;
				} else {
					ConfFile.isCIOSLX = false;
				}
				MainFrame frame = new MainFrame();
				CenterFrame(frame);
				frame.setResizable(false);
				frame.setVisible(true);
			}
		});
	}

}
