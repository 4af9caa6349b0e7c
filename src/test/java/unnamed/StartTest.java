/*
 * Follows start-up through two states to the music question, checks by pixel colour that soft-key
 * labels are drawn at both bottom corners, then answers yes and checks the menu highlight.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {
	/** Whether white text (grey where it is smoothed) stands in the box, which bluish bubbles do not count for. */
	static boolean textIn(int[] pixels, int left, int top, int right, int bottom) {
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++) {
				int p = pixel(pixels, x, y);
				// A pixel counts as text when its red, green and blue bytes are equal and at least
				// 0x80, so 0xc0c0c0 passes while a bluish 0x8090ff fails on its unequal channels.
				if ((p >> 16) == (p & 0xff) && (p >> 16) == ((p >> 8) & 0xff) && (p & 0xff) >= 0x80)
					return true;
			}
		return false;
	}

	@Test
	public void startsThroughSplashLogoAndMusicQuestionToTheMainMenu() {
		waitForState(1);
		waitForState(0);
		int[] question = screenPixels();
		assertTrue("yes on the left soft key", textIn(question, 0, 200, 40, 240));
		assertTrue("no on the right soft key", textIn(question, 280, 200, 320, 240));
		press(SOFT_LEFT, 2);
		assertEquals(true, flag("musicOn"));
		press(OK, 3);
		int[] menu = screenPixels();
		assertEquals("the selected item is highlighted", 0xf0a028, pixel(menu, 25, 30));
		assertFalse(get(canvas, "menuImage") == null);
	}
}
