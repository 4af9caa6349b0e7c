/*
 * Holds shared input and clip state as statics. pressKey and releaseKey first take the key code's
 * absolute value, map codes 1 to 5 to indices 0 to 4 and map other known codes through
 * toGameIndex, storing -1 when a code is unknown. Game code polls with consumeAction, hasAction
 * and hasRelease and clears the keys with clearKeys. setClip stores a rectangle that resetClip and
 * fillScreen reuse. Two system fonts are created once when the class loads.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScreenState {
	public static int pressedKey = -1;
	public static int releasedKey = -1;
	public static final Font smallFont, largeFont;
	public static int clipX, clipY, clipWidth, clipHeight;
	public static Hashtable imageCache = new Hashtable();

	public static void setClip(int clipX, int clipY, int clipWidth, int clipHeight) {
		ScreenState.clipX = clipX;
		ScreenState.clipY = clipY;
		ScreenState.clipWidth = clipWidth;
		ScreenState.clipHeight = clipHeight;
	}

	public static int toActionIndex(int keyCode) {
		int index = -1;
		switch (keyCode) {
			case 1:
				index = 0;
				break;
			case 2:
				index = 1;
				break;
			case 3:
				index = 2;
				break;
			case 4:
				index = 3;
				break;
			case 5:
				index = 4;
				break;
		}
		return index;
	}

	public static int toGameIndex(int keyCode) {
		int index = -1;
		switch (keyCode) {
			case 110:
				index = 20;
				break;
			case 106:
				index = 21;
				break;
			case 98:
				index = 19;
				break;
			case 118:
				index = 18;
				break;
			case 102:
				index = 15;
				break;
			case 103:
				index = 16;
				break;
			case 104:
				index = 17;
				break;
			case 116:
				index = 13;
				break;
			case 121:
				index = 14;
				break;
			case 114:
				index = 12;
				break;
			case 117:
				index = 22;
				break;
			case 7:
				index = 10;
				break;
			case 6:
				index = 9;
				break;
			case 109:
				index = 11;
				break;
		}
		return index;
	}

	public static void pressKey(int keyCode) {
		// Negative key codes map like positive ones: -5 becomes 5, which gives index 4.
		keyCode = Math.abs(keyCode);
		pressedKey = toActionIndex(keyCode);
		if (pressedKey < 0)
			pressedKey = toGameIndex(keyCode);
	}

	public static void releaseKey(int keyCode) {
		keyCode = Math.abs(keyCode);
		releasedKey = toActionIndex(keyCode);
		if (releasedKey < 0)
			releasedKey = toGameIndex(keyCode);
	}

	public static final boolean hasAction() {
		// Also true when FishingCanvas.lastKeyCode is positive or equal to -50, even if no mapped
		// key is pending.
		return pressedKey >= 0 || FishingCanvas.lastKeyCode > 0
				|| FishingCanvas.lastKeyCode == -50;
	}

	public static final boolean hasRelease() {
		return releasedKey >= 0;
	}

	/**
	 * Passing false only checks the key; passing true also clears it, so the press is handled
	 * once.
	 */
	public static final boolean consumeAction(int index, boolean consume) {
		boolean flag = pressedKey == index;
		if (flag && consume)
			pressedKey = -1;
		return flag;
	}

	public static void clearKeys() {
		pressedKey = -1;
		releasedKey = -1;
	}

	public static void notifyKeyPressed() {
		// Clears only the release, so a new press is not paired with a stale release.
		releasedKey = -1;
	}

	public static void resetClip(Graphics g) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(clipX, clipY, clipWidth, clipHeight);
	}

	static {
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}
}
