package Sib;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs Sib_2 in MicroEmulator inside the test JVM (one game per JVM), presses keys and reads the screen.
 */
final class Emu {

    /**
     * Arrows, fire and soft keys are negative canvas key codes. STAR and HASH are the characters
     * '*' and '#', and digits are pressed as '0' plus the digit (48 for 0).
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7,
            STAR = 42, HASH = 35;

    interface Cond {
        boolean ok() throws Exception;
    }

    static EmulatorContext context;
    /**
     * Non-null once started; later start calls return at once. So a JVM runs one game, and a test
     * that needs its own start needs its own JVM.
     */
    static Sib_2 midlet;
    /** When set before the start, the record the score store holds as the MIDlet starts. */
    static byte[] storedScores;

    /** Starts the MIDlet once and waits until it rests in the title menu. */
    static void start() throws Exception {
        start(null);
    }

    /** As start(), with a listener that sees every frame from the first one on. */
    static synchronized void start(DisplayRepaintListener frames) throws Exception {
        if (midlet != null) {
            return;
        }
        // A display with no window, resources from the test class path, and every platform request
        // refused.
        context = new EmulatorContext() {
            final DisplayComponent display = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return Emu.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        if (frames != null) {
            context.getDisplayComponent().addDisplayRepaintListener(frames);
        }
        Common common = new Common(context);
        // The record store lives in memory, so nothing outlasts the JVM. A seeded record is added
        // before the MIDlet starts and reads it.
        MemoryRecordStoreManager records = new MemoryRecordStoreManager();
        common.setRecordStoreManager(records);
        if (storedScores != null) {
            records.openRecordStore("SibScores_", true).addRecord(storedScores, 0, storedScores.length);
        }
        DeviceImpl device = DeviceImpl.create(context, Emu.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION,
                J2SEDevice.class);
        ((DeviceDisplayImpl) device.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 176, 208));
        common.setDevice(device);
        // The MIDlet context is set on this thread before the MIDlet is constructed.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        midlet = new Sib_2();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        // The title menu at rest: state 5 bound for 0, with the transition over.
        waitFor(() -> SibGameCanvas.gameState == 5 && SibGameCanvas.nextState == 0 && GameScreen.transitionTimer < 0,
                20000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Polls every 5 ms and on timeout throws an AssertionError naming the game state and error
     * message. An exception from the condition ends the wait at once.
     */
    static void waitFor(Cond cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cond.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; gameState " + SibGameCanvas.gameState + ", nextState "
                        + SibGameCanvas.nextState + ", error " + SibGameCanvas.errorMessage);
            }
            Thread.sleep(5);
        }
    }

    /** Holds the key until a frame has read it. */
    static void down(int code) throws Exception {
        // keysHeld is taken before the key so the wait sees the frame that read it. A key that
        // leaves keysHeld unchanged, such as one already held, times out after 5 s.
        long before = SibGameCanvas.keysHeld;
        display().keyPressed(code);
        waitForKeys(before);
    }

    /** Lets the key go and waits until a frame has read that. */
    static void up(int code) throws Exception {
        long before = SibGameCanvas.keysHeld;
        display().keyReleased(code);
        waitForKeys(before);
    }

    private static void waitForKeys(final long before) throws Exception {
        waitFor(() -> SibGameCanvas.keysHeld != before, 5000);
    }

    /**
     * Each key is held and let go in turn, each step waiting for a frame, so repeated codes count
     * as separate presses.
     */
    static void press(int... codes) throws Exception {
        for (int code : codes) {
            down(code);
            up(code);
        }
    }

    /** From the title menu: the ship select, then its first ship; waits until the ship is in play. */
    static void newGame() throws Exception {
        press(FIRE, FIRE);
        waitFor(() -> SibGameCanvas.gameState == 1 && SibGameCanvas.currentStage == 5
                && SibGameCanvas.player.mode == 1, 10000);
    }

    /** From the title menu: options, the row above OK, keys 1, 9, 8, 4, then Back to the title menu. */
    static void debugMenuOn() throws Exception {
        press(RIGHT, FIRE, UP, 49, 57, 56, 52);
        // Checked right after the fourth digit, before Back.
        if (!SibGameCanvas.menuOpen) {
            throw new AssertionError("debug menu still off");
        }
        waitFor(() -> GameScreen.iOptionBoum == 0, 5000);
        press(FIRE);
    }

    /** The debug menu in play: '*' then the key. */
    static void debug(int key) throws Exception {
        press(STAR, key);
    }

    /** The debug menu's frame-rate step, from 15 up to 60 frames a second. */
    static void fast() throws Exception {
        while (SibGameCanvas.targetFps < 60) {
            debug(48);
        }
    }

    /** One step towards x: the arrow held for a frame, and a tap of fire when asked. */
    static void steer(int x, boolean fire) throws Exception {
        // Within 2 pixels of x no arrow is held, so steering settles within ±2.
        int dx = x - SibGameCanvas.player.speedX;
        int key = dx < -2 ? LEFT : dx > 2 ? RIGHT : 0;
        if (key != 0) {
            down(key);
        }
        if (fire) {
            press(FIRE);
        } else {
            frames(1);
        }
        if (key != 0) {
            up(key);
        }
    }

    /** Waits for play in the given stage with its first two events fired. */
    static void waitForStage(final int stage) throws Exception {
        waitFor(() -> SibGameCanvas.gameState == 1 && SibGameCanvas.currentStage == stage
                && SibGameCanvas.eventIndex >= 2, 15000);
    }

    /** Lets the given number of frames pass. */
    static void frames(int n) throws Exception {
        // By time, not by frame count: one frame at 60 fps sleeps 1000 / 60 = 16 ms plus 20, so 36
        // ms; at 15 fps it sleeps 86 ms.
        Thread.sleep(n * 1000L / SibGameCanvas.targetFps + 20);
    }

    /** The flat colour of a blank placeholder image, as 0xRRGGBB. */
    static int colorOf(int image) {
        int[] rgb = new int[1];
        // Only the top-left pixel is read, which is why the image must be one flat colour.
        SibGameCanvas.sprites[image].getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** The screen's pixel as 0xRRGGBB. */
    static int pixel(int x, int y) {
        // The mask drops the alpha byte.
        return ((BufferedImage) ((J2SEMutableImage) context.getDisplayComponent().getDisplayImage()).getImage())
                .getRGB(x, y) & 0xffffff;
    }
}
