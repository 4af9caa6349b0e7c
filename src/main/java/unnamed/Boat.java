/*
 * Models the player's boat and its hook. applyLevel sets the capacity and hook speed for a level,
 * and loadLevel sets the image and size. Each update moves the hook: dropHook sets hookState 1,
 * the hook sinks to HOOK_DEPTH, and it reels up in state 2 until it rests at HOOK_REST in state 0.
 * A fish that is still hooked when the hook comes up is marked caught and removed, and it adds one
 * to catchCount. canCatch only allows a catch when the hook is free, the boat has room and the
 * hook overlaps the fish.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 玩家的渔船与鱼钩
 *
 */
public class Boat {
	static final int[] capacities = { 5, 8, 11, 15 }; // 各等级船只的装载量
	static final int[] hookSpeeds = { 4, 5, 6, 7 }; // 各等级船只收放鱼钩的速度
	static final int HOOK_REST = 5; // 鱼钩收起时在水面
	static final int HOOK_DEPTH = 100; // 鱼钩能放到的最深处
	static final int HOOK_SIZE = 12;
	static final int DRAFT = 10; // 船身吃水
	static final int ROD_TIP = 6;

	int playerType;
	Image image;
	int x;
	int y;
	int width;
	int height;
	byte state; // 0 停止 1 移动 3 交付渔获
	byte direction = 3; // 2 向左 3 向右
	int animFrame;
	int capacity;
	int catchCount;
	int hookSpeed;
	int hookState; // 0 收起待用 1 下放 2 收回
	int hookOffsetX;
	int hookOffsetY = HOOK_REST;
	int hookWidth = HOOK_SIZE;
	Fish hooked;
	int stunTimer;
	int sprayTimer;
	int sprayX;

	public Boat(int playerType) {
		this.playerType = playerType;
	}

	/**
	 * Re-runs setDirection after loading, because the hook's x offset when facing right depends on
	 * the new image width.
	 */
	public void loadLevel(int level) {
		image = ErrorLogger.loadImage("/boat" + playerType + level + ".png");
		width = image.getWidth();
		height = image.getHeight();
		setDirection(direction);
	}

	/**
	 * level indexes both tables, so only 0 to 3 are valid.
	 */
	public void applyLevel(int level) {
		capacity = capacities[level];
		hookSpeed = hookSpeeds[level];
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setState(byte state) {
		this.state = state;
	}

	/**
	 * Centres the hook under the rod tip, ROD_TIP in from the edge the boat faces. For example,
	 * with width 60 and hookWidth 12, facing right gives 60 - 6 - 6 = 48 and facing left gives 6 -
	 * 6 = 0.
	 */
	public void setDirection(byte direction) {
		this.direction = direction;
		if (direction == 2)
			hookOffsetX = ROD_TIP - (hookWidth >> 1);
		else
			hookOffsetX = width - ROD_TIP - (hookWidth >> 1);
	}

	/**
	 * 船身在图像中的范围
	 */
	public Bounds getBounds() {
		// The hull is the middle three quarters of the width and the lower half of the height. A
		// 80x40 image gives x 10, y 20, width 60, height 20.
		Bounds bounds = new Bounds();
		bounds.x = width >> 3;
		bounds.y = height >> 1;
		bounds.width = width - (width >> 2);
		bounds.height = height >> 1;
		return bounds;
	}

	/**
	 * 鱼钩相对船的范围
	 */
	public Bounds getHookBounds() {
		// Widens the hook box by HOOK_SIZE on each side. With the defaults this gives 36 by 24,
		// relative to the boat's x and y.
		Bounds bounds = new Bounds();
		bounds.x = hookOffsetX - HOOK_SIZE;
		bounds.y = hookOffsetY;
		bounds.width = hookWidth + (HOOK_SIZE << 1);
		bounds.height = HOOK_SIZE << 1;
		return bounds;
	}

	public void dropHook() {
		if (hookState != 0)
			return;
		hookState = 1;
		startSpray();
	}

	public boolean touches(Fish fish) {
		Bounds hook = getHookBounds();
		// The hook must be out and the fish unhooked and not removed. Both boxes are moved into
		// world coordinates before they are compared.
		return hookState != 0 && fish.hookState == 0 && !fish.removed
				&& ErrorLogger.intersects(x + hook.x, y + hook.y, hook.width, hook.height, fish.x + fish.offsetX,
						fish.y + fish.offsetY, fish.width, fish.height);
	}

	public boolean canCatch(Fish fish) {
		return hooked == null && catchCount < capacity && touches(fish);
	}

	/**
	 * Starts reeling in at once, so each drop can take at most one fish.
	 */
	public void attach(Fish fish) {
		hooked = fish;
		hookState = 2;
	}

	/**
	 * 危险鱼撞上鱼钩：钩上的鱼逃走，鱼钩空着收回，船员被撞晕
	 */
	public void damage() {
		if (hooked != null)
			hooked.escape();
		hooked = null;
		hookState = 2;
		stunTimer = 40;
	}

	/**
	 * Empties the hold and starts delivery state 3. update returns it to 0 after 10 frames.
	 */
	public void deliver() {
		catchCount = 0;
		animFrame = 0;
		state = 3;
	}

	public void update() {
		animFrame++;
		if (state == 3 && animFrame >= 10)
			state = 0;
		if (stunTimer > 0)
			stunTimer--;
		if (sprayTimer > 0)
			sprayTimer--;
		// Forgets a fish whose hookState is no longer 1, for example after escape(). Such a fish
		// is not counted when the hook lands.
		if (hooked != null && hooked.hookState != 1)
			hooked = null;
		if (hookState == 1) {
			hookOffsetY += hookSpeed;
			if (hookOffsetY >= HOOK_DEPTH)
				hookState = 2;
		} else if (hookState == 2) {
			hookOffsetY -= hookSpeed;
			// Clamps to the rest depth, since a step can overshoot it. Sinking from 5 at speed 4
			// reaches 101 before reeling.
			if (hookOffsetY <= HOOK_REST) {
				hookOffsetY = HOOK_REST;
				hookState = 0;
				if (hooked != null) {
					hooked.caught = true;
					hooked.removed = true;
					hooked = null;
					catchCount++;
					startSpray();
				}
			}
		}
	}

	private void startSpray() {
		sprayTimer = 6;
		// The world x is recorded when the spray starts, so the spray stays in place while the
		// boat moves on.
		sprayX = x + hookOffsetX + (hookWidth >> 1);
	}

	public void draw(Graphics g, int xOffset, int yOffset, int worldX, int worldY) {
		int dx = x - xOffset + worldX;
		int dy = y - yOffset + worldY;
		// The image is drawn so that its bottom sits DRAFT pixels below y.
		int top = dy + DRAFT - height;
		int transform = 0;
		if (direction == 2)
			transform = 2;
		ErrorLogger.drawImage(g, image, dx, top, transform);
		int hookX = dx + hookOffsetX + (hookWidth >> 1);
		g.setColor(16777215);
		// The line runs from the image top down to the hook depth. The hook itself is the lower
		// half of a circle, an arc from 180 to 360 degrees.
		g.drawLine(hookX, top, hookX, dy + hookOffsetY);
		g.drawArc(hookX - (hookWidth >> 1), dy + hookOffsetY, hookWidth, hookWidth, 180, 180);
		if (catchCount >= capacity) {
			ErrorLogger.drawImage(g, FishingCanvas.fullFlagImage, dx + (width - FishingCanvas.fullFlagImage.getWidth() >> 1), top - FishingCanvas.fullFlagImage.getHeight(), 0);
			// The hint image alternates every 4 frames of the shared frameCounter.
			Image hint = FishingCanvas.fullHintImages[(ErrorLogger.frameCounter >> 2) % 2];
			ErrorLogger.drawImage(g, hint, dx + (width - hint.getWidth() >> 1), dy + DRAFT, 0);
		}
		if (stunTimer > 0) {
			Image stars = FishingCanvas.starsImage0;
			if ((stunTimer >> 2) % 2 == 0)
				stars = FishingCanvas.starsImage1;
			ErrorLogger.drawImage(g, stars, dx + (width - stars.getWidth() >> 1), top, 0);
		}
		if (sprayTimer > 0 && FishingCanvas.sprayAnimation != null) {
			// sprayTimer counts 6 down to 1, which gives frames 0, 0, 1, 1, 2, 2, so each frame
			// shows for two ticks.
			FishingCanvas.sprayAnimation.drawAction(g, (6 - sprayTimer) >> 1, sprayX - xOffset + worldX, dy, false);
		}
	}
}
