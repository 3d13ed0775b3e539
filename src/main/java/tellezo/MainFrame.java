/*
 * Builds the main window: a connection panel (Ethernet host or USB, and a password), checkboxes
 * for the five configuration areas, and one button per job. Each job button starts a CentralJob
 * thread. Its run() logs in through BSocket and stores in ConfFile's static fields whether the
 * central is Tekna and which sector layout applies. It then calls that button's work() and shows
 * the returned text, or the error, in a dialog queued to the Event Dispatch Thread.
 */
package tellezo;

import Splash.Splash_2;

import UI.CustomProgressMonitor;

import app.App;

import bsocket.BSocket;
import bsocket.CIOFlashSectors;
import bsocket.CommEth;
import bsocket.CommInterface;
import bsocket.CommUSB;
import bsocket.ConfFile;
import bsocket.FlashSectors;
import bsocket.SLXFlashSectors;
import bsocket.SectorWidth;
import bsocket.SeleniaFlashSectors;
import bsocket.TeknaFlashSectors;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class MainFrame extends JFrame {

	/**
	 * Order matters: index i labels the checkbox areas[i] and matches ranges[i] in the send
	 * action.
	 */
	static final String[] areaNames = { "Programación general", "Agenda general",
			"Agendas individuales", "Configuración preatendedor", "Placa E/S" };

	JRadioButton ethernet = new JRadioButton("Ethernet", true);
	JRadioButton usb = new JRadioButton("USB");
	JTextField host = new JTextField(15);
	JPasswordField password = new JPasswordField(BSocket.MAX_PASSWD_LEN);
	JCheckBox[] areas = new JCheckBox[areaNames.length];

	/**
	 * A job on the central. The constructor takes the link and password on the Event Dispatch
	 * Thread; run() connects, detects the central's type, does the job and closes.
	 */
	abstract class CentralJob extends Thread {
		CommInterface iface;
		String passwd;

		CentralJob() {
			if (ethernet.isSelected()) {
				iface = new CommEth(host.getText());
			} else {
				iface = new CommUSB();
			}
			passwd = new String(password.getPassword());
		}

		/** Returns the message for the user. */
		abstract String work(BSocket bs) throws Exception;

		public void run() {
			BSocket bs = null;
			String msg;
			int type = JOptionPane.INFORMATION_MESSAGE;

			try {
				bs = new BSocket(iface, passwd);
				// Set before work() runs, because work reads esTekna and flashSectors; isCIOSLX,
				// set elsewhere, chooses between the two pairs of layouts.
				ConfFile.esTekna = bs.isTekna();
				if (ConfFile.isCIOSLX) {
					ConfFile.flashSectors = ConfFile.esTekna ? new CIOFlashSectors()
							: new SLXFlashSectors();
				} else {
					ConfFile.flashSectors = ConfFile.esTekna ? new TeknaFlashSectors()
							: new SeleniaFlashSectors();
				}
				msg = work(bs);
			} catch (Exception e) {
				// Any failure, in login or in work(), becomes an error dialog, and the socket is
				// still closed in finally.
				e.printStackTrace();
				msg = e.getMessage();
				type = JOptionPane.ERROR_MESSAGE;
			} finally {
				if (bs != null) {
					bs.Close();
				}
			}
			// Copied into finals so the Runnable can capture them.
			final String text = msg;
			final int kind = type;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(MainFrame.this, text, getTitle(), kind);
				}
			});
		}
	}

	public MainFrame() {
		super(App.getVersionString());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		ButtonGroup group = new ButtonGroup();
		group.add(ethernet);
		group.add(usb);
		// USB can be picked only when CommUSB reports its library; Ethernet starts selected.
		usb.setEnabled(CommUSB.libraryFound());
		JPanel conn = new JPanel(new GridLayout(3, 2, 4, 4));
		conn.setBorder(BorderFactory.createTitledBorder("Conexión"));
		conn.add(ethernet);
		conn.add(host);
		conn.add(usb);
		conn.add(new JLabel());
		conn.add(new JLabel("Contraseña:"));
		conn.add(password);

		JPanel areaPanel = new JPanel(new GridLayout(areaNames.length, 1));
		areaPanel.setBorder(BorderFactory.createTitledBorder("Áreas a enviar"));
		for (int i = 0; i < areaNames.length; i++) {
			// Only the first area, general programming, starts checked.
			areas[i] = new JCheckBox(areaNames[i], i == 0);
			areaPanel.add(areas[i]);
		}

		JPanel buttons = new JPanel(new GridLayout(5, 1, 4, 4));
		buttons.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		buttons.add(button("Recibir configuración...", new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// true opens a save dialog; a cancelled dialog starts no job.
				final String path = chooseFile(true);
				if (path == null) {
					return;
				}
				new CentralJob() {
					String work(BSocket bs) throws Exception {
						// A new monitor for each transfer, set on BSocket before the call that
						// uses it.
						bs.ProgressMonitor = new CustomProgressMonitor(MainFrame.this, "Recibir configuración");
						ConfFile cf = bs.getConfiguration(ConfFile.esTekna, false);
						if (ConfFile.isCIOSLX) {
							cf.writeToFileX(path);
						} else {
							cf.writeToFile(path);
						}
						return "Configuración de " + cf.getPBXID() + " guardada en " + path;
					}
				}.start();
			}
		}));
		buttons.add(button("Enviar configuración...", new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				final String path = chooseFile(false);
				if (path == null) {
					return;
				}
				// Checkbox states are copied here, on the Event Dispatch Thread, so clicks made
				// later do not change a send already started.
				final boolean[] send = new boolean[areas.length];
				for (int i = 0; i < areas.length; i++) {
					send[i] = areas[i].isSelected();
				}
				new CentralJob() {
					String work(BSocket bs) throws Exception {
						ConfFile cf = new ConfFile();
						if (ConfFile.isCIOSLX) {
							cf.readFromFileX(path);
						} else {
							cf.readFromFile(path);
						}
						FlashSectors fs = ConfFile.flashSectors;
						// Ranges come from the layout chosen in run() for the detected central, in
						// the same order as areaNames.
						SectorWidth[] ranges = { fs.getProgGral(), fs.getAgendaGral(), fs.getAgendaIndividual(),
								fs.getConfigPreat(), fs.getPlacaES() };
						for (int i = 0; i < ranges.length; i++) {
							if (send[i]) {
								// Each selected area is its own sendConfiguration call, so each
								// gets its own monitor.
								bs.ProgressMonitor = new CustomProgressMonitor(MainFrame.this, "Enviar configuración");
								bs.sendConfiguration("Enviando " + areaNames[i] + "...", cf, ranges[i]);
							}
						}
						return "Configuración enviada a " + cf.getPBXID() + ".";
					}
				}.start();
			}
		}));
		buttons.add(button("Fijar fecha y hora", new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				new CentralJob() {
					String work(BSocket bs) throws Exception {
						// The text returned by setDate is shown to the user.
						return "Fecha y hora fijadas: " + bs.setDate(Calendar.getInstance());
					}
				}.start();
			}
		}));
		buttons.add(button("Reiniciar central", new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				new CentralJob() {
					String work(BSocket bs) throws Exception {
						bs.resetCentral();
						return "La central se está reiniciando.";
					}
				}.start();
			}
		}));
		buttons.add(button("Acerca de...", new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				Splash_2.showAboutBox();
			}
		}));

		JPanel left = new JPanel(new BorderLayout());
		left.add(conn, BorderLayout.NORTH);
		left.add(areaPanel, BorderLayout.CENTER);
		getContentPane().add(left, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.EAST);
		pack();
	}

	JButton button(String text, ActionListener action) {
		JButton b = new JButton(text);
		b.addActionListener(action);
		return b;
	}

	/** Returns the chosen file's path, or null when cancelled. */
	String chooseFile(boolean save) {
		JFileChooser chooser = new JFileChooser();
		int r = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		if (r != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile().getPath();
	}
}
