/*
 * Shared static helpers: a frame counter bumped by advance and read by animations for timing,
 * error and image-load logging, random values from one generator, rectangle and point hit tests,
 * and drawing wrappers. Drawing reduces step by step: drawNumber draws one frame per digit, and
 * drawFrame and drawImage both go through drawRegion, which anchors at top-left.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 公共工具：错误日志、图片加载、随机数、碰撞与绘制
 *
 */
public class ErrorLogger {
	public static int frameCounter;
	private static final Random random = new Random();
	// 镜像后的翻转方式，按 Sprite 的翻转常量排列
	private static final int[] MIRRORED = { 2, 3, 0, 1, 5, 4, 7, 6 };

	public static void advance() {
		frameCounter++;
	}

	public static void log(Exception e) {
		System.out.println("Error: " + e);
		e.printStackTrace();
	}

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("Can not load image: " + path);
			log(e);
		}
		// On any load failure the error is logged and null is returned, so callers receive null
		// instead of an exception.
		return null;
	}

	/**
	 * 返回 [a, b) 区间内的随机整数
	 */
	public static int randomInt(int a, int b) {
		// b must be greater than a, since nextInt throws for a zero or negative bound;
		// randomInt(3, 7) yields 3 to 6.
		return a + random.nextInt(b - a);
	}

	public static boolean randomBool() {
		return random.nextInt(2) == 0;
	}

	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Edges are exclusive: rectangles that only touch, such as x1=0,w1=10 and x2=10, do not
		// intersect.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	public static boolean containsPoint(int px, int py, int x, int y, int w, int h) {
		// Left and top edges count as inside; right and bottom edges do not.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	public static int mirrorTransform(int transform) {
		// Indexed by the current transform, so values outside 0-7 throw; 0 (none) maps to 2
		// (mirror) and 2 maps back to 0.
		return MIRRORED[transform];
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
		g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawImage(Graphics g, Image img, int x, int y, int transform) {
		drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y);
	}

	/**
	 * 绘制图像表中的一格，格子从左到右、再从上到下排列
	 */
	public static void drawFrame(Graphics g, Image img, int frame, int frameW, int frameH, int transform, int x, int y) {
		// Frame 7 on a 50-pixel-wide sheet with 10-pixel frames: 5 columns, so the source is x =
		// 2*10 = 20, y = 1*frameH.
		int columns = img.getWidth() / frameW;
		drawRegion(g, img, frame % columns * frameW, frame / columns * frameH, frameW, frameH, transform, x, y);
	}

	public static void drawNumber(Graphics g, Image digitsImg, String digits, int x, int y, int digitW, int gap) {
		for (int i = 0; i < digits.length(); i++) {
			// Each character's offset from '0' picks the frame, so only the characters '0'-'9'
			// select valid frames; each digit moves x by digitW + gap.
			drawFrame(g, digitsImg, digits.charAt(i) - '0', digitW, digitsImg.getHeight(), 0, x + i * (digitW + gap), y);
		}
	}

	public static void drawString(Graphics g, String s, int x, int y, int color, int color2) {
		drawString(g, s, x, y, color, color2, 0);
	}

	/**
	 * style 为 1 时用 color2 描边
	 */
	public static void drawString(Graphics g, String s, int x, int y, int color, int color2, int style) {
		int anchor = Graphics.TOP | Graphics.LEFT;
		// The outline is drawn first at four one-pixel offsets, so the main text lands on top of
		// it.
		if (style == 1) {
			g.setColor(color2);
			g.drawString(s, x - 1, y, anchor);
			g.drawString(s, x + 1, y, anchor);
			g.drawString(s, x, y - 1, anchor);
			g.drawString(s, x, y + 1, anchor);
		}
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	public static void fillAlphaRect(Graphics g, int argb, int x, int y, int w, int h) {
		if (w <= 0 || h <= 0)
			return;
		// One row of the ARGB colour is reused for every line; drawRGB with processAlpha true
		// blends it over what is already drawn.
		int[] row = new int[w];
		for (int i = 0; i < w; i++)
			row[i] = argb;
		for (int j = 0; j < h; j++)
			g.drawRGB(row, 0, w, x, y + j, w, 1, true);
	}

	/**
	 * 对话框底板：填充颜色，四角用边框图
	 */
	public static void drawPanel(Graphics g, Image frameImg, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
		// White border, drawn one pixel inside so it fits within w by h.
		g.setColor(16777215);
		g.drawRect(x, y, w - 1, h - 1);
		int fw = frameImg.getWidth();
		int fh = frameImg.getHeight();
		// The same corner image goes top-left unflipped, then is mirrored (2), flipped vertically
		// (1) and rotated 180 (3) for the other three corners.
		drawImage(g, frameImg, x, y, 0);
		drawImage(g, frameImg, x + w - fw, y, 2);
		drawImage(g, frameImg, x, y + h - fh, 1);
		drawImage(g, frameImg, x + w - fw, y + h - fh, 3);
	}

	public static InputStream readStream(InputStream input) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		// Copies the whole stream into memory, stopping when read returns -1 (or 0); the input is
		// closed and an in-memory stream is returned.
		while ((n = input.read(buffer)) > 0)
			out.write(buffer, 0, n);
		input.close();
		return new ByteArrayInputStream(out.toByteArray());
	}
}
