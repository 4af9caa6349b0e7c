/*
 * Buys boats from the map's shop. Buying the owned boat, buying without coins and buying a level
 * above the next one are each refused with an alert. With 350 coins the next level costs 200,
 * leaving 150 both in memory and in the saved record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BoatShopTest extends GameTest {
	@Test
	public void boatsAreUpgradedOneLevelAtATimeWithCoins() {
		newGameToTutorial();
		finishTutorialToMap();
		press(SOFT_RIGHT, 29);
		press(DOWN);
		press(OK, 9);
		press(OK);
		assertAlert("此船已拥有");
		press(RIGHT);
		press(OK);
		assertAlert("金币不足");
		set("coins", 350);
		press(RIGHT);
		press(OK);
		assertAlert("较低等级船只尚未购买");
		press(LEFT);
		press(OK);
		assertAlert("升级成功");
		assertEquals(1, num("boatLevel"));
		assertEquals(150, num("coins"));
		Object saved = savedGame();
		assertEquals(1, num(saved, "boatLevel"));
		assertEquals(150, num(saved, "coinsSaved"));
		press(SOFT_RIGHT, 10);
	}
}
