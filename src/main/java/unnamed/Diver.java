/*
 * A diver sprite that swims on its own within a band that follows the camera. update turns it at
 * the horizontal edges of the view and at depth limits of 150 and 220, then moves it by a speed
 * shared by all divers. draw cycles through the five-frame sheet and bobs the sprite by one pixel.
 */
package unnamed;

import com.dobetter.client.DoMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Diver extends Actor {
Image sprite;
byte direction;
int x;
int y;
int width;
int height;
/**
 * Static, so enableControl and disableControl change the speed of every Diver at once.
 */
static int speed;
static final int[] slowSpeeds = { 1, 1, 1 };
static final int[] fastSpeeds = { 5, 5, 5 };
int controlMode;
int stopped;
byte kind;
int verticalDir;
static final int[] tb = { 2, 5, 8, 11, 14, 11, 8, 5, 2 };
static final int[] frameSequence = { 0, 1, 2, 0, 3, 4 };

public Diver(byte type) {
	direction = 3;
	verticalDir = 0;
	sprite = ErrorLogger.loadImage("/scubaDiver" + (type + 1) + ".png");
	// The sheet holds five frames side by side.
	width = sprite.getWidth() / 5;
	height = sprite.getHeight();
	// Every case falls through to the same setup, and type indexes slowSpeeds, so it must be 0 to
	// 2.
	switch (type) {
	case 0:
	case 1:
	case 2:
	default:
		speed = slowSpeeds[type];
		x = 30;
		y = 180;
		controlMode = 0;
		facingLeft = false;
		// update treats any direction other than 2 as leftward, so the diver first moves left.
		direction = 0;
		return;
	}
}

void enableControl(byte index) {
	speed = fastSpeeds[index];
}

void disableControl(byte index) {
	speed = slowSpeeds[index];
}

void release() {
	sprite = null;
}

public void update() {
	if (controlMode == 0) {
		// With cameraX 0 and width 40, the diver turns right below x 20 and turns left above x
		// 260.
		if (x < 20 + DoMidlet.instance.canvas.cameraX)
			direction = 2;
		else if (x > 320 + DoMidlet.instance.canvas.cameraX - width - 20)
			direction = 3;
		// verticalDir 0 means rising. The diver rises once it is deeper than y 220 and sinks once
		// it is above y 150, and between these limits it keeps its current vertical direction.
		if (y > 220)
			verticalDir = 0;
		else if (y < 150)
			verticalDir = -1;
		if (direction == 2) {
			x += speed;
			facingLeft = false;
		} else {
			x -= speed;
			facingLeft = true;
		}
		if (verticalDir == 0)
			y -= speed;
		else
			y += speed;
	} else if (controlMode == 1) {
	}
}

public void draw(Graphics g, int xOffset, int yOffset, int worldX, int worldY) {
	int dx = x - xOffset + worldX;
	int dy = y - yOffset + worldY;
	int flip = 0;
	if (facingLeft)
		flip = 2;
	// The frame advances every 4 ticks through the six-entry sequence. The vertical bob toggles
	// between 0 and 1 every 8 ticks, and transform 2 is passed when facing left.
	ErrorLogger.drawFrame(g, sprite, frameSequence[(ErrorLogger.frameCounter >> 2) % 6], width, height, flip, dx, dy + (ErrorLogger.frameCounter >> 3)
			% 2);
}
}
