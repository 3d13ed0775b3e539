/*
 * Tests BSocket against DeviceStandIn, a local central started for each login on a free port, and
 * against ScriptedComm, which replays scripted reply bytes and records all writes. The tests cover
 * login and type detection, receiving into both file formats, sending one area, setting the date,
 * resetting, and resending on RETRY. Tests that rely on ConfFile's static flags set them first,
 * because other tests change them.
 */
package bsocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import UI.CustomProgressMonitor;

import device.DeviceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BSocketTest {

	static final String PASSWD = "clave";
	static final byte[] image = new byte[65536];

	static {
		// A fixed seed gives the same image on every run, so data read back can be compared with
		// it.
		new Random(7).nextBytes(image);
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Starts a stand-in of the given type with the image and logs in to it over Ethernet. */
	static BSocket login(int type, String passwd) throws Exception {
		DeviceStandIn device = new DeviceStandIn(0, PASSWD, type, image);
		Thread t = new Thread(device);
		t.setDaemon(true);
		t.start();
		return new BSocket(new CommEth("localhost", device.getPort()), passwd);
	}

	static BSocket monitored(BSocket bs) {
		bs.ProgressMonitor = new CustomProgressMonitor(null, "Prueba");
		return bs;
	}

	@Test
	public void logsInAndDetectsType() throws Exception {
		BSocket bs = login(1, PASSWD);
		assertTrue(bs.isTekna());
		bs.Close();
		bs = login(0, PASSWD);
		assertFalse(bs.isTekna());
		bs.Close();
		try {
			login(1, "otra");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Error durante autenticación"));
		}
		ScriptedComm comm = new ScriptedComm();
		try {
			// 21 characters, one over the limit. connected stays false, which shows the length is
			// checked before connecting.
			new BSocket(comm, "123456789012345678901");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("más de 20 caracteres"));
		}
		assertFalse(comm.connected);
	}

	@Test
	public void receivesConfigurationIntoFile() throws Exception {
		ConfFile.isCIOSLX = false;
		BSocket bs = login(0, PASSWD);
		ConfFile.esTekna = bs.isTekna();
		ConfFile cf = monitored(bs).getConfiguration(ConfFile.esTekna, false);
		bs.Close();
		File file = tmp.newFile();
		cf.writeToFile(file.getPath());
		byte[] written = Files.readAllBytes(file.toPath());
		// A Selenia 824 file is the 21-byte header824 followed by the first 20001 bytes of memory.
		assertEquals(ConfFile.header824, new String(written, 0, 21, "ISO-8859-1"));
		assertArrayEquals(Arrays.copyOf(image, 20001), Arrays.copyOfRange(written, 21, written.length));
		ConfFile read = new ConfFile();
		read.readFromFile(file.getPath());
		assertEquals(ConfFile.header824, read.getSignature());
		assertEquals(20001, read.getDataLength());
		// Sectors 0..77 are 78 pages of 256 bytes, all within the 20001 bytes read.
		assertArrayEquals(Arrays.copyOf(image, 78 * 256), read.getData(new SectorWidth(0, 77)));

		ConfFile.isCIOSLX = true;
		bs = login(1, PASSWD);
		ConfFile.esTekna = bs.isTekna();
		cf = monitored(bs).getConfiguration(ConfFile.esTekna, false);
		bs.Close();
		cf.writeToFileX(file.getPath());
		// A CIO file has no leading signature: 60928 image bytes (238 pages), then 4096 bytes of
		// 0xFF, then the next 512 image bytes.
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(image, 0, 60928);
		byte[] sig = new byte[4096];
		Arrays.fill(sig, (byte) 0xFF);
		expected.write(sig);
		expected.write(image, 60928, 512);
		assertArrayEquals(expected.toByteArray(), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void sendsOneAreaOfAFile() throws Exception {
		ConfFile.isCIOSLX = false;
		BSocket bs = login(1, PASSWD);
		ConfFile.esTekna = bs.isTekna();
		ConfFile.flashSectors = new TeknaFlashSectors();
		byte[] content = new byte[ConfFile.signatureSizeTekna + ConfFile.totalSizeTekna];
		Arrays.fill(content, (byte) 0x5A);
		System.arraycopy(ConfFile.headerTKN.getBytes("ISO-8859-1"), 0, content, 0, ConfFile.signatureSizeTekna);
		File file = tmp.newFile();
		Files.write(file.toPath(), content);
		ConfFile cf = new ConfFile();
		cf.readFromFile(file.getPath());
		// Sectors 20..166: 36 full parts and a shorter last one.
		monitored(bs).sendConfiguration("Enviando Agendas individuales...", cf,
				ConfFile.flashSectors.getAgendaIndividual());
		byte[] after = monitored(bs).getConfiguration(true, false).getData(new SectorWidth(0, 194));
		bs.Close();
		byte[] expected = Arrays.copyOf(image, 195 * 256);
		// Only sectors 20..166 become 0x5A, so the send writes just that range and leaves the
		// pages around it alone.
		Arrays.fill(expected, 20 * 256, 167 * 256, (byte) 0x5A);
		assertArrayEquals(expected, after);
	}

	@Test
	public void setsDateAndResets() throws Exception {
		BSocket bs = login(1, PASSWD);
		// setDate answers day/month/year h:m:s, without zero padding.
		assertEquals("7/12/2026 9:5:3", bs.setDate(new GregorianCalendar(2026, Calendar.DECEMBER, 7, 9, 5, 3)));
		assertTrue(bs.resetCentral());
		bs.Close();
	}

	@Test
	public void retrySendsThePreviousBlockAgain() throws Exception {
		ScriptedComm comm = new ScriptedComm();
		byte ok = BSocket.TKC_CMD_OK;
		ByteArrayOutputStream replies = new ByteArrayOutputStream();
		// Login, SEND_CONFIG, start sector and size; then a RETRY after block 0, after block 1
		// (the last full one) and after the rest, each answered by sending that part again.
		byte retry = BSocket.TKC_CMD_RETRY;
		replies.write(new byte[] { ok, ok, ok, ok, ok, retry, ok, retry, ok, retry, ok });
		// Five PROGRESS pairs, one per 256-byte page of the 1280 bytes.
		for (int page = 0; page < 5; page++) {
			replies.write(new byte[] { BSocket.TKC_CMD_PROGRESS, (byte) page });
		}
		comm.replies = replies.toByteArray();
		BSocket bs = monitored(new BSocket(comm, PASSWD));
		byte[] data = new byte[1280];
		for (int i = 0; i < data.length; i++) {
			// Each 512-byte block holds its number plus one (1, 2, 3), so resent copies can be
			// told apart.
			data[i] = (byte) (i / 512 + 1);
		}
		ConfFile cf = new ConfFile();
		cf.setData(data);
		bs.sendConfiguration("Enviando...", cf, new SectorWidth(0, 4));

		byte[] written = comm.written.toByteArray();
		ByteArrayOutputStream parts = new ByteArrayOutputStream();
		parts.write(data, 0, 512);
		parts.write(data, 0, 1024);
		parts.write(data, 512, 768);
		parts.write(data, 1024, 256);
		// The expected 2560-byte tail is block 0, then blocks 0 and 1, then block 1 and the
		// 256-byte rest, then the rest again.
		assertArrayEquals(parts.toByteArray(), Arrays.copyOfRange(written, written.length - 2560, written.length));
		// Every scripted reply was read.
		assertEquals(comm.replies.length, comm.next);
	}

	/** Answers from a script, and keeps what is written. */
	static class ScriptedComm implements CommInterface {
		/**
		 * Set by Connect, so a test can see whether BSocket tried to connect.
		 */
		boolean connected;
		byte[] replies = new byte[0];
		int next;
		ByteArrayOutputStream written = new ByteArrayOutputStream();

		public void Connect() {
			connected = true;
		}

		public void Close() {
		}

		public int readBytes(byte[] buf, int length, int offset, int timeout) {
			// Once the script runs out, returns fewer bytes than asked, down to 0, and never
			// blocks.
			int n = Math.min(length, replies.length - next);
			System.arraycopy(replies, next, buf, offset, n);
			next += n;
			return n;
		}

		public int writeBytes(byte[] buf, int length, int offset, int timeout) {
			written.write(buf, offset, length);
			return length;
		}

		public String getDescription() {
			return "TEST";
		}
	}
}
