/*
 * Buys the full game, then ends the stage twice: once with billing paying, which grants time back
 * close to totalTime, and once with billing refusing, which shows the failed-goal result dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PurchaseTest extends GameTest {
	@Test
	public void purchasesAreRefusedByDefaultAndGrantedAndSavedWhenBillingPays() {
		newGameToTutorial();
		finishTutorialToMap();
		buyFullGameAndPlay();
		assertTrue(flag(savedGame(), "hasPurchased"));

		set("remainingTime", 1);
		waitForState(13);
		billingPays(true);
		press(OK, 5);
		billingPays(false);
		assertAlert("购买成功");
		assertEquals("more time", num("totalTime"), num("remainingTime"), 5);

		set("remainingTime", 1);
		waitForState(13);
		press(OK, 14);
		assertTrue("refused: the failed goal shows its result", dialogText("dialog").contains("目标未完成"));
	}
}
