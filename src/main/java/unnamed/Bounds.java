/*
 * Plain rectangle; the copy constructor copies all four fields, so the copy can change without
 * touching the source.
 */
package unnamed;

public class Bounds {
	public int x;
	public int y;
	public int width;
	public int height;

	public Bounds() {

	}

	public Bounds(Bounds other) {
		x = other.x;
		y = other.y;
		width = other.width;
		height = other.height;
	}
}
