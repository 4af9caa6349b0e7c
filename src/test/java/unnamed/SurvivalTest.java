/*
 * Checks that survival mode is refused from the main menu at first, then wins stage 9 of a bought
 * game to unlock it and plays survival, and finally checks that upgrading the boat in the
 * continued game saves its coins apart from survival's coins.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SurvivalTest extends GameTest {
	@Test
	public void winningTheLastStageShowsTheEndingAndOpensSurvivalWhoseGoalRisesAndWhoseCoinsStayItsOwn() {
		toMainMenu();
		chooseMenuItem(3);
		assertAlert("生存模式未开启");
		assertState(3);
		chooseMenuItem(1);
		waitForState(21);
		press(SOFT_RIGHT, 12);
		press(UP, 5);
		finishTutorialToMap();
		buyFullGame();
		set("stageLevel", 9);
		set("mapLevel", 9);
		playMapStage();
		assertEquals(9, num("currentStage"));
		int coins = num("coins");
		set("score", num("goalScore"));
		set("remainingTime", 1);
		waitForState(13);
		press(OK, 14);
		assertTrue(dialogText("dialog").contains("目标完成"));
		// Winning the last stage pays a 50-coin bonus on top of the coins held before the result.
		assertEquals(coins + 50, num("coins"));
		press(OK, 27);
		screenPixels();
		assertTrue(flag("survivalUnlocked"));
		assertTrue(flag(savedGame(), "survivalUnlocked"));
		press(SOFT_RIGHT, 3);
		chooseMenuItem(3);
		waitForState(12);
		press(UP, 5);
		assertEquals(11, num("currentStage"));
		int goal = num("goalScore");
		set("score", goal);
		assertAlert("您已达到目标分数");
		// Reaching the goal in survival raises goalScore by 50 and counts a second stage.
		assertEquals(goal + 50, num("goalScore"));
		assertEquals(2, num("stageCount"));

		int survivalCoins = num("coinsSavedSurvival");
		press(SOFT_LEFT, 6);
		chooseItem("selectedIndex", 4);
		waitForState(15);
		press(OK, 3);
		chooseMenuItem(2);
		waitForState(10);
		set("coins", 500);
		press(SOFT_RIGHT, 29);
		press(DOWN);
		press(OK, 9);
		// Steps right until the selected boat index passes the current boat level, so that the
		// purchase is an upgrade.
		while (num("boatIndex") <= num("boatLevel"))
			press(RIGHT);
		press(OK);
		assertAlert("升级成功");
		Object saved = savedGame();
		assertEquals("the continued game's coins are saved as its own", num("coins"), num(saved, "coinsSaved"));
		assertEquals("survival keeps its coins", survivalCoins, num(saved, "coinsSavedSurvival"));
	}
}
