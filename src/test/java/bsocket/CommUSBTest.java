/*
 * Swaps CommUSB's static Device for a Mockito mock. The tests check that readBytes and writeBytes
 * split a transfer into 64-byte bulk packets plus a shorter rest, and that a timeout keeps the
 * bytes already read. Counting fills reads with a running sequence, so each byte's final position
 * can be checked. Each test installs its own mock, because the field is shared.
 */
package bsocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import ch.ntb.usb.Device;
import ch.ntb.usb.USBTimeoutException;

import org.junit.Test;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

public class CommUSBTest {

	/**
	 * Fills each packet read with the bytes that follow the previous packet's: 0, 1, 2... The
	 * first packet is cut to firstLength bytes when that is set.
	 */
	static class Counting implements Answer<Integer> {
		int next;
		int firstLength;

		public Integer answer(InvocationOnMock inv) {
			byte[] b = inv.getArgument(1);
			// next counts the bytes handed out so far, so only the first call, when next is still
			// 0, is cut.
			int n = (next == 0 && firstLength > 0) ? firstLength : (Integer) inv.getArgument(2);
			for (int i = 0; i < n; i++) {
				b[i] = (byte) next++;
			}
			return n;
		}
	}

	@Test
	public void splitsIntoPacketsOf64AndTheRest() throws Exception {
		CommUSB.dev = mock(Device.class);
		when(CommUSB.dev.readBulk(eq(CommUSB.IN_EP), any(byte[].class), anyInt(), anyInt(), eq(false)))
				.thenAnswer(new Counting());
		when(CommUSB.dev.writeBulk(eq(CommUSB.OUT_EP), any(byte[].class), anyInt(), anyInt(), eq(false)))
				.thenAnswer(new Answer<Integer>() {
					public Integer answer(InvocationOnMock inv) {
						return inv.getArgument(2);
					}
				});
		CommUSB usb = new CommUSB();

		byte[] buf = new byte[160];
		// 150 bytes at offset 10 arrive as packets of 64, 64 and 22.
		assertEquals(150, usb.readBytes(buf, 150, 10, 2000));
		for (int i = 0; i < 150; i++) {
			assertEquals((byte) i, buf[10 + i]);
		}
		verify(CommUSB.dev, times(2)).readBulk(eq(CommUSB.IN_EP), any(byte[].class), eq(64), eq(2000), eq(false));
		verify(CommUSB.dev).readBulk(eq(CommUSB.IN_EP), any(byte[].class), eq(22), eq(2000), eq(false));

		assertEquals(150, usb.writeBytes(buf, 150, 10, 2000));
		verify(CommUSB.dev, times(2)).writeBulk(eq(CommUSB.OUT_EP), any(byte[].class), eq(64), eq(2000), eq(false));
		byte[] rest = new byte[22];
		for (int i = 0; i < 22; i++) {
			// The write sends the same buffer, which now holds 0..149 from offset 10, so its last
			// 22 bytes are 128..149.
			rest[i] = (byte) (128 + i);
		}
		verify(CommUSB.dev).writeBulk(eq(CommUSB.OUT_EP), eq(rest), eq(22), eq(2000), eq(false));
	}

	@Test
	public void shortPacketAndTimeoutKeepTheBytesReceived() throws Exception {
		CommUSB.dev = mock(Device.class);
		Counting counting = new Counting();
		counting.firstLength = 10;
		when(CommUSB.dev.readBulk(eq(CommUSB.IN_EP), any(byte[].class), anyInt(), anyInt(), eq(false)))
				.thenAnswer(counting).thenAnswer(counting).thenThrow(new USBTimeoutException("timeout"));
		byte[] buf = new byte[150];
		// Packets of 10 and 64 bytes, then a timeout. The read continues after the short packet
		// and returns the 74 bytes gathered instead of throwing.
		assertEquals(74, new CommUSB().readBytes(buf, 150, 0, 2000));
		for (int i = 0; i < 74; i++) {
			assertEquals((byte) i, buf[i]);
		}
	}
}
