/*
 * Buys the full game and plays stage 0, which starts with 2 magnets. Each press of u uses one
 * magnet and sweeps the fish on screen into the score. With none left, an alert appears instead.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class MagnetTest extends GameTest {
	@Test
	public void uSweepsEveryFishOnScreenIntoTheScoreWhileMagnetsLast() {
		newGameToTutorial();
		finishTutorialToMap();
		buyFullGameAndPlay();
		assertEquals(0, num("currentStage"));
		assertEquals(2, num("magnetCount"));
		set("diver", null);
		// The diver was removed just above so it cannot take either fish. The first fish is then
		// moved to x 250, away from the hook.
		Object first = fishAtHook(1);
		call("spawnFish", 3, 40, 180, 2);
		Vector<?> fishes = (Vector<?>) get(canvas, "fishes");
		Object second = fishes.lastElement();
		set(first, "x", 250);
		int score = num("score");
		press(MAGNET);
		waitUntil("the fish to be swept", () -> !fishes.contains(first) && !fishes.contains(second));
		// The exact sum of both fishes' points, 15 and 25, since no other fish is left.
		waitUntil("their points to reach the score", () -> num("score") == score + 15 + 25);
		assertEquals(1, num("magnetCount"));
		press(MAGNET);
		assertEquals(0, num("magnetCount"));
		press(MAGNET);
		assertAlert("没有魔幻磁铁");
		assertTrue(num("score") >= score + 40);
	}
}
