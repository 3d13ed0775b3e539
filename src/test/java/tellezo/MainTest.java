/*
 * Starts the program through Main.main and drives its windows from the test thread. find searches
 * the component tree depth first, visible polls the open windows, and clicks and mouse presses go
 * through invokeAndWait so they run on the Event Dispatch Thread. A second test checks which
 * arguments select CIOSLX mode.
 */
package tellezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Splash.Splash_2;

import app.App;

import bsocket.ConfFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;
import org.jvnet.substance.skin.SubstanceOfficeSilver2007LookAndFeel;

public class MainTest {

	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			// The cast to AbstractButton runs only when text is given, so a null text matches the
			// first component of the type in depth-first order.
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T extends Window> T visible(Class<T> type) throws Exception {
		for (int tries = 0; tries < 100; tries++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isVisible()) {
					return type.cast(w);
				}
			}
			Thread.sleep(100);
		}
		// Null after 100 tries 100 ms apart, about ten seconds.
		return null;
	}

	@Test
	public void startsInCIOSLXModeAndOpensTheAboutBox() throws Exception {
		Main.main(new String[] { "1" });
		final MainFrame frame = visible(MainFrame.class);
		assertNotNull(frame);
		assertTrue(UIManager.getLookAndFeel() instanceof SubstanceOfficeSilver2007LookAndFeel);
		assertTrue(ConfFile.isCIOSLX);
		assertEquals(App.getVersionString(), frame.getTitle());

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				find(frame, AbstractButton.class, "Acerca de...").doClick();
			}
		});
		final Splash_2 about = visible(Splash_2.class);
		assertNotNull(about);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JLabel logo = find(about, JLabel.class, null);
				// A press on the about box's first label should hide it; invokeAndWait returns
				// after the press is handled, so visibility is checked straight away.
				logo.dispatchEvent(new MouseEvent(logo, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
			}
		});
		assertFalse(about.isVisible());
	}

	@Test
	public void onlyAFirstArgumentOf1SelectsCIOSLX() {
		assertTrue(Main.isCIOSLXMode(new String[] { "1", "x" }));
		assertFalse(Main.isCIOSLXMode(new String[] { "2" }));
		assertFalse(Main.isCIOSLXMode(new String[0]));
		// A null or empty argument array gives false, not an error.
		assertFalse(Main.isCIOSLXMode(null));
	}
}
