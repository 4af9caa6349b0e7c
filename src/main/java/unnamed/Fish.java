/*
 * A fish whose type indexes the score and speed tables. move advances it by speed along its
 * direction, except after explode, when it only counts ticks and sets removed after ten. hookState
 * changes through hook, escape (release does the same) or explode, and draw shows a two-stage
 * burst for explosions or otherwise cycles a five-frame strip, mirrored when moving left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 鱼：0-8 普通鱼，9 危险鱼，10 鲨鱼
 *
 */
public class Fish {
	static final int[] scores = { 10, 15, 20, 25, 30, 35, 40, 45, 50, 60, 0 };
	static final int[] speeds = { 2, 2, 2, 3, 3, 3, 3, 4, 4, 2, 3 };

	byte type;
	int x;
	int y;
	byte direction; // 2 向左 3 向右
	Image image;
	int frameWidth;
	int frameHeight;
	int width;
	int height;
	int offsetX;
	int offsetY;
	int points;
	int speed;
	int hookState; // 0 自由 1 上钩 2 逃走 3 爆炸
	boolean removed;
	boolean caught;
	int mood; // 鲨鱼：1 张嘴
	int timer;

	public Fish(byte type, int x, int y, byte direction, Image image) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.direction = direction;
		this.image = image;
		// The image is a strip of five frames, and the hit box is the middle two thirds of the
		// width and half of the height: a 150x30 image gives 30x30 frames and a 20x15 box at
		// offset (5, 7).
		frameWidth = image.getWidth() / 5;
		frameHeight = image.getHeight();
		offsetX = frameWidth / 6;
		width = frameWidth * 2 / 3;
		offsetY = frameHeight / 4;
		height = frameHeight / 2;
		points = scores[type];
		speed = speeds[type];
	}

	public boolean hasPoints() {
		return points > 0;
	}

	public void move() {
		if (hookState == 3) {
			timer++;
			if (timer > 10)
				removed = true;
			return;
		}
		if (direction == 3)
			x += speed;
		else
			x -= speed;
	}

	public boolean isOutside(int sceneWidth) {
		if (direction == 3)
			return x > sceneWidth;
		// Leaving on the left requires the whole frame to be past x = 0; leaving on the right
		// requires x to exceed sceneWidth.
		return x < -frameWidth;
	}

	public void hook() {
		hookState = 1;
	}

	public void escape() {
		hookState = 2;
		// Each call doubles the speed again.
		speed <<= 1;
	}

	public void explode() {
		hookState = 3;
		timer = 0;
	}

	public void release() {
		escape();
	}

	public void draw(Graphics g, int xOffset, int yOffset, int worldX, int worldY) {
		int dx = x - xOffset + worldX;
		int dy = y - yOffset + worldY;
		if (hookState == 3) {
			Image burst = FishingCanvas.fish91Image;
			if (timer > 5)
				burst = FishingCanvas.fish92Image;
			// Subtraction binds tighter than >>, so the size difference is halved and the burst is
			// centred on the frame.
			ErrorLogger.drawImage(g, burst, dx + (frameWidth - burst.getWidth() >> 1), dy + (frameHeight - burst.getHeight() >> 1), 0);
			return;
		}
		int transform = 0;
		if (direction == 2)
			transform = 2;
		// Frames 0-3 cycle, changing every 4 counter ticks; frame 4 is shown only while mood is 1.
		int frame = (ErrorLogger.frameCounter >> 2) % 4;
		if (mood == 1)
			frame = 4;
		ErrorLogger.drawFrame(g, image, frame, frameWidth, frameHeight, transform, dx, dy);
		// Type 9 also gets careImage centred above its frame.
		if (type == 9)
			ErrorLogger.drawImage(g, FishingCanvas.careImage, dx + (frameWidth - FishingCanvas.careImage.getWidth() >> 1), dy - FishingCanvas.careImage.getHeight(), 0);
	}
}
