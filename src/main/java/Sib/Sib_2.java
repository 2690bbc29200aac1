/*
 * MIDlet entry point that keeps static links to itself and to one SibGameCanvas, built on the
 * first startApp; later lifecycle calls forward to that canvas.
 */
package Sib;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Sib_2 extends MIDlet {

	static Sib_2 instance;
	static SibGameCanvas canvas;

	public Sib_2() {
		instance = this;
	}

	public void startApp() {
		if (canvas == null) {
			canvas = new SibGameCanvas();
		}
		canvas.onResume();
	}

	public void pauseApp() {
		canvas.resetKeys();
	}

	public void destroyApp(boolean unconditional) {
		canvas.onPause();
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}

	static long seed = 1234L;
}
