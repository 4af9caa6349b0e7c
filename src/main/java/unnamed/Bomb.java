/*
 * A pickup that rises 2 pixels per update until its vertical centre reaches SURFACE_Y, then counts
 * timer ticks. Uncollected, it finishes after FLOAT_TIME ticks; collect resets the timer, and it
 * then finishes after FADE_TIME ticks. While collectable it is drawn bobbing on the shared wave
 * table; once collected, the fade image is drawn drifting up by timer pixels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 从水底升起的道具：0 放生，1-5 金币，6 磁铁
 *
 */
public class Bomb {
	static final int SURFACE_Y = 130; // 道具浮到水面时的中心
	static final int FLOAT_TIME = 150;
	static final int FADE_TIME = 10;

	byte type;
	int x;
	int y;
	int width;
	int height;
	Image image;
	int state; // 0 可拾取 1 已拾取
	int timer;
	boolean finished;

	public Bomb(byte type, int x, int y, Image image) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.image = image;
		width = image.getWidth();
		height = image.getHeight();
	}

	public void collect() {
		state = 1;
		timer = 0;
	}

	public void update() {
		// The test uses the image centre: for a 20-pixel-tall image it keeps rising while y + 10 >
		// 130. A collected item skips rising altogether.
		if (state == 0 && y + (height >> 1) > SURFACE_Y) {
			y -= 2;
			return;
		}
		timer++;
		// finished is only a flag; the object is not removed here.
		if ((state == 0 && timer > FLOAT_TIME) || (state == 1 && timer > FADE_TIME))
			finished = true;
	}

	public void draw(Graphics g, int xOffset, int yOffset, int worldX, int worldY) {
		int dx = x - xOffset + worldX;
		int dy = y - yOffset + worldY;
		if (state == 0)
			ErrorLogger.drawImage(g, image, dx, dy + FishingCanvas.waveOffsets[(ErrorLogger.frameCounter >> 1) % FishingCanvas.waveOffsets.length], 0);
		else
			ErrorLogger.drawImage(g, FishingCanvas.propsFadeImage, dx, dy - timer, 0);
	}
}
