/*
 * Fishes in the tutorial stage with boatLevel 2 and capacity 20. A type-2 fish scores 20, and a
 * type-8 fish escapes with an upgrade notice. A type-9 fish bursts below level 3 but is hauled in
 * at level 3, and the type-10 shark cannot be hooked and eats the fish next to it. A full boat
 * catches nothing until it delivers at the bucket.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Fishing in a stage (the tutorial's, which needs no purchase): its boat is of level 2 and holds 20. */
public class FishingTest extends GameTest {
	@Before
	public void inTheTutorialStage() {
		inTutorialStage();
		set("boatLevel", 2);
		set(boat(), "capacity", 20);
		// Waits for an idle hook and no notice. Otherwise a test could start mid-drop, or
		// assertNotice could match a leftover notice.
		waitUntil("the hook to be up", () -> num(boat(), "hookState") == 0);
		waitUntil("the last notice to pass", () -> get(canvas, "notice") == null);
	}

	/**
	 * The notice text is also the failure message, so a mismatch shows what was said.
	 */
	static void assertNotice(String expected) {
		waitUntil("a notice", () -> get(canvas, "notice") != null);
		assertTrue((String) get(get(canvas, "notice"), "text"), ((String) get(get(canvas, "notice"), "text")).contains(expected));
	}

	@Test
	public void theBoatMovesWhileAnArrowIsHeldAndTheHookCatchesAFishForItsPoints() {
		int x = num(boat(), "x");
		hold(RIGHT, 5);
		assertTrue(num(boat(), "x") > x);
		// Holding the key keeps state 1, and release must bring it back to 0.
		assertEquals("stops on release", 0, num(boat(), "state"));
		Object fish = fishAtHook(2);
		int score = num("score");
		int catches = num(boat(), "catchCount");
		press(OK);
		waitUntil("the fish to be caught", () -> (Boolean) get(fish, "caught"));
		// Compared with ==, which works because fishAtHook cleared every other fish and the spawn
		// timers.
		waitUntil("its points to reach the score", () -> num("score") == score + 20);
		assertEquals(catches + 1, num(boat(), "catchCount"));
	}

	@Test
	public void aFishAboveTheBoatsLevelEscapesWithANotice() {
		Object fish = fishAtHook(8);
		press(OK);
		assertNotice("请升级船只");
		// The escaping fish reports hookState 2 while the hook climbs back empty.
		assertEquals(2, num(fish, "hookState"));
		waitUntil("the hook to come back", () -> num(boat(), "hookState") == 0);
		assertFalse((Boolean) get(fish, "caught"));
	}

	@Test
	public void theHazardFishBurstsOnTheHookAndShakesTheBoatUnlessTheBoatIsOfTheTopLevel() {
		Object hazard = fishAtHook(9);
		int score = num("score");
		press(OK);
		waitUntil("the hazard fish to burst", () -> (Boolean) get(hazard, "removed"));
		// Either effect passes: a screen shake on the canvas or a stun on the boat.
		assertTrue(num("shakeTimes") > 0 || num(boat(), "stunTimer") > 0);
		assertFalse((Boolean) get(hazard, "caught"));
		waitUntil("the hook to come back", () -> num(boat(), "hookState") == 0);
		assertEquals(score, num("score"));

		set("boatLevel", 3);
		// boatLevel was raised to 3 just above, so the same kind of fish is now caught.
		Object caught = fishAtHook(9);
		press(OK);
		waitUntil("the top boat to haul it in", () -> (Boolean) get(caught, "caught"));
	}

	@Test
	public void theSharkCannotBeHookedAndEatsTheFishItMeets() {
		Object shark = fishAtHook(10);
		press(OK);
		assertNotice("不能钓起鲨鱼");
		assertEquals(0, num(shark, "hookState"));
		Vector<?> fishes = (Vector<?>) get(canvas, "fishes");
		// The prey is spawned 10 px right of the shark at the same depth, so the two meet.
		call("spawnFish", 2, num(shark, "x") + 10, num(shark, "y"), 2);
		Object prey = fishes.lastElement();
		waitUntil("the shark to eat it", () -> !fishes.contains(prey));
		assertFalse((Boolean) get(prey, "caught"));
		assertFalse(((Vector<?>) get(canvas, "eatEffects")).isEmpty());
	}

	@Test
	public void aFullBoatCatchesNothingUntilItHandsTheCatchUpAtTheBucket() {
		set(boat(), "capacity", num(boat(), "catchCount"));
		Object passed = fishAtHook(2);
		press(OK);
		// catchCount equals capacity, so canCatch fails and the hook goes down and back empty.
		waitUntil("the hook to go down and back", () -> num(boat(), "hookState") == 0);
		assertFalse((Boolean) get(passed, "caught"));
		press(DELIVER);
		// Away from the bucket, DELIVER leaves state at 0 instead of starting delivery state 3.
		assertEquals("away from the bucket nothing is handed up", 0, num(boat(), "state"));
		// The key is held with raw press and release until nearBucket, because the frames needed
		// to reach the bucket are not fixed.
		display().keyPressed(LEFT);
		waitUntil("the boat at the bucket", () -> flag("nearBucket"));
		display().keyReleased(LEFT);
		press(DELIVER);
		assertEquals(0, num(boat(), "catchCount"));
		Object fish = fishAtHook(2);
		press(OK);
		waitUntil("a catch again", () -> (Boolean) get(fish, "caught"));
	}
}
