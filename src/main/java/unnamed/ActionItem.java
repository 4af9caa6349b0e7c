/*
 * Holds count entries as parallel arrays of ids and x/y positions, all allocated to count in the
 * constructor.
 */
package unnamed;

public class ActionItem {
	public short count;
	public short ids[];
	public short posX[];
	public short posY[];
	public boolean enabled;

	public ActionItem(short count) {
		this.count = count;
		ids = new short[count];
		posX = new short[count];
		posY = new short[count];
	}
}
