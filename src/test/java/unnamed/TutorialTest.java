/*
 * Walks the tutorial's numbered events in order by cutting the remaining time to set fractions of
 * totalTime, checking the shark warning, magnet use, diver hire and diver control, up to the stage
 * result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest extends GameTest {
	static void timeTo(int numerator, int denominator) {
		set("remainingTime", num("totalTime") * numerator / denominator + 1);
	}

	static void waitForEvent(int event) {
		waitUntil("tutorial event " + event + " (now " + num("eventStage") + ")", () -> num("eventStage") == event);
	}

	@Test
	public void tutorialLeadsThroughSharkMagnetDiverHireAndControlToTheResult() {
		newGameToTutorial();
		assertEquals(10, num("currentStage"));
		assertEquals(3, num("magnetCount"));
		timeTo(19, 20);
		waitForEvent(1);
		waitUntil("the shark warning", () -> flag("sharkWarning"));
		timeTo(7, 10);
		waitForEvent(2);
		waitUntil("the shark to stop the game", () -> flag("sharkInView"));
		press(MAGNET);
		waitForEvent(3);
		// Using a magnet takes one of the three the tutorial starts with.
		assertEquals(2, num("magnetCount"));
		timeTo(1, 2);
		waitForEvent(4);
		press(SOFT_RIGHT, 19);
		press(OK);
		assertAlert("雇佣成功");
		assertEquals(5, num("eventStage"));
		assertNotNull(get(canvas, "diver"));
		press(SOFT_RIGHT, 5);
		timeTo(1, 3);
		waitForEvent(6);
		press(DIVER);
		assertAlert("开启潜水员控制");
		assertEquals(7, num("eventStage"));
		assertEquals(1, num(get(canvas, "diver"), "controlMode"));
		set("remainingTime", 1);
		waitForState(13);
		press(OK, 14);
		assertTrue(dialogText("dialog").contains("本关结束"));
		press(OK, 11);
	}
}
