/*
 * Drops props straight under the resting boat hook in the tutorial stage and checks the effect of
 * each type: type 3 adds 10 coins, type 6 sweeps a hooked fish into the score, and type 0 releases
 * hooked fish.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class PropsTest extends GameTest {
	@Before
	public void inTheTutorialStage() {
		inTutorialStage();
		// Waiting until the canvas field bomb is null keeps a prop already in play from being
		// replaced by the one each test plants.
		waitUntil("no prop on the way", () -> get(canvas, "bomb") == null);
	}

	/** A prop rises from the bottom right under the hook at rest, which takes it. */
	static void propUnderTheHook(int type) {
		Object boat = boat();
		int hookX = num(boat, "x") + num(boat, "hookOffsetX") + num(boat, "hookWidth") / 2;
		Object image = ((Object[]) getStatic("FishingCanvas", "propsImages"))[type];
		// The prop starts 12 pixels left of the hook centre at y 260 with the image for its type,
		// and state 1 marks it as taken by the hook.
		Object bomb = newObject("Bomb", type, hookX - 12, 260, image);
		set("bomb", bomb);
		waitUntil("the hook to take the prop", () -> num(bomb, "state") == 1);
	}

	@Test
	public void aCoinPropAddsItsCoins() {
		int coins = num("coins");
		propUnderTheHook(3);
		waitUntil("the coins to fly to the purse", () -> num("coins") == coins + 10);
	}

	@Test
	public void theMagnetPropSweepsTheFishIntoTheScore() {
		Object fish = fishAtHook(2);
		set(fish, "x", 20);
		int score = num("score");
		propUnderTheHook(6);
		waitUntil("the fish to be swept", () -> ((Vector<?>) get(canvas, "fishes")).isEmpty());
		waitUntil("its points to reach the score", () -> num("score") == score + 20);
	}

	@Test
	public void theReleasePropLetsEveryFishGo() {
		Object fish = fishAtHook(2);
		set(fish, "x", 20);
		propUnderTheHook(0);
		assertEquals(2, num(fish, "hookState"));
		assertTrue(flag("fishesRecalled"));
	}
}
