/*
 * Base for drawable components hosted by a GameScreen: position and size, a widget clock that can
 * be paused, repaint tracking, a stack of saved clip and translation states, and a timed slide
 * offset. paint() records the time and canvas, translates to the widget's offset and calls the
 * subclass's update(), whose result becomes needsRepaint. graphics is set only during that call,
 * so the transform helpers, animate and stepAnimation must be called from update(). By default,
 * onKey and onPointer return true and onSignal reactivates the widget on SIGNAL.
 */
package pl.calmetix.diament2;

public abstract class Widget {
	public static final Object SIGNAL = new Object();
	public final GameScreen host;
	public int offsetX;
	public int offsetY;
	public int width;
	public int height;
	public boolean needsRepaint;
	public boolean active;
	/**
	 * Any thread may store a new object here to force a repaint; paint() compares it with
	 * lastToken by reference.
	 */
	public volatile Object dirtyToken;
	private Object lastToken;
	private int[][] transformStack;
	private int stackDepth;
	/**
	 * Read by animate: [0] an Integer of flag bits, [1] a Long start time, [2] a Boolean set once
	 * the slide has finished.
	 */
	volatile Object[] animData;
	private Object[] lastAnimData;
	private long animEnd;
	private int animDirection;
	private int animOffsetX;
	private int animOffsetY;
	private int curOffsetX;
	private int curOffsetY;
	public long time;
	public long localTime;
	private long pausedAt;
	/**
	 * Total paused time, subtracted from host time to give localTime.
	 */
	private long timeOffset;
	public Canvas graphics;

	public Widget(GameScreen host, int x, int y, int width, int height) {
		pausedAt = 0;
		this.host = host;
		offsetX = x;
		offsetY = y;
		this.width = width;
		this.height = height;
		needsRepaint = true;
		active = true;
	}

	public Widget(GameScreen host, int width, int height) {
		this(host, 0, 0, width, height);
	}

	/**
	 * While paused, this returns the frozen time; paused at 5000 with offset 1000, it returns 4000
	 * whatever time is passed.
	 */
	public final long elapsed(long time) {
		return (pausedAt != 0 ? pausedAt : time) - timeOffset;
	}

	public void onStateChange(int state, boolean enabled) {
	}

	public final void paint(long time, Canvas graphics) {
		this.time = time;
		this.localTime = (pausedAt != 0 ? pausedAt : time) - timeOffset;
		this.graphics = graphics;
		// An inactive widget repaints every frame; an active one repaints when dirtyToken has
		// changed.
		if (!active) needsRepaint = true;
		else {
			Object token = dirtyToken;
			if (token != lastToken) {
				lastToken = token;
				needsRepaint = true;
			}
		}
		graphics.translate(offsetX, offsetY);
		needsRepaint = update();
		graphics.translate(-offsetX, -offsetY);
		this.graphics = null;
	}

	public boolean onKey(int type, int key) {
		return true;
	}

	public boolean onPointer(int type, int x, int y) {
		return true;
	}

	public void onEvent(Command cmd) {
	}

	public void onVisibility(boolean visible) {
	}

	public boolean onSignal(Object token) {
		boolean handled = true;
		if (token == SIGNAL) active = true;
		else handled = false;
		return handled;
	}

	public abstract boolean update();

	public void release() {
		if (graphics == null) {
			transformStack = null;
		}
	}

	public void onData(byte[] data) {
	}

	public void onAction(Object id) {
	}

	public final void pause() {
		// pausedAt 0 means not paused, and isPaused tests exactly that.
		pausedAt = host.engine.currentTime();
	}

	public final void resume() {
		// Adds the paused span to the offset so localTime resumes where it stopped; a 2000 ms
		// pause adds 2000.
		timeOffset += host.engine.currentTime() - pausedAt;
		pausedAt = 0;
	}

	public final boolean isPaused() {
		return pausedAt != 0;
	}

	/**
	 * Pushes the current clip rectangle and translation, growing the stack by three slots when it
	 * is full. Each call needs a matching restoreTransform.
	 */
	public final void saveTransform() {
		if (transformStack == null) transformStack = new int[3][6];
		else if (stackDepth >= transformStack.length) {
			int[][] newStack = new int[transformStack.length + 3][];
			for (int i = 0; i < newStack.length; i++)
				newStack[i] = (i < transformStack.length ? transformStack[i] : new int[6]);
			transformStack = newStack;
		}
		int[] slot = transformStack[stackDepth++];
		slot[0] = graphics.getClipX();
		slot[1] = graphics.getClipY();
		slot[2] = graphics.getClipWidth();
		slot[3] = graphics.getClipHeight();
		slot[4] = graphics.getTranslateX();
		slot[5] = graphics.getTranslateY();
	}

	public final void restoreTransform() {
		--stackDepth;
		int[] slot = transformStack[stackDepth];
		graphics.translate(slot[4] - graphics.getTranslateX(), slot[5] - graphics.getTranslateY());
		graphics.setClip(slot[0], slot[1], slot[2], slot[3]);
	}

	/**
	 * Resets the canvas to the top saved state without popping it, so drawing can continue inside
	 * the same save.
	 */
	protected final void applyTransform() {
		int[] slot = transformStack[stackDepth - 1];
		graphics.translate(slot[4] - graphics.getTranslateX(), slot[5] - graphics.getTranslateY());
		graphics.setClip(slot[0], slot[1], slot[2], slot[3]);
	}

	// Shifts the canvas by the current offset of the running slide transition.
	public final void animate() {
		Object[] anim = animData;
		if (anim != lastAnimData) {
			lastAnimData = anim;
			// Each slide lasts 500 ms from the start time in anim[1].
			animEnd = ((Long) anim[1]).longValue() + 500;
			int info = ((Integer) anim[0]).intValue();
			// Bit 0 sets the direction sign; bit 1 picks a vertical slide over the height instead
			// of a horizontal one over the width.
			animDirection = (info & 0x00000001) == 0 ? -1 : 1;
			animOffsetX = (info & 0x00000002) == 0 ? width : 0;
			animOffsetY = (info & 0x00000002) == 2 ? height : 0;
		}
		if (localTime < animEnd) {
			needsRepaint = true;
			int t = 500 - Math.max(0, (int) (animEnd - localTime));
			// t (0 to 500) indexes the easing curve, read as fixed point over 1024; a curve value
			// of 512 with width 240 gives 120 pixels covered. The canvas is shifted by the
			// distance still left.
			curOffsetX = animOffsetX == 0 ? 0 : host.easingCurve[t * (host.easingCurve.length - 1) / 500] * animOffsetX >> 10;
			curOffsetY = animOffsetY != 0 ? host.easingCurve[t * (host.easingCurve.length - 1) / 500] * animOffsetY >> 10 : 0;
			Canvas.prepare();
			graphics.translate(animDirection * (animOffsetX - curOffsetX), animDirection * (animOffsetY - curOffsetY));
		}
	}

	/**
	 * While the slide runs, this undoes animate's shift using the same offsets, so it must follow
	 * animate in the same update. Afterwards, it marks anim[2] done once and clears
	 * host.transitionRunning only if no newer animation data has arrived.
	 */
	public final boolean stepAnimation() {
		boolean more;
		if (localTime < animEnd) {
			graphics.translate(animDirection * (curOffsetX - animOffsetX), animDirection * (curOffsetY - animOffsetY));
			more = true;
		} else {
			if (lastAnimData != null && !((Boolean) lastAnimData[2]).booleanValue()) {
				lastAnimData[2] = Boolean.TRUE;
				if (animData == lastAnimData) host.transitionRunning = false;
			}
			more = false;
		}
		return more;
	}
}
