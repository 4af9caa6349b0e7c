/*
 * Tests Continue. With no save, it shows screen 17, where the right soft key returns to the menu
 * and OK starts a new game. After an upgrade leaves 30 coins, coins are zeroed in memory and
 * Continue restores 30 coins and boat level 1 from the record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest extends GameTest {
	@Test
	public void continueLoadsTheSavedGameToTheMapOrOffersANewGame() {
		toMainMenu();
		chooseMenuItem(2);
		waitForState(17);
		press(SOFT_RIGHT, 3);
		chooseMenuItem(2);
		waitForState(17);
		press(OK, 21);
		press(SOFT_RIGHT, 12);
		press(UP, 5);
		finishTutorialToMap();
		press(SOFT_RIGHT, 29);
		press(DOWN);
		press(OK, 9);
		set("coins", 230);
		press(RIGHT);
		press(OK);
		assertAlert("升级成功");
		press(SOFT_RIGHT, 10);
		press(SOFT_RIGHT, 29);
		for (int i = 0; i < 4; i++)
			press(DOWN);
		press(OK, 3);
		set("coins", 0);
		chooseMenuItem(2);
		waitForState(10);
		assertEquals(30, num("coins"));
		assertEquals(1, num("boatLevel"));
	}
}
