/*
 * Scrolls one line of text leftward. layout measures it with the shared font, which isFinished
 * needs; start places it at the right edge; each update moves it speed pixels left; draw clips to
 * the bar before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 单行提示条：文字从右向左滚过
 *
 */
public class ToastBar {
	String text;
	int width;
	int speed;
	int textWidth;
	int offset;

	public ToastBar(String text, int width, int speed) {
		this.text = text;
		this.width = width;
		this.speed = speed;
	}

	public void layout() {
		textWidth = FishingCanvas.font.stringWidth(text);
	}

	public void start() {
		offset = width;
	}

	public void update() {
		offset -= speed;
	}

	public boolean isFinished() {
		// Finished once the text's right end passes the bar's left edge; 60-pixel text finishes
		// when offset drops below -60.
		return offset < -textWidth;
	}

	public void draw(Graphics g, int x, int y, int color, int color2, int style) {
		g.setClip(x, y, width, FishingCanvas.fontHeight);
		ErrorLogger.drawString(g, text, x + offset, y, color, color2, style);
		ScreenState.resetClip(g);
	}
}
