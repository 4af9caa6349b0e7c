/*
 * Loads a binary animation description and draws its actions from image sheets. The three static
 * loaders read from a resource path, from encoded bytes, or from a list of sheet paths, and all
 * parse through readFrom. readFrom reads the stream in a fixed order: frame rectangles for each
 * sheet, then action parts that place a frame from a sheet at an offset with a transform, then the
 * mirror width, base offset and item table. drawFrame and drawAction blit each part of an action.
 * getFirstRect and getSecondRect return copies of an action's rectangles, and both flip
 * horizontally about mirrorWidth when asked.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ActionSet {
	public byte imageCount;
	public short frameCounts[]; // 所有动作的帧总数
	/**
	 * The outer index is the image sheet id that parts refer to through imageIds, and it has
	 * imageCount entries. The inner index is the frame id within that sheet.
	 */
	public Bounds frames[][]; // [动作总数][帧数]
	public short action_part_total;
	public ActionPart action[]; // 所有的动作
	public short item_total;
	public ActionItem item[];
	/**
	 * The width about which x coordinates are reflected: a mirrored x is mirrorWidth - x - width.
	 */
	public int mirrorWidth;
	public int baseOffset;
	public Image[] images;

	/**
	 * Images[] 目前加载的是动画的图像sheet表
	 *
	 */
	public ActionSet() {

	}

	/**
	 * Sheets are loaded in array order, so sheet j matches image id j in the file. The result is
	 * null if parsing fails.
	 */
	public static ActionSet loadFromPaths(String path, String[] imgPaths) {
		Image[] images = new Image[imgPaths.length];
		for (int j = 0; j < imgPaths.length; j++)
			images[j] = ErrorLogger.loadImage(imgPaths[j]);
		return loadFromResource(path, images);
	}

	/**
	 * 将字节数据解码后读取动作文件
	 *
	 */
	public static ActionSet loadFromBytes(byte[] bytes, Image[] images) {
		// Returns null when decoding or parsing throws, and the exception is passed to
		// ErrorLogger.log.
		ActionSet set = null;
		try {
			byte[] decoded = Decoder.decode(bytes);
			set = readFrom(new ByteArrayInputStream(decoded), images);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return set;
	}

	/**
	 * 根据路径读取动作文件
	 *
	 */
	public static ActionSet loadFromResource(String path, Image[] images) {
		ActionSet set = null;
		try {
			System.out.println("loading actionFile = " + path);
			// String's class is used only as a handle for getResourceAsStream, so a path without a
			// leading slash would resolve against java.lang.
			InputStream i = "".getClass().getResourceAsStream(path);
			set = readFrom(ErrorLogger.readStream(i), images);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return set;
	}

	/**
	 * DataInputStream reads shorts big-endian, so the file must be laid out in exactly the order
	 * of the reads below. A sheet count that differs from images.length aborts with an exception.
	 */
	private static ActionSet readFrom(InputStream input, Image[] images) throws Exception {
		ActionSet set = new ActionSet();
		DataInputStream dataInputStream = new DataInputStream(input);
		set.imageCount = dataInputStream.readByte();
		if (set.imageCount != images.length) {
			throw new Exception("Action Image Num Error");
		}
		
		set.frameCounts = new short[set.imageCount];
		set.frames = new Bounds[set.imageCount][];
		for (int j = 0; j < set.frames.length; j++) {
			set.frameCounts[j] = dataInputStream.readShort();
			set.frames[j] = new Bounds[set.frameCounts[j]];
			for (int u = 0; u < set.frames[j].length; u++) {
				set.frames[j][u] = new Bounds();
				set.frames[j][u].x = dataInputStream.readShort();
				set.frames[j][u].y = dataInputStream.readShort();
				// Width and height are unsigned bytes, from 0 to 255; a stored byte of -1 becomes
				// 255.
				set.frames[j][u].width = dataInputStream.readByte() & 255;
				set.frames[j][u].height = dataInputStream.readByte() & 255;
			}
		}

		set.action_part_total = dataInputStream.readShort();
		set.action = new ActionPart[set.action_part_total];
		for (int k = 0; k < set.action.length; k++) {
			// The part count is an unsigned byte, so one action holds at most 255 parts.
			short count = (short) (dataInputStream.readByte() & 255);
			set.action[k] = new ActionPart(count);
			ActionPart part = set.action[k];
			for (int u = 0; u < part.count; u++) {
				part.imageIds[u] = dataInputStream.readByte();
				part.frameIds[u] = dataInputStream.readShort();
				part.transforms[u] = dataInputStream.readByte();
				part.offsetX[u] = dataInputStream.readShort();
				part.offsetY[u] = dataInputStream.readShort();
			}

			// The assignment stores the flag, and the four extra shorts are present only when it
			// is true. The first and second rectangles always follow.
			if (part.hasExtraRect = dataInputStream.readBoolean()) {
				part.extraRect.x = dataInputStream.readShort();
				part.extraRect.y = dataInputStream.readShort();
				part.extraRect.width = dataInputStream.readShort();
				part.extraRect.height = dataInputStream.readShort();
			}
			part.firstRect.x = dataInputStream.readShort();
			part.firstRect.y = dataInputStream.readShort();
			part.firstRect.width = dataInputStream.readShort();
			part.firstRect.height = dataInputStream.readShort();
			part.secondRect.x = dataInputStream.readShort();
			part.secondRect.y = dataInputStream.readShort();
			part.secondRect.width = dataInputStream.readShort();
			part.secondRect.height = dataInputStream.readShort();
		}

		// Both values are unsigned bytes, from 0 to 255.
		set.mirrorWidth = dataInputStream.readByte() & 255;
		set.baseOffset = dataInputStream.readByte() & 255;
		set.item_total = dataInputStream.readShort();
		set.item = new ActionItem[set.item_total];
		for (int l = 0; l < set.item.length; l++) {
			short count = (short) (dataInputStream.readByte() & 255);
			set.item[l] = new ActionItem(count);
			ActionItem entry = set.item[l];
			for (int n = 0; n < entry.count; n++) {
				entry.ids[n] = dataInputStream.readShort();
				entry.posX[n] = dataInputStream.readShort();
				entry.posY[n] = dataInputStream.readShort();
			}

			entry.enabled = dataInputStream.readBoolean();
		}

		dataInputStream.close();
		input.close();
		// Images are attached only after a successful parse, so drawing uses the caller's array.
		set.images = images;
		return set;
	}

	/**
	 * Parts whose imageId or frameId is at or above the loaded counts are skipped rather than
	 * drawn.
	 */
	public void drawFrame(Graphics g, ActionPart action, int x, int y,
			boolean mirrorDir) {
		if (action == null)
			return;
		for (int i = 0; i < action.count; i++) {
			byte imageId = action.imageIds[i];
			short frameId = action.frameIds[i];
			if (imageId < imageCount && frameId < frameCounts[imageId]) {
				Bounds frame = frames[imageId][frameId];
				int dx = action.offsetX[i];
				int transform = action.transforms[i];
				if (mirrorDir) {
					//mirror逻辑
					dx = (-action.offsetX[i] - frame.width + mirrorWidth);
					transform = ErrorLogger.mirrorTransform(action.transforms[i]);
				}
				ErrorLogger.drawRegion(g, images[imageId], frame.x, frame.y, frame.width, frame.height, transform, x + dx,
						y + action.offsetY[i]);
			}
		}

	}

	/**
	 * num indexes action directly without a range check.
	 */
	public void drawAction(Graphics g, int num, int x, int y, boolean mirrorDir) {
		drawFrame(g, action[num], x, y, mirrorDir);
	}

	public Bounds getFirstRect(ActionPart action, boolean mirrorDir) {
		// A copy is made so that mirroring never changes the stored rectangle. With x 5, width 10
		// and mirrorWidth 40, the mirrored x is 25.
		Bounds p = new Bounds(action.firstRect);
		if (mirrorDir) {
			p.x = (-p.x - p.width + mirrorWidth);
		}
		return p;
	}

	public Bounds getSecondRect(ActionPart action, boolean mirrorDir) {
		// Uses the same copy-and-reflect rule as getFirstRect.
		Bounds p = new Bounds(action.secondRect);
		if (mirrorDir) {
			p.x = (-p.x - p.width + mirrorWidth);
		}
		return p;
	}
}
