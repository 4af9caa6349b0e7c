/*
 * Covers the canvas with a Form, which puts the game on screen 30. Once the canvas is back,
 * remainingTime must hold for five frames until UP resumes screen 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class InterruptionTest extends GameTest {
	@Test
	public void hidingTheCanvasPausesTheStageAndAnyKeyResumesIt() {
		newGameToTutorial();
		Display display = Display.getDisplay(midlet);
		display.setCurrent(new Form("call"));
		waitForState(30);
		int time = num("remainingTime");
		display.setCurrent((Displayable) canvas);
		waitFrames(5);
		assertEquals("paused", time, num("remainingTime"));
		press(UP, 5);
	}
}
