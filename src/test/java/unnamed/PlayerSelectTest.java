/*
 * Ends the tutorial by cutting remainingTime to 1, then on player select checks that playerType
 * becomes 1 only after a purchase made while billing answers paid, both in the live game and in
 * the saved game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayerSelectTest extends GameTest {
	@Test
	public void theWomanIsLockedUntilTheFullGameIsBought() {
		newGameToTutorial();
		set("remainingTime", 1);
		waitForState(13);
		press(OK, 14);
		press(OK, 11);
		press(RIGHT);
		assertEquals(1, num("playerSelect"));
		press(OK, 18);
		press(OK, 11);
		press(LEFT);
		press(OK, 21);
		assertEquals(0, num("playerType"));
		press(SOFT_RIGHT, 10);
		billingPays(true);
		press(OK, 11);
		billingPays(false);
		closeAlert();
		press(RIGHT);
		press(OK, 21);
		assertEquals(1, num("playerType"));
		assertEquals(1, num(savedGame(), "playerType"));
	}
}
