/*
 * Checks that the first diver, given with the full game, catches a fish for points. The m key then
 * sells the control item, and once it is bought, m toggles controlMode so that arrows steer the
 * diver.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class DiverTest extends GameTest {
	@Test
	public void theHiredDiverCatchesFishAndIsSteeredOnceTheControlItemIsBought() {
		newGameToTutorial();
		finishTutorialToMap();
		buyFullGameAndPlay();
		Object diver = get(canvas, "diver");
		assertEquals("the full game gives the first diver", 0, num("diverType"));
		int score = num("score");
		// Spawns a type-2 fish on the diver. Its speed is zeroed next so it cannot swim out of
		// reach.
		call("spawnFish", 2, num(diver, "x"), num(diver, "y"), 3);
		Vector<?> fishes = (Vector<?>) get(canvas, "fishes");
		Object fish = fishes.lastElement();
		set(fish, "speed", 0);
		waitUntil("the diver to take the fish", () -> !fishes.contains(fish));
		waitUntil("its points to reach the score", () -> num("score") >= score + 20);

		// Without the control item, m only starts billing for purchaseType 2, and the stage stays
		// on screen 5.
		press(DIVER, 5);
		assertEquals("without the control item m offers it", 2, num("purchaseType"));
		assertTrue("and billing was asked", flag("purchaseStarted"));
		assertEquals(0, num(diver, "controlMode"));
		billingPays(true);
		press(DIVER);
		billingPays(false);
		assertAlert("购买成功");
		// Fetched again after the purchase, which sets diverType to 2.
		Object topDiver = get(canvas, "diver");
		assertEquals(2, num("diverType"));
		press(DIVER);
		assertAlert("开启潜水员控制");
		assertEquals(1, num(topDiver, "controlMode"));
		int x = num(topDiver, "x");
		hold(RIGHT, 4);
		assertTrue(num(topDiver, "x") > x);
		press(DIVER);
		assertAlert("关闭潜水员控制");
		assertEquals(0, num(topDiver, "controlMode"));
	}
}
