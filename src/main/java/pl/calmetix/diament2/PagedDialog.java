/*
 * Shows a sequence of text pages in a panel, revealing a newly reached page one character per
 * interval and then letting the user scroll, go back or go forward with keys or touch. Input
 * handlers and goToPage only write the volatile targetPage and nextState. On the next paint pass,
 * update() reads them, reloads the page, runs applyState and posts page-changed, page-done or
 * close events to the host engine. scrollLock guards scrollOffset, canScroll and textHeight, which
 * both the input handlers and update() change. Subclasses must set pages, okIcon, buttonHeight
 * and, while hasBackground is true, background in loadContent, because the constructor reads them
 * right after that call.
 */
package pl.calmetix.diament2;

public abstract class PagedDialog extends Widget {
	public int alignFlags = 20;
	public int revealInterval = 100;
	private boolean hasBackground = true;
	public static final Object PAGE_CHANGED_EVENT = new Object();
	public static final Object PAGE_DONE_EVENT = new Object();
	public static final Object CLOSE_EVENT = new Object();
	/**
	 * update() compares this array with lastPos by reference, so storing a new array, not editing
	 * the old one, is what moves the widget to its coordinates.
	 */
	private volatile int[] pendingPos;
	private volatile int[] lastPos;
	private Object scrollLock;
	public Sprite background;
	private BitmapFont font;
	private TextBlock textBlock;
	private String pageLabel;
	public Sprite pageIcon;
	public int iconX;
	public int iconY;
	private int imageIndex;
	public Sprite[] pageFrames;
	public int[][] frameData;
	private long frameDeadline;
	private int bgWidth;
	private int bgHeight;
	public int backgroundX;
	public int backgroundY;
	private final int panelWidth;
	private final int panelHeight;
	private final int textWidth;
	private final int textAreaHeight;
	public int buttonHeight;
	private final int textTop;
	public Sprite okIcon;
	private final int okWidth;
	private final int okHeight;
	private final int okTop;
	private final int okX;
	public String[] pages;
	public boolean[] forwardDisabled;
	public boolean[] backDisabled;
	private Object closeLock;
	private boolean closed;
	/**
	 * Starts at 0, matching the page the constructor loads and targetPage's default, so the first
	 * update() does not reload page 0.
	 */
	public volatile int currentPage;
	private int lastPointerY;
	private int touchMode;
	private int pressX;
	private int pressY;
	private int revealedChars;
	private boolean pressed;
	private long revealDeadline;
	private int scrollOffset;
	private int textHeight;
	private boolean canScroll;
	/**
	 * Highest page reached so far; only pages above it get the reveal animation, and earlier pages
	 * come back fully shown.
	 */
	private int maxPage;
	public int panelColor;
	public int scrollColor;
	public int scrollTrackColor;
	/**
	 * Requested state; update() applies it when it differs from state, so input handlers never
	 * call applyState directly.
	 */
	private volatile int nextState;
	/**
	 * Requested page; update() loads it when it differs from currentPage.
	 */
	private volatile int targetPage;
	// 1: text is being revealed, 2: page fully shown
	private volatile int state;

	/**
	 * loadContent runs before any layout value is computed, because the sizes below read fields it
	 * must fill.
	 */
	public PagedDialog(GameScreen host, int x, int y, int width, int height, Object data, BitmapFont font) {
		super(host, x, y, width, height);
		scrollLock = new Object();
		this.closeLock = new Object();
		this.font = font;
		imageIndex = -1;
		loadContent(data);
		// One array in both fields, so update() sees no position change on its first pass.
		lastPos = pendingPos = new int[]{ x, y };
		if (hasBackground) {
			bgWidth = background.image.getWidth();
			bgHeight = background.image.getHeight();
			// The default alignFlags of 20 has neither RIGHT nor BOTTOM set, so the background
			// is only shifted if loadContent changed the flags.
			if ((alignFlags & Canvas.RIGHT) != 0) backgroundX -= bgWidth;
			if ((alignFlags & Canvas.BOTTOM) != 0) backgroundY -= bgHeight;
		}
		panelWidth = width;
		panelHeight = height;
		// The text area is inset 15 on the left and 18 on the right, leaving room for the scroll
		// bar; width 240 gives textWidth 207.
		textWidth = width - 15 - 18;
		// The height left after two 15-pixel margins and the button row; height 320 with
		// buttonHeight 40 gives 250, so textTop is 265.
		textAreaHeight = height - 15 - 15 - buttonHeight;
		textTop = textAreaHeight + 15;
		okWidth = okIcon.image.getWidth();
		okHeight = okIcon.image.getHeight();
		// Centres the icon vertically in the button row; with textTop 265, buttonHeight 40 and
		// okHeight 20, okTop is 275.
		okTop = textTop + (buttonHeight - okHeight >> 1);
		// Right-aligns the forward button 15 pixels inside the text area; textWidth 207 and
		// okWidth 30 give okX 177.
		okX = textWidth + 15 - okWidth - 15;
		// Page 0 starts hidden, and state 0 with nextState 1 makes the first update() enter state
		// 1 and start the reveal.
		loadPage(0);
		textBlock.setVisibleChars(0);
		canScroll = false;
		state = 0;
		nextState = 1;
	}

	protected abstract void loadContent(Object obj);

	/**
	 * Builds a fresh TextBlock for the page before releasing the old one, and resets scrolling to
	 * the top. A null page shows as empty text. The label is set only for multi-page dialogs; page
	 * index 1 of 3 reads "2 / 3".
	 */
	private final void loadPage(int page) {
		TextBlock old = textBlock;
		textBlock = new TextBlock(host, 15, 15, textWidth, pages[page] == null ? "" : pages[page], font);
		if (old != null) old.release();
		synchronized (scrollLock) {
			canScroll = (textHeight = textBlock.height) > textAreaHeight;
			scrollOffset = 0;
		}
		if (pages.length > 1) pageLabel = (page + 1) + " / " + pages.length;
	}

	/**
	 * State 1 restarts the icon animation at frame 0 and hides all text for the reveal, with
	 * scrolling off. State 2 stops the animation, shows every character and re-measures the text
	 * to decide whether it can scroll. Other states change nothing.
	 */
	private final void applyState() {
		switch (state) {
		case 1:
			if (pageFrames != null) {
				imageIndex = 0;
				frameDeadline = localTime + frameData[0][2];
			}
			textBlock.setVisibleChars(0);
			synchronized (scrollLock) { canScroll = false; }
			revealDeadline = localTime + revealInterval;
			revealedChars = 0;
			break;
		case 2:
			imageIndex = -1;
			textBlock.setVisibleChars(-1);
			synchronized (scrollLock) {
				canScroll = (textHeight = textBlock.height) > textAreaHeight;
			}
		}
	}

	/**
	 * The closed flag, checked and set under closeLock, lets CLOSE_EVENT be posted at most once,
	 * however many threads call this.
	 */
	private final void finish() {
		synchronized (closeLock) {
			if (!closed) {
				closed = true;
				host.engine.postEvent(17, CLOSE_EVENT);
			}
		}
	}

	/**
	 * An index past the last page closes the dialog. Any other index is only recorded, and
	 * update() does the loading.
	 */
	public final void goToPage(int page) {
		if (page >= pages.length) {
			finish();
		} else {
			targetPage = page;
		}
	}

	public final void nextPage() {
		goToPage(currentPage + 1);
	}

	@Override
	public final boolean update() {
		boolean redraw = false;
		int[] pos = pendingPos;
		if (pos != lastPos) {
			lastPos = pos;
			// Translates by the difference between the new and old offsets; moving from (10,20) to
			// (30,20) shifts the graphics by (20,0).
			graphics.translate(-offsetX + pos[0], -offsetY + pos[1]);
			offsetX = pos[0];
			offsetY = pos[1];
			needsRepaint = true;
		}

		// While paused, page changes, state changes, the reveal and the frame animation all wait.
		if (!isPaused()) {
			int page = targetPage;
			if (page != currentPage) {
				boolean first = currentPage >= 0;
				currentPage = page;
				loadPage(page);
				// Only a page never reached before gets the character reveal.
				if (maxPage < page) {
					maxPage = page;
					state = 1;
					nextState = 1;
					applyState();
				}
				if (first) host.engine.postEvent(17, PAGE_CHANGED_EVENT);
				needsRepaint = true;
			}
			page = nextState;
			if (page != state) {
				int old = state;
				state = page;
				applyState();
				// Leaving state 1 early, as when input skips the reveal, still posts
				// PAGE_DONE_EVENT.
				if (old == 1) host.engine.postEvent(17, PAGE_DONE_EVENT);
				needsRepaint = true;
			}
			if (state == 1) {
				// The reveal ends once every character is shown, and an empty page ends it on the
				// first pass. Setting nextState together with state keeps the check above from
				// firing again.
				if (revealedChars >= textBlock.charCount) {
					state = 2;
					nextState = 2;
					applyState();
					host.engine.postEvent(17, PAGE_DONE_EVENT);
					needsRepaint = true;
				} else {
					if (pageFrames != null && localTime >= frameDeadline) {
						// The next deadline uses frameData[..][2] of the frame just shown, before
						// the index advances. The index wraps to 0 after the last frame.
						frameDeadline = localTime + frameData[imageIndex][2];
						if (imageIndex + 1 >= pageFrames.length) {
							imageIndex = 0;
						} else { imageIndex++; }
						needsRepaint = true;
					}
					// reveal one more character per interval, keeping the newest line in view
					while (localTime >= revealDeadline) {
						// The deadline moves by a fixed step, not from localTime, so a late pass
						// catches up; with interval 100 and a deadline 350 ms past, four
						// characters appear at once.
						revealDeadline += revealInterval;
						textBlock.setVisibleChars(++revealedChars);
						synchronized (scrollLock) {
							// Scrolls just enough that the last revealed line sits at the bottom
							// of the text area.
							if ((textHeight = textBlock.visibleHeight) - scrollOffset > textAreaHeight) scrollOffset = textHeight - textAreaHeight;
						}
						needsRepaint = true;
					}
				}
			}
		}

		if (needsRepaint) {
			saveTransform();
			try {
				int y, h;
				boolean canScroll;
				// Copies the scroll values under the lock so the text and scroll bar are drawn
				// from one consistent set while input may change them.
				synchronized (scrollLock) {
					y = scrollOffset;
					canScroll = this.canScroll;
					h = textHeight;
				}
				graphics.setColor(panelColor);
				graphics.fillRect(0, 0, panelWidth, panelHeight);
				// Clips to the text area and shifts up by the scroll offset, so the text block
				// paints the scrolled region.
				graphics.clipRect(15, 15, textWidth, textAreaHeight);
				graphics.translate(0, -y);
				// The panel fill above cleared the text, so the block must redraw every time.
				textBlock.needsRepaint = true;
				textBlock.paint(time, graphics);
				// Returns to the clip and translation saved by saveTransform, without popping
				// them, before drawing the buttons outside the text area.
				applyTransform();
				if (canScroll) GameApp.drawScrollBar(graphics, h, textAreaHeight, y, textWidth + 15, scrollColor, scrollTrackColor);
				
				// forwardDisabled hides the button at okX and, in onKey and onPointer, blocks moving
				// forward.
				if (forwardDisabled == null || !forwardDisabled[currentPage]) {
					graphics.drawImage(okIcon, okX, okTop, 20);
				}
				// The same icon drawn mirrored at x 30 serves as the back button, shown only after
				// the first page.
				if (currentPage > 0 && (backDisabled == null || !backDisabled[currentPage])) {
					graphics.drawRegion(
							okIcon,
							0, 0, okWidth, okHeight,
							Canvas.TRANS_MIRROR, 30, okTop, 20);
				}
				if (pageLabel != null) {
					// Centres the page label horizontally in the text area and vertically in the
					// button row.
					font.drawString(graphics, pageLabel, (textWidth >> 1) + 15, textTop + (buttonHeight - font.height >> 1), 2);
				}
				if (pageIcon != null) {
					graphics.drawImage(pageIcon, iconX, iconY, 20);
					if (imageIndex != -1 && pageFrames[imageIndex] != null) {
						// frameData[i][0] and [1] place the frame relative to the page icon.
						graphics.drawImage(pageFrames[imageIndex], iconX + frameData[imageIndex][0], iconY + frameData[imageIndex][1], 20);
					}
				}
				if (hasBackground && background != null) graphics.drawImage(background, backgroundX, backgroundY, 20);
			} finally { restoreTransform(); }
		} else {
			redraw = needsRepaint;
		}
		return redraw;
	}

	/**
	 * Action 0 only arms the key, and action 1 acts only if action 0 came first. Action 2 scrolls
	 * with keys -1 and -2 once the page is fully shown. Release during the reveal skips it. In
	 * state 2, -3 goes back and -4 or -5 goes forward, unless that direction is disabled. Returns
	 * true only when the key neither scrolled nor was used, and false while paused.
	 */
	@Override
	public boolean onKey(int action, int key) {
		boolean handled = false;
		boolean scroll = false;
		boolean result = false;
		if (!isPaused()) {
			switch (action) {
			case 0:
				pressed = true;
				break;
			case 1:
				scroll = pressed;
				pressed = false;
				if (scroll) {
					scroll = false;
					switch (state) {
					case 1:
						nextState = 2;
						handled = true;
						break;
					case 2:
						switch (key) {
						case -1:
						case -2:
							scroll = canScroll;
							break;
						case -3:
							int page = currentPage;
							if (page - 1 >= 0 && (backDisabled == null || !backDisabled[currentPage])) {
								targetPage = page - 1;
							}
							handled = true;
							break;
						case -4:
						case -5:
							if (forwardDisabled == null || !forwardDisabled[currentPage]) {
								nextPage();
							}
							handled = true;
							break;
						default:
							break;
						}
					}
				}
				break;
			case 2:
				if ((key == -1 || key == -2) && state == 2) scroll = canScroll;
			}
			if (scroll) {
				synchronized (scrollLock) {
					if (canScroll) {
						// Key -1 scrolls up one font height, clamped at 0; offset 10 with font
						// height 16 becomes 0. Other keys scroll down, clamped so the text bottom
						// meets the area bottom.
						if (key == -1) {
							if (scrollOffset > 0) {
								if (scrollOffset - font.height > 0) {
									scrollOffset -= font.height;
								} else {
									scrollOffset = 0;
								}
								// A new token makes Widget.paint force a repaint on the next
								// frame.
								dirtyToken = new Object();
							}
						} else if (textHeight - scrollOffset > textAreaHeight) {
							if (textHeight - scrollOffset - font.height > textAreaHeight) {
								scrollOffset += font.height;
							} else {
								scrollOffset = textHeight - textAreaHeight;
							}
							dirtyToken = new Object();
						}
					}
				}
			} else {
				result = !handled;
			}
		}

		return result;
	}

	/**
	 * Action 0 is a press, 1 a drag and 2 a release. A release on the background image closes the
	 * dialog. Returns true when the event was not used, and false while paused or when closing.
	 */
	@Override
	public boolean onPointer(int action, int x, int y) {
		boolean handled = false;
		boolean result = false;
		if (!isPaused()) {
			if (hasBackground && action == 2 && x >= backgroundX && x <= backgroundX + bgWidth && y >= backgroundY && y <= backgroundY + bgHeight) {
				finish();
			} else {
				switch (state) {
				case 1:
					// During the reveal, a release anywhere in the panel or near either button
					// skips to the full page.
					if (action == 2 && ((x >= 0 && x <= panelWidth && y >= 0 && y <= panelHeight)
							|| (y >= okTop - 20 && y <= okTop + okHeight + 20 && ((x >= 10 && x <= okWidth + 30 + 20) || (x >= okX - 20 && x <= okX + okWidth + 20))))) {
						nextState = 2;
						handled = true;
					}
					break;
				case 2:
					switch (action) {
					case 0:
						// touchMode records which button was pressed, so a release only acts on
						// the same button it started on.
						if (y >= okTop - 20 && y <= okTop + okHeight + 20) {
							if (x >= 10 && x <= okWidth + 30 + 20) {
								if (backDisabled == null || !backDisabled[currentPage]) {
									touchMode = 1;
								}
								handled = true;
							} else if (x >= okX - 20 && x <= okX + okWidth + 20) {
								if (forwardDisabled == null || !forwardDisabled[currentPage]) {
									touchMode = 2;
								}
								handled = true;
							} else touchMode = 0;
						} else if (x >= 15 && x <= textWidth + 15 && y >= 15 && y <= textAreaHeight + 15 - 40 && (forwardDisabled == null || !forwardDisabled[currentPage])) {
							pressX = x;
							pressY = y;
							touchMode = 3;
						} else touchMode = 0;
						break;
					case 1:
						if (canScroll && x >= 15 && x <= textWidth + 15 && y >= 15 && y <= textAreaHeight + 15) {
							synchronized (scrollLock) {
								if (canScroll) {
									// Scrolls by the vertical movement since the last pointer
									// event; moving from y 200 to 180 adds 20, then clamps to the
									// text's range.
									scrollOffset += (lastPointerY - y);
									if (scrollOffset < 0) scrollOffset = 0;
									else if (textHeight - scrollOffset < textAreaHeight) scrollOffset = textHeight - textAreaHeight;
									dirtyToken = new Object();
								}
								handled = true;
							}
						}
						break;
					case 2:
						// release areas are wider than the press areas
						if (y >= okTop - 35 && y <= okTop + okHeight + 35) {
							if (x >= -5 && x <= okWidth + 30 + 35) {
								if (touchMode == 1) {
									int page = currentPage;
									// touchMode 1 is set only when going back is allowed, so no
									// backDisabled check is needed here.
									if (page - 1 >= 0) {
										targetPage = page - 1;
									}
								}
								handled = true;
							} else if (x >= okX - 35 && x <= okX + okWidth + 35) {
								if (touchMode == 2) nextPage();
								handled = true;
							}
						} else if (touchMode == 3 && x >= pressX - 20 && x <= pressX + 20 && y >= pressY - 20 && y <= pressY + 20) {
							nextPage();
							handled = true;
						}
						touchMode = 0;
					}
				}
				// Kept for the next drag step.
				lastPointerY = y;
				result = !handled;
			}
		}
		return result;
	}

	@Override
	public void release() {
		background = null;
		pageIcon = null;
		if (pageFrames != null) {
			for (int i = 0; i < pageFrames.length; i++) pageFrames[i] = null;
			pageFrames = null;
		}
		if (pages != null) {
			for (int i = 0; i < pages.length; i++) pages[i] = null;
			pages = null;
		}
		forwardDisabled = null;
		backDisabled = null;
		if (textBlock != null) {
			textBlock.release();
			textBlock = null;
		}
		okIcon = null;
	}
}
