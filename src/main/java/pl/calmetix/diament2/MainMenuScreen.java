/*
 * Shows the menu items as a vertical list centred on the screen and turns keys and taps into a
 * choice. Keys step the selection over non-empty items, wrapping at both ends. A tap selects a row
 * on press and chooses it on release over the same row. choose opens the map, shows a dialog of
 * booster descriptions, or calls the phone, browser or quit actions.
 */
package pl.calmetix.diament2;

import device.Phone;

/**
 * Screen 3: the main menu. The empty slot 0 reads "GRAJ"; other empty slots are skipped.
 */
public final class MainMenuScreen extends Widget {
	private final GameContext game;
	/**
	 * Cloned so that renaming slot 0 leaves the shared array unchanged.
	 */
	private final String[] items = GameStrings.mainMenuItems.clone();
	private final int top;
	public int selected;
	private int pressed = -1;

	public MainMenuScreen(GameContext game) {
		super(game.screen, game.screen.screenWidth, game.screen.screenHeight);
		this.game = game;
		items[0] = "GRAJ";
		// Centres the list, each row being twice the font height. Example: with height 960, font
		// height 20 and six items, top is (960 - 240) / 2 = 360.
		top = (height - game.font.height * 2 * items.length) / 2;
	}

	public boolean update() {
		animate();
		graphics.setColor(0x1E3A5F);
		graphics.fillRect(0, 0, width, height);
		drawItems(graphics, game.font, items, selected, top, width);
		return stepAnimation();
	}

	/** Items in rows of twice the font's height from top, the selected one on a bar. */
	static void drawItems(Canvas g, BitmapFont font, String[] items, int selected, int top, int width) {
		int row = font.height * 2;
		for (int i = 0; i < items.length; i++) {
			// The bar spans the middle two thirds of the width; other items are centred text
			// placed in the middle of their row.
			if (i == selected) Dialog.drawButton(g, font, items[i], 0x3D6EA5, width / 6, top + i * row, width * 2 / 3, row);
			else font.drawString(g, items[i], width / 2, top + i * row + (row - font.height) / 2, 2);
		}
	}

	/** The next non-empty item up (key -1) or down, wrapping. */
	static int step(String[] items, int index, int key) {
		do {
			// Adding length - 1 steps up with wrap-around without a negative remainder: with six
			// items, index 0 goes to 5. The loop needs at least one non-empty item to stop.
			index = (index + (key == -1 ? items.length - 1 : 1)) % items.length;
		} while (items[index].length() == 0);
		return index;
	}

	/** The non-empty item at y, or -1. */
	static int itemAt(String[] items, BitmapFont font, int top, int y) {
		// floorDiv keeps any y above top negative, so such a y gives -1 instead of row 0.
		int row = Math.floorDiv(y - top, font.height * 2);
		return row < 0 || row >= items.length || items[row].length() == 0 ? -1 : row;
	}

	public boolean onKey(int type, int key) {
		if (type != 0) return true;
		if (key == -1 || key == -2) selected = step(items, selected, key);
		else if (key == -5) choose(selected);
		else return true;
		return false;
	}

	public boolean onPointer(int type, int x, int y) {
		int row = itemAt(items, game.font, top, y);
		// A press sets both the selection and pressed. A release chooses only the row that was
		// pressed, and moving off the list forgets the press. Returns true when y is off the list.
		if (row < 0) pressed = -1;
		else if (type == 0) selected = pressed = row;
		else if (type == 2 && row == pressed) choose(row);
		return row < 0;
	}

	public void choose(int item) {
		switch (item) {
		case 0:
			game.showScreen(102);
			break;
		case 1:
			Widget[] boosters = new Widget[GameStrings.bonusNames.length];
			for (int i = 0; i < boosters.length; i++) {
				// Each booster becomes one text block as wide as the dialog, and all of them are
				// shown together in an info dialog with an OK button.
				boosters[i] = new TextBlock(host, 0, 0, Dialog.widthFor(host), GameStrings.bonusNames[i] + ": " + GameStrings.bonusDescriptions[i], game.titleFont);
			}
			host.show(Dialog.withWidgets(host, Dialog.INFO, -1, -1, boosters, Dialog.OK_BUTTON, 0));
			break;
		case 2:
			Phone.composeSms("Zagraj ze mną w diamenty! Ułóż trzy takie same i odnajdź Atlantydę.");
			break;
		case 3:
			Phone.openBrowser("Inne gierki");
			break;
		case 5:
			game.quit();
			break;
		}
	}
}
