package pl.calmetix.diament2;

/**
 * A panel over the current screen: its widgets stacked, the buttons under them. Left/right and
 * fire, or a tap, pick a button; the pick is posted as postEvent(17, this) with its index in
 * selected.
 */
public final class Dialog extends Widget {
	public static final String[] YES_NO = new String[] { "Tak", "Nie" };
	public static final String[] OK_BUTTON = new String[] { "OK" };
	/** Stages of the engine's own dialogs: a notice, a purchase's wait text and its error. */
	public static final int INFO = -1, WAIT = -2, ERROR = -3;
	private static final int MARGIN = 20;
	public final int stage;
	public final Widget[] widgets;
	public final String[] buttons;
	public volatile int selected;
	private boolean picked;
	private final int buttonTop;
	private final int buttonHeight;
	private final int buttonWidth;

	private Dialog(GameScreen screen, int stage, int x, int y, Widget[] widgets, String[] buttons, int focus) {
		super(screen, x, y, widthFor(screen) + 2 * MARGIN, 0);
		this.stage = stage;
		this.widgets = widgets;
		this.buttons = buttons;
		selected = focus;
		int top = MARGIN;
		for (int i = 0; i < widgets.length; i++) {
			widgets[i].offsetX += MARGIN;
			widgets[i].offsetY = top;
			top += widgets[i].height + MARGIN / 2;
		}
		buttonTop = top + MARGIN / 2;
		buttonHeight = buttons.length == 0 ? 0 : screen.engine.font.height * 2;
		buttonWidth = buttons.length == 0 ? 0 : (width - MARGIN * (buttons.length + 1)) / buttons.length;
		height = buttonTop + buttonHeight + MARGIN;
		if (x == -1) offsetX = (screen.screenWidth - width) / 2;
		if (y == -1) offsetY = (screen.screenHeight - height) / 2;
	}

	/** Width of the panel's inside. */
	public static int widthFor(GameScreen screen) {
		return screen.screenWidth * 80 / 100 - 2 * MARGIN;
	}

	public static Dialog of(GameScreen screen, int stage, String text, String[] buttons) {
		return withWidgets(screen, stage, -1, -1, new Widget[] { new TextBlock(screen, 0, 0, widthFor(screen), text, screen.engine.titleFont) }, buttons, 0);
	}

	/** x or y of -1 centres the panel. */
	public static Dialog withWidgets(GameScreen screen, int stage, int x, int y, Widget[] widgets, String[] buttons, int focus) {
		return new Dialog(screen, stage, x, y, widgets, buttons, focus);
	}

	/** A dark panel in a light 3 px frame. */
	static void drawPanel(Canvas g, int width, int height) {
		g.setColor(0xA89888);
		g.fillRect(0, 0, width, height);
		g.setColor(0x2B2F2D);
		g.fillRect(3, 3, width - 6, height - 6);
	}

	/** A bar in colour with the label centred on it. */
	static void drawButton(Canvas g, BitmapFont font, String label, int colour, int x, int y, int width, int height) {
		g.setColor(colour);
		g.fillRect(x, y, width, height);
		font.drawString(g, label, x + width / 2, y + (height - font.height) / 2, 2);
	}

	public boolean update() {
		drawPanel(graphics, width, height);
		for (int i = 0; i < widgets.length; i++) {
			widgets[i].needsRepaint = true;
			widgets[i].paint(time, graphics);
		}
		for (int i = 0; i < buttons.length; i++) {
			drawButton(graphics, host.engine.font, buttons[i], i == selected ? 0x3D6EA5 : 0x50473F, MARGIN + i * (buttonWidth + MARGIN), buttonTop, buttonWidth, buttonHeight);
		}
		return false;
	}

	private int buttonAt(int x, int y) {
		if (buttons.length == 0 || y < buttonTop || y >= buttonTop + buttonHeight || x < MARGIN) return -1;
		int i = (x - MARGIN) / (buttonWidth + MARGIN);
		return i < buttons.length && (x - MARGIN) % (buttonWidth + MARGIN) < buttonWidth ? i : -1;
	}

	private void pick() {
		if (!picked && buttons.length > 0) {
			picked = true;
			host.engine.postEvent(17, this);
		}
	}

	public boolean onKey(int type, int key) {
		if (type != 0) return true;
		if (key == -3 && selected > 0) selected--;
		else if (key == -4 && selected < buttons.length - 1) selected++;
		else if (key == -5) pick();
		return false;
	}

	public boolean onPointer(int type, int x, int y) {
		int button = buttonAt(x, y);
		if (button >= 0) {
			selected = button;
			if (type == 2) pick();
			return false;
		}
		for (int i = 0; i < widgets.length; i++) {
			Widget w = widgets[i];
			if (x >= w.offsetX && x < w.offsetX + w.width && y >= w.offsetY && y < w.offsetY + w.height) return w.onPointer(type, x - w.offsetX, y - w.offsetY);
		}
		return true;
	}
}
