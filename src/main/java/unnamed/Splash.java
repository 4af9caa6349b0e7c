/*
 * Plain record of an x, y position with no behaviour.
 */
package unnamed;

/**
 * 鱼被磁铁吸走时的水花位置
 *
 */
public class Splash {
	int x;
	int y;
}
