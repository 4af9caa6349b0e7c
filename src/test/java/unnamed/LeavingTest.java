/*
 * Wraps the emulator in a proxy that records each platformRequest URL before forwarding it. Main
 * menu item 6 must open one fixed address. On item 7's screen 33, the left soft key must open the
 * Tj1Url property and end the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class LeavingTest extends GameTest {
	@Test
	public void moreGamesOpensItsAddressAndThePromoScreenOpensTj1UrlAndQuits() {
		List<String> opened = new ArrayList<>();
		MicroEmulator phone = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MicroEmulator.class }, (proxy, method, args) -> {
					if (method.getName().equals("platformRequest"))
						opened.add((String) args[0]);
					// Forwarding every call keeps the emulator's normal behaviour behind the
					// recording.
					return method.invoke(phone, args);
				}));
		toMainMenu();
		chooseMenuItem(6);
		waitUntil("the more-games address", () -> opened.size() == 1);
		assertEquals("http://g.uc.cn", opened.get(0));
		chooseMenuItem(7);
		waitForState(33);
		// There is no release, because the key press makes the MIDlet quit.
		display().keyPressed(SOFT_LEFT);
		waitUntil("the MIDlet to quit", () -> (Boolean) get(midlet, "destroyed"));
		assertEquals(midlet.getAppProperty("Tj1Url"), opened.get(1));
		assertFalse((Boolean) get(midlet, "running"));
	}
}
