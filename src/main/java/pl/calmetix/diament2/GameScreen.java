package pl.calmetix.diament2;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * The window's surface. Input from the window is queued and handed on by the loop thread, with
 * the posted events, to the dialog if one is up, else to the screen; then the frame is painted
 * into an off-screen image and given to the window.
 */
public class GameScreen extends EventAdapter {
	public static final Widget NONE = null;
	public final GameApp engine;
	public final int screenWidth;
	public final int screenHeight;
	public final int[] easingCurve = GameContext.linearTable;
	public final BufferedImage image;
	public volatile boolean transitionRunning;
	/** Shown as soon as no dialog is up and no slide runs. */
	public volatile Dialog pendingDialog;
	public volatile Widget widget;
	public volatile Widget dialog;
	/** The time of the last frame painted; a slide starts from it, so no frame comes before its start. */
	public volatile long frameTime;
	/** Set by Main: where frames are drawn, and the window to close. */
	public Component view;
	public Window window;
	private final Vector queue = new Vector();

	public GameScreen(GameApp engine, int width, int height) {
		this.engine = engine;
		screenWidth = width;
		screenHeight = height;
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		engine.attach(this);
	}

	/** A Dialog goes over the screen and NONE takes it down; any other widget becomes the screen. */
	public final void show(Widget w) {
		if (w == NONE || w instanceof Dialog) dialog = w;
		else widget = w;
	}

	public final boolean isDialogVisible() {
		return dialog != null;
	}

	final void post(Object item) {
		queue.addElement(item);
	}

	public final void frame(long time) {
		Object[] items;
		synchronized (queue) {
			items = queue.toArray();
			queue.removeAllElements();
		}
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof int[]) input((int[]) items[i]);
			else engine.deliver(items[i]);
		}
		Dialog pending = pendingDialog;
		if (pending != null && dialog == null && !transitionRunning) {
			pendingDialog = null;
			show(pending);
		}
		paint(time);
	}

	// {0, type, key} or {1, type, x, y}
	private void input(int[] e) {
		Widget target = dialog != null ? dialog : widget;
		if (target == null) return;
		if (e[0] == 0) target.onKey(e[1], e[2]);
		else target.onPointer(e[1], e[2] - target.offsetX, e[3] - target.offsetY);
	}

	private void paint(long time) {
		frameTime = time;
		Graphics2D g2 = image.createGraphics();
		Painter painter = new Painter(g2, screenWidth, screenHeight);
		painter.setColor(0);
		painter.fillRect(0, 0, screenWidth, screenHeight);
		Sprite splash = engine.splash;
		Widget w = widget;
		Widget d = dialog;
		if (engine.state == 2 && splash != null) {
			painter.drawImage(splash, 0, 0, 20);
		} else if (w != null) {
			w.needsRepaint = true;
			w.paint(time, painter);
			if (d != null) {
				painter.setColor(0x80000000);
				painter.fillRect(0, 0, screenWidth, screenHeight);
				d.needsRepaint = true;
				d.paint(time, painter);
			}
		}
		g2.dispose();
		Component v = view;
		Graphics g = v == null ? null : v.getGraphics();
		if (g != null) {
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
	}

	static int gameKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.VK_UP:
			return -1;
		case KeyEvent.VK_DOWN:
			return -2;
		case KeyEvent.VK_LEFT:
			return -3;
		case KeyEvent.VK_RIGHT:
			return -4;
		case KeyEvent.VK_ENTER:
		case KeyEvent.VK_SPACE:
			return -5;
		default:
			return keyCode;
		}
	}

	public void onShow() {
		Widget w = widget;
		if (w != null && w.isPaused()) w.resume();
	}

	public void onHide() {
		Widget w = widget;
		if (w != null && !w.isPaused()) w.pause();
		engine.trySave();
	}

	public void onKeyPressed(int keyCode) {
		post(new int[] { 0, 0, gameKey(keyCode) });
	}

	public void onKeyReleased(int keyCode) {
		post(new int[] { 0, 1, gameKey(keyCode) });
	}

	public void onPointerPressed(int x, int y) {
		post(new int[] { 1, 0, x, y });
	}

	public void onPointerDragged(int x, int y) {
		post(new int[] { 1, 1, x, y });
	}

	public void onPointerReleased(int x, int y) {
		post(new int[] { 1, 2, x, y });
	}
}
