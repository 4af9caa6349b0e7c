/*
 * A score number that rises one pixel per tick for HOLD_TICKS, then moves linearly to the target
 * over FLY_TICKS. advance counts ticks and sets finished at 14; animate recomputes the position
 * from ticks and must be called for the number to move; draw renders digits from a ten-frame
 * strip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 得分数字：先在原处停留，再飞向顶部的计分栏
 *
 */
public class ScoreEffect {
	static final int HOLD_TICKS = 6;
	static final int FLY_TICKS = 8;

	byte kind; // 0 分数 1 金币 2 磁铁
	int value;
	Image digits;
	int startX;
	int startY;
	int x;
	int y;
	int targetX;
	int targetY;
	int ticks;
	boolean finished;

	public ScoreEffect(byte kind, int value, Image digits, int x, int y, int targetX, int targetY) {
		this.kind = kind;
		this.value = value;
		this.digits = digits;
		this.startX = this.x = x;
		this.startY = this.y = y;
		this.targetX = targetX;
		this.targetY = targetY;
	}

	public void advance() {
		ticks++;
		if (ticks >= HOLD_TICKS + FLY_TICKS)
			finished = true;
	}

	public void animate() {
		if (ticks <= HOLD_TICKS) {
			y = startY - ticks;
			return;
		}
		int t = ticks - HOLD_TICKS;
		x = startX + (targetX - startX) * t / FLY_TICKS;
		// The flight starts from startY - HOLD_TICKS, where the hold phase ended, so there is no
		// jump; at t = 8 y equals targetY exactly.
		y = startY - HOLD_TICKS + (targetY - startY + HOLD_TICKS) * t / FLY_TICKS;
	}

	public void draw(Graphics g) {
		ErrorLogger.drawNumber(g, digits, String.valueOf(value), x, y, digits.getWidth() / 10, 0);
	}
}
