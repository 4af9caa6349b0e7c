/*
 * Uses the diver shop after the full game is bought. The owned diver is refused, and too few coins
 * starts a coin purchase of purchaseType 5. A diver above the next one is refused, and 800 coins
 * buys the next diver and saves it. With billing paying, the item two rows further down adds 99
 * magnets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DiverShopTest extends GameTest {
	@Test
	public void diversAreHiredWithCoinsInTurnAndTheToolsAreBought() {
		newGameToTutorial();
		finishTutorialToMap();
		buyFullGameAndPlay();
		press(SOFT_RIGHT, 19);
		press(OK);
		assertAlert("此潜水员已拥有");
		press(DOWN);
		press(OK);
		waitUntil("too few coins: billing offers coins", () -> num("purchaseType") == 5 && flag("purchaseStarted"));
		waitForState(19);
		press(DOWN);
		press(OK);
		assertAlert("尚未雇佣低等级潜水员");
		set("coins", 800);
		press(UP);
		press(OK);
		assertAlert("雇佣成功");
		assertEquals(1, num("diverType"));
		assertEquals(0, num("coins"));
		assertEquals(1, num(savedGame(), "diverSaved"));
		press(DOWN);
		press(DOWN);
		int magnets = num("magnetCount");
		billingPays(true);
		press(OK);
		billingPays(false);
		assertAlert("购买成功");
		assertEquals(magnets + 99, num("magnetCount"));
		press(SOFT_RIGHT, 5);
	}
}
