/*
 * Sets ConfFile's two static flags, isCIOSLX and esTekna, in all four combinations. For each one
 * it checks that a new ConfFile's signature size, total size, signature and PBX ID follow the
 * flags, and that the signature's length equals signatureSize.
 */
package bsocket;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfFileTest {

	@Test
	public void sizesHeadersAndIdsOfTheFourModes() {
		Object[][] modes = { { false, false, 21, 20001, ConfFile.header824, "Nexo Selenia 824" },
				{ false, true, 23, 50001, ConfFile.headerTKN, "Nexo Tekna" },
				{ true, false, 16, 61440, ConfFile.headerSLX, "Nexo SLX 24" },
				{ true, true, 16, 61440, ConfFile.headerCIO, "Nexo CIO" } };
		for (Object[] m : modes) {
			ConfFile.isCIOSLX = (Boolean) m[0];
			ConfFile.esTekna = (Boolean) m[1];
			ConfFile cf = new ConfFile();
			assertEquals(m[2], ConfFile.signatureSize);
			assertEquals(((String) m[4]).length(), ConfFile.signatureSize);
			assertEquals(m[3], cf.totalSize);
			assertEquals(m[4], cf.getSignature());
			assertEquals(m[5], cf.getPBXID());
		}
	}
}
