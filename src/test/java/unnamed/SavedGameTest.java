/*
 * After buying the full game, sets stage 4, seven magnets and 500 coins, then buys a boat upgrade
 * from the shop and reads back each field the save record keeps for the next run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SavedGameTest extends GameTest {
	@Test
	public void theRecordKeepsModeBoatStageCoinsDiverFlagsAndMagnetsForTheNextRun() {
		newGameToTutorial();
		finishTutorialToMap();
		buyFullGame();
		set("stageLevel", 4);
		set("magnetCount", 7);
		set("coins", 500);
		press(SOFT_RIGHT, 29);
		press(DOWN);
		press(OK, 9);
		press(RIGHT);
		press(OK);
		assertAlert("升级成功");
		Object next = savedGame();
		assertEquals(0, num(next, "playerType"));
		assertEquals(1, num(next, "boatLevel"));
		assertEquals(4, num(next, "stageLevel"));
		// coinsSaved is 300, down from the 500 set before the upgrade.
		assertEquals(300, num(next, "coinsSaved"));
		assertEquals(0, num(next, "diverSaved"));
		assertTrue(flag(next, "hasPurchased"));
		assertFalse(flag(next, "freshGame"));
		assertFalse(flag(next, "survivalUnlocked"));
		assertEquals(7, num(next, "magnetSaved"));
	}
}
