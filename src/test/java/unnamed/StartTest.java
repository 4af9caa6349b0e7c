package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void startsThroughSplashLogoAndMusicQuestionToTheMainMenu() {
		waitForState(1);
		waitForState(0);
		press(SOFT_LEFT, 2);
		assertEquals(true, flag("musicOn"));
		press(OK, 3);
		int[] menu = screenPixels();
		assertEquals("the selected item is highlighted", 0xf0a028, pixel(menu, 25, 30));
		assertFalse(get(canvas, "menuImage") == null);
	}
}
