package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside SMS billing service (not part of this game).
 * It sends no message and always answers unpaid; only a test's own call to
 * answerPaid(true) makes it answer paid.
 */
public class Billing {
	private static boolean paid;
	static Hashtable itemStates = new Hashtable();

	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static boolean requestPayment(MIDlet midlet, Canvas canvas, String text, String gameId, String channelId,
			String itemCode, String type, int price) {
		return paid;
	}

	public static void setItemState(String itemCode, int state) {
		itemStates.put(itemCode, new Integer(state));
	}
}
