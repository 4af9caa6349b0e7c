/*
 * Plain record of a position, a tick timer and a direction byte.
 */
package unnamed;

/**
 * 鲨鱼吃鱼后留下的鱼骨
 *
 */
public class EatEffect {
	int x;
	int y;
	int timer;
	byte direction;
}
