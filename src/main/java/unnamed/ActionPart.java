/*
 * One action is built from count tiles. Each tile's image, frame, transform and offsets sit at the
 * same index of the parallel arrays, and every instance also gets three Bounds rectangles and a
 * hasExtraRect flag.
 */
package unnamed;

/**
 * 一个动作：由若干图块拼成，附带判定矩形
 *
 */
public class ActionPart {
	public short count;
	public byte imageIds[];
	public short frameIds[];
	public byte transforms[];
	public short offsetX[];
	public short offsetY[];
	public boolean hasExtraRect;
	public Bounds extraRect = new Bounds();
	public Bounds firstRect = new Bounds();
	public Bounds secondRect = new Bounds();

	public ActionPart(short count) {
		this.count = count;
		imageIds = new byte[count];
		frameIds = new short[count];
		transforms = new byte[count];
		offsetX = new short[count];
		offsetY = new short[count];
	}
}
