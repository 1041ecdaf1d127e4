package pl.calmetix.diament2;

import device.Phone;

/**
 * Screen 3: the main menu. The empty slot 0 reads "GRAJ"; other empty slots are skipped.
 */
public final class MainMenuScreen extends Widget {
	private final GameContext game;
	private final String[] items = GameStrings.mainMenuItems.clone();
	private final int rowHeight;
	private final int top;
	public int selected;
	private int pressed = -1;

	public MainMenuScreen(GameContext game) {
		super(game.screen, game.screen.screenWidth, game.screen.screenHeight);
		this.game = game;
		items[0] = "GRAJ";
		rowHeight = game.font.height * 2;
		top = (height - rowHeight * items.length) / 2;
	}

	public boolean update() {
		animate();
		graphics.setColor(0x1E3A5F);
		graphics.fillRect(0, 0, width, height);
		for (int i = 0; i < items.length; i++) {
			if (items[i].length() == 0) continue;
			if (i == selected) {
				graphics.setColor(0x3D6EA5);
				graphics.fillRect(width / 6, top + i * rowHeight, width * 2 / 3, rowHeight);
			}
			game.font.drawString(graphics, items[i], width / 2, top + i * rowHeight + (rowHeight - game.font.height) / 2, 2);
		}
		return stepAnimation();
	}

	public boolean onKey(int type, int key) {
		if (type != 0) return true;
		if (key == -1 || key == -2) {
			do {
				selected = (selected + (key == -1 ? items.length - 1 : 1)) % items.length;
			} while (items[selected].length() == 0);
		} else if (key == -5) {
			choose(selected);
		} else {
			return true;
		}
		return false;
	}

	public boolean onPointer(int type, int x, int y) {
		int row = Math.floorDiv(y - top, rowHeight);
		if (row < 0 || row >= items.length || items[row].length() == 0) {
			pressed = -1;
			return true;
		}
		if (type == 0) selected = pressed = row;
		else if (type == 2 && row == pressed) choose(row);
		return false;
	}

	public void choose(int item) {
		switch (item) {
		case 0:
			game.showScreen(102);
			break;
		case 1:
			Widget[] boosters = new Widget[GameStrings.bonusNames.length];
			for (int i = 0; i < boosters.length; i++) {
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
