/*
 * Entry point for the game: startApp creates the FishingCanvas only on its first call, then shows
 * it and calls startThread every time the app starts. The constructor sets a static instance so
 * openUrl can reach platformRequest, and quit clears running through destroyApp before notifying
 * destruction.
 */
package com.dobetter.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ErrorLogger;
import unnamed.FishingCanvas;

/**
 * 游戏入口：创建画布并启动游戏线程
 *
 */
public class DoMidlet extends MIDlet {
	public static DoMidlet instance;
	public boolean running;
	public FishingCanvas canvas;

	public DoMidlet() {
		instance = this;
	}

	protected void startApp() {
		// A resume after a pause reuses the existing canvas, so running is set to true only on the
		// first start.
		if (canvas == null) {
			running = true;
			canvas = new FishingCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startThread();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}

	public static void openUrl(String url) {
		try {
			instance.platformRequest(url);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
