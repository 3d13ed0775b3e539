/*
 * Shows a borderless window with the application's version text above a logo image, centred on the
 * screen. The constructor builds the whole layout. showSplashScreen uses it as a timed startup
 * splash on the calling thread. showAboutBox leaves it open until the user presses the image,
 * which disposes it through mousePressed.
 */
package Splash;

import app.App;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

public class Splash_2 extends JWindow implements MouseListener
{
    public void mousePressed(MouseEvent ev)
    {
        // Hides the window and releases it.
        dispose();
    }

    public void mouseExited(MouseEvent event)
    { }

    public void mouseReleased(MouseEvent event)
    { }

    public void mouseClicked(MouseEvent event)
    { }

    public void mouseEntered(MouseEvent event)
    { }

    // Returns an ImageIcon, or null if the path was invalid.
    protected ImageIcon createImageIcon(String path, String description)
    {
        // A relative path such as the logo's file name is resolved against this class's package on
        // the classpath; when nothing is found, the path is printed to standard error.
        URL imgURL = this.getClass().getResource(path);
        if (imgURL != null)
        {
            return new ImageIcon(imgURL, description);
        }
        else
        {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    public static void showSplashScreen()
    {
        // Splash mode registers no mouse listener, so clicks cannot close it; after the pause the
        // window is only hidden, not disposed.
        Splash_2 splash = new Splash_2(true);

        splash.toFront();
        splash.setAlwaysOnTop(true);
        splash.setVisible(true);
        // Blocks the calling thread for 1.3 seconds while the window is shown; an interrupt just
        // ends the wait early.
        try { Thread.sleep(1300); } catch (Exception e) {};
        splash.setVisible(false);
        splash.setAlwaysOnTop(false);
    }

    public static void showAboutBox()
    {
        // About mode attaches the mouse listener to the image, so the window stays up until the
        // image is pressed.
        Splash_2 splash = new Splash_2(false);

        splash.setAlwaysOnTop(true);
        splash.setVisible(true);
    }

    public Splash_2(boolean isSplash)
    {
        String nombre_app = App.getVersionString();

        this.setLayout(new BorderLayout());
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        Icon icon = createImageIcon("logo_nexo_color.gif","Splash");
        JLabel img = new JLabel(icon, SwingConstants.CENTER);
        if (!isSplash)
        {
            img.addMouseListener(this);
        }
        img.setBackground(Color.white);
        setBackground(Color.white);
        panel.add(img, BorderLayout.CENTER);
        panel.setBackground(Color.white);
        JLabel nombre = new JLabel(nombre_app, SwingConstants.CENTER);
        Font font = nombre.getFont();
        nombre.setFont(new Font(font.getFontName(), Font.BOLD, 16));
        nombre.setBackground(new Color(240,240,240));
        nombre.setBorder(BorderFactory.createEtchedBorder());
        nombre.setOpaque(true);
        panel.add(nombre, BorderLayout.NORTH);
        panel.setBorder(BorderFactory.createEtchedBorder());
        // The window is 80 pixels wider and taller than the logo; for example, a 400x250 image
        // gives a 480x330 window.
        this.setSize(icon.getIconWidth()+80,icon.getIconHeight()+80);
        this.getContentPane().setBackground(Color.white);

        // Center the window
        Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();        
        // Centres by halving the leftover screen space: on a 1920x1080 screen a 480x330 window
        // lands at (720, 375).
        this.setLocation((ss.width-this.getWidth())/2,
            (ss.height-this.getHeight())/2);
        this.add(panel, BorderLayout.CENTER);
        this.doLayout();
    }
}
