package pl.calmetix.diament2;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import device.Phone;

/**
 * The engine under the game. A loop thread paints about 30 frames a second and hands on queued
 * input and posted events; loadResources runs once on a thread of its own. Records are a version
 * byte and the state bytes, kept by RecordStore.
 */
public abstract class GameApp {
	/** Art is drawn for a screen this wide and scaled to the window. */
	private static final int ART_WIDTH = 1080;
	private static final int RECORD_VERSION = 1;
	/** Posted when a purchase went through. */
	public static final Object PAID = new Object();
	static final Random RANDOM = new Random();
	private static int imageScale = 100;

	public GameScreen screen;
	public BitmapFont font;
	public BitmapFont titleFont;
	public BitmapFont remainingText;
	/** Id of the screen shown; 2 is the splash. */
	public volatile int state;
	/** Records can be stored. */
	public boolean persistent;
	public volatile Object loadLock = new Object();
	public int frameCount;
	public volatile long splashDeadline;
	public int serverTime = 0;
	public int serverTimeScale = 1;
	public String userId = Phone.userId();
	volatile Sprite splash;
	private volatile boolean running;
	private Thread loopThread;

	/** Called by the GameScreen made for this game. */
	void attach(GameScreen screen) {
		this.screen = screen;
		imageScale = screen.screenWidth * 100 / ART_WIDTH;
		font = new BitmapFont(new Font(Font.SANS_SERIF, Font.BOLD, 22), 0xFFFFFF);
		titleFont = new BitmapFont(new Font(Font.SANS_SERIF, Font.PLAIN, 19), 0xFFFFFF);
		remainingText = new BitmapFont(new Font(Font.SANS_SERIF, Font.BOLD, 26), 0xFFE080);
		File folder = RecordStore.folder();
		persistent = (folder.isDirectory() || folder.mkdirs()) && folder.canWrite();
	}

	public final void start() {
		running = true;
		loopThread = new Thread(this::loop, "loop");
		loopThread.start();
		new Thread(this::loadResources, "load").start();
	}

	private void loop() {
		while (running) {
			long t = now();
			frameCount++;
			if (state == 2 && t > splashDeadline) {
				// Every frame, so a notify sent before loadResources waits is sent again.
				Object lock = loadLock;
				synchronized (lock) {
					lock.notifyAll();
				}
			}
			screen.frame(t);
			try {
				Thread.sleep(Math.max(1, 33 - (now() - t)));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Ends the game as closing the window does. */
	public final void quit() {
		if (finishThread(loopThread) && screen.window != null) screen.window.dispose();
	}

	protected abstract void loadResources();

	/** Loads the image the loop shows while state is 2; it also serves as the lock to wait on. */
	protected final Object loadSplash(String name) {
		return splash = getImage(name);
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	public final long currentTime() {
		return now();
	}

	/** 0 .. n - 1. */
	public static int random(int n) {
		return RANDOM.nextInt(n);
	}

	/** Delivered on the loop thread to the current screen's onAction, or answered when a Dialog or PAID. */
	public final void postEvent(int type, Object data) {
		screen.post(data);
	}

	final void deliver(Object data) {
		if (data instanceof Dialog || data == PAID) answer(data);
		else if (screen.widget != null) screen.widget.onAction(data);
	}

	/** Answers a picked Dialog, or PAID for the purchase runServerAction last sent. */
	protected abstract void answer(Object answer);

	/** The leaving screen may change the slide of the next one; bit 0 is its direction, bit 1 vertical. */
	protected int adjustTransition(int transition) {
		return transition;
	}

	protected Object[] createScreen(int screenId) {
		throw new IllegalArgumentException("no screen " + screenId);
	}

	public final void showScreen(int id) {
		int transition = adjustTransition(1);
		Object[] created = createScreen(id);
		Widget widget = (Widget) created[0];
		state = ((Integer) created[1]).intValue();
		widget.animData = new Object[] { Integer.valueOf(transition), Long.valueOf(screen.frameTime), Boolean.FALSE };
		screen.transitionRunning = true;
		screen.show(widget);
	}

	/** Reads /images/NAME.png and scales it to the window. */
	public static GameImage getImage(String name) {
		try (InputStream in = GameApp.class.getResourceAsStream("/images/" + name + ".png")) {
			if (in == null) throw new IllegalArgumentException("no image " + name);
			BufferedImage source = ImageIO.read(in);
			int width = source.getWidth();
			int height = source.getHeight();
			if (imageScale < 100) {
				int scaledWidth = Math.max(1, GameContext.percentOf(width, imageScale));
				int scaledHeight = Math.max(1, GameContext.percentOf(height, imageScale));
				int[] pixels = GameContext.scaleImage(source.getRGB(0, 0, width, height, null, 0, width), width, height, imageScale, scaledWidth, scaledHeight);
				source = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
				source.setRGB(0, 0, scaledWidth, scaledHeight, pixels, 0, scaledWidth);
			}
			return new GameImage(source);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read image " + name, e);
		}
	}

	/** Track and thumb beside a text area that starts 15 px down and shows visible of total px. */
	public static void drawScrollBar(Canvas g, int total, int visible, int offset, int x, int colour, int trackColour) {
		g.setColor(trackColour);
		g.fillRect(x + 6, 15, 6, visible);
		g.setColor(colour);
		g.fillRect(x + 6, 15 + offset * visible / total, 6, Math.max(6, visible * visible / total));
	}

	public final void readRecord(String id) throws PersistenceException {
		byte[][] parts = new byte[1][];
		readChunks(id, parts);
		ByteArrayInputStream in = new ByteArrayInputStream(parts[0]);
		int version = in.read();
		if (version != RECORD_VERSION) throw new PersistenceException("record " + id + " has version " + version, null);
		readState(id, version, in);
	}

	public final void writeRecord(String id) throws PersistenceException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(RECORD_VERSION);
		writeState(id, RECORD_VERSION, out);
		RecordStore.write(id, new byte[][] { out.toByteArray() });
	}

	/** Checks that the engine's own records can be read; it keeps none. */
	public void loadRecord(String id) throws PersistenceException {
	}

	/** Fills parts with the first chunks of the store. */
	protected final void readChunks(String id, byte[][] parts) throws PersistenceException {
		byte[][] chunks = RecordStore.read(id);
		if (chunks.length < parts.length) throw new PersistenceException("record " + id + " has " + chunks.length + " chunks", null);
		System.arraycopy(chunks, 0, parts, 0, parts.length);
	}

	/** Big-endian, n bytes; a missing byte reads as 0. */
	public static long readValue(ByteArrayInputStream in, int n) {
		long value = 0;
		for (int i = 0; i < n; i++) value = value << 8 | Math.max(0, in.read());
		return value;
	}

	public static void writeValue(ByteArrayOutputStream out, long value, int n) {
		for (int i = n - 1; i >= 0; i--) out.write((int) (value >>> (i * 8)));
	}

	/** The engine keeps no state of its own in a record. */
	protected void readState(String id, int version, ByteArrayInputStream in) throws PersistenceException {
	}

	protected void writeState(String id, int version, ByteArrayOutputStream out) {
	}

	public boolean trySave() {
		return persistent;
	}

	/** Stops the loop; true once it has ended, or will end after this frame when called on it. */
	protected boolean finishThread(Thread thread) {
		running = false;
		if (thread != Thread.currentThread()) {
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return !thread.isAlive() || thread == Thread.currentThread();
	}

	protected final void handleError(Exception e) {
		System.err.println(e.getMessage());
	}

	/** A hook for the game; the engine keeps no level. */
	public void setCurrentLevel(int level) {
	}

	/** Buys by premium SMS: the wait text, then the SMS, then PAID or the error with Tak / Nie. */
	public final void sendAction(String waitText, String number, String smsText, String errorText) {
		screen.show(Dialog.of(screen, Dialog.WAIT, waitText, new String[0]));
		new Thread(() -> {
			if (Phone.sendSms(number, smsText)) postEvent(17, PAID);
			else screen.show(Dialog.of(screen, Dialog.ERROR, errorText, Dialog.YES_NO));
		}, "sms").start();
	}

	public abstract void runServerAction(int actionId);

	protected String getErrorMessage(int actionType) {
		return "Nie udało się. Spróbować ponownie?";
	}
}
