package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the suite jar in MicroEmulator (one emulator per test class: Surefire forks a JVM for each)
 * and drives the running game as a player would: keys in, the screen, score, coins and record out.
 * The game's classes live in the emulator's MIDlet class loader, so they are reached by reflection.
 */
public abstract class GameTest {
	/**
	 * Arrows, fire and the soft keys are negative key codes; DELIVER, DIVER and MAGNET are letter
	 * keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int DELIVER = 'r', DIVER = 'm', MAGNET = 'u';

	static MIDlet midlet;
	static Object canvas;

	@BeforeClass
	public static void startGame() throws Exception {
		// The suite.jar system property must name the jar. 320x240 is also the size screenPixels
		// assumes.
		Headless.main(new String[] { "--resizableDevice", "320", "240", System.getProperty("suite.jar") });
		// Both the game's MIDlet and its canvas must exist before any test touches them.
		waitUntil("the MIDlet to start", () -> {
			MIDlet current = MIDletBridge.getCurrentMIDlet();
			return current != null && current.getClass().getName().equals("com.dobetter.client.DoMidlet")
					&& get(current, "canvas") != null;
		});
		midlet = MIDletBridge.getCurrentMIDlet();
		canvas = get(midlet, "canvas");
		setStatic("FishingCanvas", "frameDelay", 10);
	}

	static Class<?> gameClass(String name) {
		try {
			// The game's class loader must be used: the same name loaded by the test loader is a
			// different class that cannot read game objects.
			return Class.forName("unnamed." + name, true, canvas.getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static Field field(Class<?> type, String name) {
		// getDeclaredField sees only a class's own fields, so superclasses are searched and the
		// nearest declaration wins.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name + " in " + type);
	}

	static Object get(Object target, String name) {
		try {
			return field(target.getClass(), name).get(target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static Object getStatic(String className, String name) {
		try {
			return field(gameClass(className), name).get(null);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static int num(Object target, String name) {
		Object value = get(target, name);
		// Booleans read as 1 or 0, so flags work too; any other non-number throws
		// ClassCastException.
		return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
	}

	static int num(String name) {
		return num(canvas, name);
	}

	static boolean flag(Object target, String name) {
		return (Boolean) get(target, name);
	}

	static boolean flag(String name) {
		return flag(canvas, name);
	}

	/**
	 * Reflection will not narrow a boxed Integer into a byte or short, so it is narrowed here.
	 * Non-numbers pass unchanged.
	 */
	static Object convert(Class<?> type, Object value) {
		if (!(value instanceof Number))
			return value;
		Number n = (Number) value;
		if (type == byte.class)
			return n.byteValue();
		if (type == short.class)
			return n.shortValue();
		return n.intValue();
	}

	static Object[] convert(Class<?>[] types, Object[] args) {
		Object[] converted = new Object[args.length];
		for (int i = 0; i < args.length; i++)
			converted[i] = convert(types[i], args[i]);
		return converted;
	}

	static void set(Object target, String name, Object value) {
		Field f = field(target.getClass(), name);
		try {
			f.set(target, convert(f.getType(), value));
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static void set(String name, Object value) {
		set(canvas, name, value);
	}

	static void setStatic(String className, String name, Object value) {
		Field f = field(gameClass(className), name);
		try {
			f.set(null, convert(f.getType(), value));
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static Object callOn(Object target, Class<?> type, String name, Object... args) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// The first method with the same name and argument count wins; overloads of equal
				// arity are not told apart.
				if (!m.getName().equals(name) || m.getParameterCount() != args.length)
					continue;
				try {
					m.setAccessible(true);
					// An exception thrown inside the called method arrives as
					// InvocationTargetException and is reported as an AssertionError.
					return m.invoke(target, convert(m.getParameterTypes(), args));
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("no method " + name + " in " + type);
	}

	static Object call(String name, Object... args) {
		return callOn(canvas, canvas.getClass(), name, args);
	}

	static Object callStatic(String className, String name, Object... args) {
		return callOn(null, gameClass(className), name, args);
	}

	static Object newObject(String className, Object... args) {
		// Constructors are matched by argument count alone, like methods.
		for (java.lang.reflect.Constructor<?> c : gameClass(className).getDeclaredConstructors()) {
			if (c.getParameterCount() != args.length)
				continue;
			try {
				c.setAccessible(true);
				return c.newInstance(convert(c.getParameterTypes(), args));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no constructor for " + className);
	}

	static int state() {
		return num("screenState");
	}

	static void waitUntil(String what, BooleanSupplier condition) {
		// The condition is polled every 5 ms for up to 20 seconds, then the test fails.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void waitFrames(int frames) {
		// This counts game ticks rather than time, so it follows the game's frame rate.
		int end = num("tickCount") + frames;
		waitUntil(frames + " frames", () -> num("tickCount") >= end);
	}

	static void waitForState(int screen) {
		// The screen in the message is the one shown when waiting began.
		waitUntil("screen " + screen + " (now " + state() + ")", () -> state() == screen);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Holds a key down for some frames, then lets it go. */
	static void hold(int key, int frames) {
		display().keyPressed(key);
		waitFrames(frames);
		display().keyReleased(key);
		// Two frames after the release let the game see it before the next key.
		waitFrames(2);
	}

	static void press(int key) {
		hold(key, 2);
	}

	/** Presses a key and waits for the screen it leads to. */
	static void press(int key, int screen) {
		press(key);
		waitForState(screen);
	}

	/** From the start of the MIDlet to the main menu, music off. */
	static void toMainMenu() {
		// Screens are screenState numbers; 3 is the main menu.
		waitForState(0);
		press(SOFT_RIGHT, 2);
		press(OK, 3);
	}

	/** Main menu item 1 on a first run: the story, then the tutorial stage under way. */
	static void newGameToTutorial() {
		toMainMenu();
		chooseMenuItem(1);
		waitForState(21);
		press(SOFT_RIGHT, 12);
		press(UP, 5);
	}

	/** In the tutorial's stage with its clock wound back, so that its events wait. */
	static void inTutorialStage() {
		// Stage 10 is the tutorial's. A new game starts only when the tutorial isn't already
		// running, so the @Before step can repeat in one emulator.
		if (num("currentStage") != 10)
			newGameToTutorial();
		set("remainingTime", num("totalTime"));
	}

	/** Lets the tutorial's time run out, then goes through its result and the player select to the map. */
	static void finishTutorialToMap() {
		set("remainingTime", 1);
		// With remainingTime at 1, the stage ends at once and leads to the result screen 13.
		waitForState(13);
		press(OK, 14);
		press(OK, 11);
		press(OK, 21);
		press(SOFT_RIGHT, 10);
	}

	/** On the map: buys the full game (the test makes billing pay) and picks the man, back to the map. */
	static void buyFullGame() {
		// Billing pays only around this purchase.
		billingPays(true);
		press(OK, 11);
		billingPays(false);
		closeAlert();
		press(OK, 21);
		press(SOFT_RIGHT, 10);
	}

	/** On the map of a bought game: plays the stage the pointer is on. */
	static void playMapStage() {
		press(OK, 12);
		press(UP, 5);
	}

	static void buyFullGameAndPlay() {
		buyFullGame();
		playMapStage();
	}

	/** What the next run of the game reads back from the record store. */
	static Object savedGame() {
		// A new FishingCanvas reads the record store, as the next run would, apart from the live
		// canvas.
		return newObject("FishingCanvas");
	}

	static Object boat() {
		return get(canvas, "boat");
	}

	/** Puts a fish of the stage's kinds where the hook will meet it and returns it. */
	static Object fishAtHook(int type) {
		Object boat = boat();
		// This is the hook's centre in world x.
		int hookX = num(boat, "x") + num(boat, "hookOffsetX") + num(boat, "hookWidth") / 2;
		((java.util.Vector<?>) get(canvas, "fishes")).removeAllElements();
		set("spawnTimer", 0);
		set("hazardTimer", 0);
		// Other fish are cleared so only this one can meet the hook. It is spawned at x 0, y 140
		// and then centred on the hook by its frameWidth.
		call("spawnFish", type, 0, 140, 3);
		java.util.Vector<?> fishes = (java.util.Vector<?>) get(canvas, "fishes");
		Object fish = fishes.lastElement();
		set(fish, "x", hookX - num(fish, "frameWidth") / 2);
		return fish;
	}

	/** An item of the menu on screen whose selection is kept in indexField, counted from 1 as a player counts. */
	static void chooseItem(String indexField, int item) {
		// menuIndex is 0-based, while item counts from 1.
		while (num(indexField) != item - 1)
			press(DOWN);
		press(OK);
	}

	static void chooseMenuItem(int item) {
		chooseItem("menuIndex", item);
	}

	static boolean alertShown() {
		return get(canvas, "alertDialog") != null;
	}

	/** The text of the alert on screen, closed with OK afterwards. */
	static String closeAlert() {
		// This fails if no alert appears within 20 seconds.
		waitUntil("an alert", GameTest::alertShown);
		String text = dialogText("alertDialog");
		press(OK);
		waitUntil("the alert to close", () -> !alertShown());
		return text;
	}

	static String dialogText(String name) {
		Object dialog = get(canvas, name);
		StringBuilder text = new StringBuilder();
		// Lines are joined without separators, so the expected text matches even where the dialog
		// wrapped it.
		for (Object line : (java.util.Vector<?>) get(dialog, "lines"))
			text.append(line);
		return text.toString();
	}

	static void assertAlert(String expected) {
		String text = closeAlert();
		if (!text.contains(expected))
			fail("alert said: " + text);
	}

	/** Makes the stand-in billing service answer paid, as a test alone may. */
	static void billingPays(boolean paid) {
		callStatic("Billing", "answerPaid", paid);
	}

	/** Paints the current screen into an image and returns its pixels. */
	static int[] screenPixels() {
		Image image = Image.createImage(320, 240);
		// paint is called directly on the test thread, into an off-screen image.
		callOn(canvas, canvas.getClass(), "paint", image.getGraphics());
		int[] pixels = new int[320 * 240];
		image.getRGB(pixels, 0, 320, 0, 0, 320, 240);
		return pixels;
	}

	static int pixel(int[] pixels, int x, int y) {
		// The alpha byte is dropped, leaving 0xRRGGBB.
		return pixels[y * 320 + x] & 0xffffff;
	}

	static void assertState(int expected) {
		assertEquals("screen", expected, state());
	}

}
