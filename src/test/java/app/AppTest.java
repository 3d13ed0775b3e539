/*
 * Checks App's title string and that its integer version is major times 100 plus minor, so v2.02
 * gives 202 and 10.5 gives 1005.
 */
package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import webupdate.AppUpdate;

public class AppTest {

	@Test
	public void versionStringAndNumber() {
		assertEquals("Nexo E&P Programación Remota v2.02", App.getVersionString());
		AppUpdate update = new App();
		assertEquals(202, update.getIntVersion());
		assertEquals(1005, update.getIntVersion(10, 5));
	}
}
