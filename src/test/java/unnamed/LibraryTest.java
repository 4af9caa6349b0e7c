/*
 * Runs Md5Hash against known digests, and ActionSet loaded from a resource pair or from Base64
 * bytes with given images. draw paints an action on black and returns pixel row 18. This lets each
 * test check exactly where colour starts and stops, both plain and mirrored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Md5Hash and ActionSet, loaded by the emulator as the game loads them. */
public class LibraryTest extends GameTest {
	static final int RED = 0xff0000, BLUE = 0x0000ff;

	@Test
	public void md5HashGivesTheHexDigest() {
		// The empty string and abc inputs are the standard MD5 test vectors.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", callStatic("Md5Hash", "hash", ""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", callStatic("Md5Hash", "hash", "abc"));
		assertEquals("57edf4a22be3c955ac49da2e2107b67a", callStatic("Md5Hash", "hash",
				"12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
		assertEquals("every byte of Chinese text counts", "34e96bf784a06417d8400c9ec510b8bb", callStatic("Md5Hash", "hash", "钓鱼"));
	}

	/** Draws an action at (x, y) on black and returns the pixel row at y 18. */
	static int[] draw(Object set, int action, int x, int y, boolean mirror) {
		Image image = Image.createImage(40, 20);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 40, 20);
		callOn(set, set.getClass(), "drawAction", g, action, x, y, mirror);
		int[] row = new int[40];
		image.getRGB(row, 0, 40, 0, 18, 40, 1);
		for (int i = 0; i < 40; i++)
			row[i] &= 0xffffff;
		return row;
	}

	@Test
	public void theSprayAnimationLoadsFromItsResourceAndDraws() {
		Object spray = callStatic("ActionSet", "loadFromPaths", "/spray.an", new String[] { "/spray.png" });
		assertEquals(3, num(spray, "action_part_total"));
		// Drawn at x 20, part 1 fills columns 8 to 31 of row 18 and leaves 7 and 32 black.
		int[] row = draw(spray, 1, 20, 26, false);
		assertEquals(0, row[7]);
		assertNotEquals(0, row[8]);
		assertNotEquals(0, row[31]);
		assertEquals(0, row[32]);
		// Loading gives null when the number of images passed differs from what the file expects.
		assertNull("one image for an action file that wants one", callStatic("ActionSet", "loadFromPaths", "/spray.an",
				new String[] { "/spray.png", "/spray.png" }));
	}

	/** One image, one action: an 8x4 cell, red on the left and blue on the right, drawn 2 px right of its point. */
	static byte[] actionFile() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1);
		out.writeShort(1);
		out.writeShort(0); out.writeShort(0); out.writeByte(8); out.writeByte(4);
		out.writeShort(1);
		out.writeByte(1);
		out.writeByte(0); out.writeShort(0); out.writeByte(0); out.writeShort(2); out.writeShort(0);
		out.writeBoolean(false);
		// Both rectangle records hold the same values: 2, 0, 8 and 4.
		for (int rect = 0; rect < 2; rect++) {
			out.writeShort(2); out.writeShort(0); out.writeShort(8); out.writeShort(4);
		}
		out.writeByte(20);
		out.writeByte(0);
		out.writeShort(0);
		return bytes.toByteArray();
	}

	@Test
	public void anEncodedActionFileIsDecodedAndDrawsMirroredAboutItsWidth() throws IOException {
		Image cell = Image.createImage(8, 4);
		Graphics g = cell.getGraphics();
		g.setColor(RED);
		g.fillRect(0, 0, 4, 4);
		g.setColor(BLUE);
		g.fillRect(4, 0, 4, 4);
		// Base64-encoded, because loadFromBytes decodes its input before parsing.
		byte[] encoded = Base64.getEncoder().encode(actionFile());
		Object set = callStatic("ActionSet", "loadFromBytes", encoded, new Image[] { cell });
		// Plain: column 1 is black, red starts at 2 and blue reaches 9. That is an 8 px cell drawn
		// 2 px right of x 0.
		int[] plain = draw(set, 0, 0, 18, false);
		assertEquals(0, plain[1]);
		assertEquals(RED, plain[2]);
		assertEquals(BLUE, plain[9]);
		// Mirrored: the cell spans 10 to 17 with blue first. getFirstRect with mirror true also
		// reports x 10.
		int[] mirrored = draw(set, 0, 0, 18, true);
		assertEquals(0, mirrored[9]);
		assertEquals(BLUE, mirrored[10]);
		assertEquals(RED, mirrored[17]);
		Object part = ((Object[]) get(set, "action"))[0];
		assertEquals(10, num(callOn(set, set.getClass(), "getFirstRect", part, true), "x"));
		assertEquals(2, num(callOn(set, set.getClass(), "getSecondRect", part, false), "x"));
		// Input that is not Base64 makes the load return null instead of throwing.
		assertNull("not Base64", callStatic("ActionSet", "loadFromBytes", "#?".getBytes(), new Image[] { cell }));
	}
}
