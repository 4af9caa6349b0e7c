/*
 * Answering the start question with the left soft key turns music on with /m0.mid. Main menu item
 * 4 stops the player and starts it again, and the stage plays /m1.mid. Leaving through the pause
 * menu on screen 6 drops the player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest extends GameTest {
	/**
	 * Checks both the path the game asked for and that the underlying MMAPI Player is STARTED.
	 */
	static void assertPlaying(String music) {
		Object player = get(canvas, "musicPlayer");
		assertEquals(music, get(player, "musicPath"));
		assertEquals(Player.STARTED, ((Player) get(player, "player")).getState());
	}

	@Test
	public void musicFollowsTheAnswerAtStartAndTheMenusSwitches() {
		waitForState(0);
		press(SOFT_LEFT, 2);
		assertPlaying("/m0.mid");
		press(OK, 3);
		chooseMenuItem(4);
		assertNull(get(canvas, "musicPlayer"));
		chooseMenuItem(4);
		assertPlaying("/m0.mid");
		chooseMenuItem(1);
		waitForState(21);
		press(SOFT_RIGHT, 12);
		assertPlaying("/m1.mid");
		press(UP, 5);
		press(SOFT_LEFT, 6);
		press(DOWN);
		press(OK);
		assertNull(get(canvas, "musicPlayer"));
	}
}
