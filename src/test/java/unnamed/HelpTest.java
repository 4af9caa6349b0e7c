/*
 * Opens Help, which is main menu item 5 on screen 7. Its lines must overflow the box height, and
 * no line may be wider than the box in the game's font. The text must contain the customer-service
 * mail label, DOWN and UP must move scrollY, and the right soft key must clear the dialog on
 * screen 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class HelpTest extends GameTest {
	@Test
	public void helpShowsTheWrappedTextScrollsWithUpAndDownAndGoesBackWithTheRightSoftKey() {
		toMainMenu();
		chooseMenuItem(5);
		waitForState(7);
		Object dialog = get(canvas, "dialog");
		Object font = getStatic("FishingCanvas", "font");
		Vector<?> lines = (Vector<?>) get(dialog, "lines");
		assertTrue("longer than its box", lines.size() * num(dialog, "lineHeight") > num(dialog, "height"));
		for (Object line : lines)
			assertTrue((String) line, (Integer) callOn(font, font.getClass(), "stringWidth", line) <= num(dialog, "width"));
		assertTrue(dialogText("dialog").contains("客服邮箱"));
		hold(DOWN, 10);
		int scrolled = num(dialog, "scrollY");
		assertTrue(scrolled > 0);
		hold(UP, 3);
		assertTrue(num(dialog, "scrollY") < scrolled);
		press(SOFT_RIGHT, 3);
		assertEquals(null, get(canvas, "dialog"));
	}
}
