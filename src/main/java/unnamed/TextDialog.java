/*
 * Wraps text into a Vector of lines at construction, then shows a height-tall window over them,
 * offset by scrollY. update scrolls while the last key maps to up or down, updateAuto scrolls down
 * on every call, and draw clips to the box, draws the visible lines and restores the clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 多行文本框：按换行符和宽度分行，超出高度的部分可以滚动
 *
 */
public class TextDialog {
	Vector lines = new Vector();
	int width;
	int height;
	int lineHeight;
	int speed;
	int scrollY;

	public TextDialog(String text, int width, int height, int lineHeight, int speed, Font font) {
		this.width = width;
		this.height = height;
		this.lineHeight = lineHeight;
		this.speed = speed;
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
				continue;
			}
			// Breaks before a character that would overflow; the length check keeps a character
			// wider than the box on its own line instead of producing empty lines.
			if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		// The final line is always added, so empty text or a trailing newline gives an empty last
		// line.
		lines.addElement(line.toString());
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	private void scroll(int dy) {
		// For 10 lines of 12 pixels in a 100-pixel box, max is 20. When the text fits, max is
		// negative and the clamp below keeps scrollY at 0.
		int max = lines.size() * lineHeight - height;
		scrollY += dy;
		if (scrollY > max)
			scrollY = max;
		if (scrollY < 0)
			scrollY = 0;
	}

	/**
	 * 按住上、下键时滚动
	 */
	public void update() {
		int key = Math.abs(FishingCanvas.lastKeyCode);
		int index = ScreenState.toActionIndex(key);
		// The action mapping is tried first; the game mapping is used only when it returns a
		// negative index.
		if (index < 0)
			index = ScreenState.toGameIndex(key);
		if (index == 0 || index == 13)
			scroll(-speed);
		else if (index == 1 || index == 19)
			scroll(speed);
	}

	public void updateAuto() {
		scroll(speed);
	}

	public void draw(Graphics g, int x, int y, int color, int color2, int style) {
		g.setClip(x - 1, y - 1, width + 2, height + 2);
		// Starts at the line containing scrollY and stops at the first line that begins below the
		// box; the clip trims partial lines.
		int first = scrollY / lineHeight;
		for (int i = first; i < lines.size(); i++) {
			int lineY = y + i * lineHeight - scrollY;
			if (lineY > y + height)
				break;
			ErrorLogger.drawString(g, (String) lines.elementAt(i), x, lineY, color, color2, style);
		}
		ScreenState.resetClip(g);
	}
}
