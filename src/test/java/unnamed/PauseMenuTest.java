/*
 * Opens the pause menu from a tutorial stage with the left soft key and walks its items, reopening
 * the menu after each item leaves it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PauseMenuTest extends GameTest {
	static void choose(int item) {
		chooseItem("selectedIndex", item);
	}

	@Test
	public void theLeftSoftKeyPausesTheStageWithResumeMusicHelpAndMainMenu() {
		newGameToTutorial();
		press(SOFT_LEFT, 6);
		int time = num("remainingTime");
		waitFrames(5);
		// Five frames pass, yet remainingTime must stay unchanged while paused.
		assertEquals("the stage is paused", time, num("remainingTime"));
		choose(1);
		waitForState(5);
		press(SOFT_LEFT, 6);
		boolean music = flag("musicOn");
		choose(2);
		assertNotEquals(music, flag("musicOn"));
		choose(3);
		waitForState(7);
		press(SOFT_RIGHT, 6);
		choose(4);
		waitForState(15);
		press(SOFT_RIGHT, 6);
		choose(4);
		press(OK, 3);
	}
}
