/*
 * A particle that drifts upward with a random sideways speed and draws one frame of a three-frame
 * sheet. Each time its age passes its random lifetime it draws new motion values, and it marks
 * itself finished once it rises past a cutoff that depends on the canvas screenState.
 */
package unnamed;

import com.dobetter.client.DoMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FloatingEffect extends Actor {

	/**
	 * Selects which of the sheet's three frames is drawn.
	 */
	int frame; // 类型
	int speedX, speedY, lifetime, age;
	public boolean finished;
	Image sprite;

	public FloatingEffect(int type, int x, int y, Image image) {
		frame = type;
		posX = x;
		posY = y;
		sprite = image;

		reset();
	}

	public void reset() {
		speedX = ErrorLogger.randomInt(-1, 2);
		speedY = ErrorLogger.randomInt(0, 2);
		lifetime = ErrorLogger.randomInt(20, 40);
		// age restarts, so the new lifetime counts ticks from now.
		age = 0;
	}

	public void update() {
		if (finished)
			return;
		// In screenState 3 or 0 the particle ends only above y 0, and it still moves on that tick.
		// In other states it ends below y 130 without moving.
		if (DoMidlet.instance.canvas.screenState == 3 || DoMidlet.instance.canvas.screenState == 0) {
			if (posY < 0)
				finished = true;
			// When speedY is positive the particle rises one pixel every tick; when it is zero, it
			// rises only on even ticks.
			if (speedY > 0 || ErrorLogger.frameCounter % 2 == 0)
				posY--;
			posX += speedX;
			age++;
			if (age > lifetime)
				reset();
		} else {
			if (posY < 130) {
				finished = true;
				return;
			}
			if (speedY > 0 || ErrorLogger.frameCounter % 2 == 0)
				posY--;
			posX += speedX;
			age++;
			if (age > lifetime) {
				reset();
				return;
			}
		}
	}

	public void draw(Graphics g, int xOffset, int yOffset, int worldX, int worldY) {
		if (finished)
			return;
		int dx = posX - xOffset + worldX;
		int dy = posY - yOffset + worldY;
		// The sheet holds three equal frames side by side.
		int w = sprite.getWidth() / 3;
		int height = sprite.getHeight();
		ErrorLogger.drawFrame(g, sprite, frame, w, height, transform, dx, dy);
	}
}
