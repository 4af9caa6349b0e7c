/*
 * Base for scene objects: subclasses put per-tick logic in update and drawing in draw, which
 * receives the scroll offset and world origin along with the shared position, facing and transform
 * fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 场景中可更新、可绘制的对象
 *
 */
public abstract class Actor {
	public int posX;
	public int posY;
	public boolean facingLeft;
	public int transform;

	public abstract void update();

	public abstract void draw(Graphics g, int xOffset, int yOffset, int worldX, int worldY);
}
