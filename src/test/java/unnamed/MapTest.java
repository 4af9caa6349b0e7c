/*
 * On the map, OK on an unbought game starts billing for purchaseType 0. When refused, the game
 * stays on screen 10 with hasPurchased false. The system menu, screen 29, leads back to the map,
 * to the shop (9), to a music toggle, to help (7) and to the main menu (3).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MapTest extends GameTest {
	/**
	 * Opens the system menu with the right soft key and picks an item counted from 1 through
	 * selectedIndex.
	 */
	static void systemMenu(int item) {
		press(SOFT_RIGHT, 29);
		chooseItem("selectedIndex", item);
	}

	@Test
	public void theMapOffersTheFullGameAndItsSystemMenuLeadsToShopMusicHelpAndMainMenu() {
		newGameToTutorial();
		finishTutorialToMap();
		press(OK);
		waitUntil("billing to be asked", () -> flag("purchaseStarted"));
		assertEquals(0, num("purchaseType"));
		waitForState(10);
		assertFalse("refused: the stage does not start", flag("hasPurchased"));
		systemMenu(1);
		waitForState(10);
		systemMenu(2);
		waitForState(9);
		press(SOFT_RIGHT, 10);
		boolean music = flag("musicOn");
		systemMenu(3);
		assertNotEquals(music, flag("musicOn"));
		press(DOWN);
		press(OK, 7);
		press(SOFT_RIGHT, 29);
		press(DOWN);
		press(OK, 3);
	}
}
