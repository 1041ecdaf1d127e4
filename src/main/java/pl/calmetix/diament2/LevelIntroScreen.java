/*
 * Builds the intro from the current world and stage, then repaints all of it each frame. The
 * screen shows a marker at the map point it was opened from, the title, target and time, and the
 * task list, followed by seven booster rows and a START row. Keys move a focus over these eight
 * rows, and a pointer sets the focus. Fire or a pointer release calls press, which opens the board
 * for START and otherwise hands the booster to choose. The backpack is the static packed array, so
 * what is packed outlives this screen.
 */
package pl.calmetix.diament2;

import java.awt.event.KeyEvent;

/**
 * Screen 103: the level's title, target, time and tasks, and the boosters. A tap on an unlocked
 * booster shows its description, a second one puts it into the backpack (another takes it out);
 * a locked booster offers dialog 5 and a full backpack dialog 3 while a slot is worth offering. START opens the board (101).
 */
public final class LevelIntroScreen extends Widget {
	/** The backpack: boosters taken into the next level; Progress.difficulty() of them fit. */
	public static final boolean[] packed = new boolean[7];
	/**
	 * Booster rows start at BOOSTER_Y and are ROW pixels apart, so seven of them end at 220 + 7 *
	 * 50 = 570. The description goes just below them at 580, and START sits apart at 860.
	 */
	private static final int BOOSTER_Y = 220, ROW = 50, START_Y = 860;
	private final GameContext game;
	/**
	 * The map point the intro was opened from; update draws a 20 by 20 marker centred on it.
	 */
	private final int pointX;
	private final int pointY;
	private final TextBlock tasks;
	private TextBlock description;
	/**
	 * The booster whose description is showing, or -1. A booster is packed only on a second tap
	 * while it is the described one.
	 */
	public int described = -1;
	/** Boosters 0-6, then START. */
	private int focus;

	public LevelIntroScreen(GameScreen screen, GameContext game, int x, int y) {
		super(screen, screen.screenWidth, screen.screenHeight);
		this.game = game;
		pointX = x;
		pointY = y;
		String[] list = GameStrings.levelTasks[Progress.world][Progress.stage];
		tasks = new TextBlock(screen, 40, 130, width - 80, "Zadania: " + (list.length == 0 ? "brak" : String.join(", ", list)), game.titleFont);
	}

	/**
	 * Counted afresh on each call because packed is public and static.
	 */
	private int packedCount() {
		int count = 0;
		for (int i = 0; i < packed.length; i++) {
			if (packed[i]) count++;
		}
		return count;
	}

	/**
	 * The checks run in this order. A locked booster always offers dialog 5 with its number. A
	 * packed booster is unpacked on any tap. An undescribed booster gets its description. A
	 * described booster is packed while packedCount is below Progress.difficulty(). With the
	 * backpack full, dialog 3 comes only if Progress.isEasyEnough(); otherwise the tap does
	 * nothing. Example: with difficulty 1 and booster 2 packed, two taps on booster 4 first
	 * describe it, then offer dialog 3 or nothing.
	 */
	public void choose(int booster) {
		if (!Progress.isUnlocked(booster)) {
			game.showDialog(5, new Object[] { Integer.valueOf(booster) });
		} else if (packed[booster]) {
			packed[booster] = false;
		} else if (described != booster) {
			described = booster;
			// Each new description replaces the previous block.
			description = new TextBlock(host, 40, BOOSTER_Y + 7 * ROW + 10, width - 80, GameStrings.bonusDescriptions[booster], game.titleFont);
		} else if (packedCount() < Progress.difficulty()) {
			packed[booster] = true;
		} else if (Progress.isEasyEnough()) {
			game.showDialog(3, null);
		}
	}

	public boolean update() {
		animate();
		Board level = Board.levels[Progress.world][Progress.stage];
		BitmapFont font = game.titleFont;
		graphics.setColor(0x20404A);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(0xE0B040);
		graphics.fillRect(pointX - 10, pointY - 10, 20, 20);
		// This translucent panel is drawn after the marker, so the marker is dimmed unless it lies
		// in the 20-pixel border.
		graphics.setColor(0xC0000000);
		graphics.fillRect(20, 20, width - 40, height - 40);
		game.font.drawString(graphics, Progress.levelTitle(), width / 2, 40, 2);
		font.drawString(graphics, "Cel: " + level.targetScore + " pkt.   Czas: " + GameContext.formatTime(level.timeLimit), width / 2, 90, 2);
		tasks.needsRepaint = true;
		tasks.paint(time, graphics);
		font.drawString(graphics, "Dopalacze (plecak: " + packedCount() + " / " + Progress.difficulty() + ")", 40, BOOSTER_Y - 35, 0);
		// The loop runs one past the last booster: index packed.length is the START row at
		// START_Y. The focused row is blue, a packed booster green, and any other row brown.
		for (int i = 0; i <= packed.length; i++) {
			String label = i == packed.length ? "START" : GameStrings.bonusNames[i] + (!Progress.isUnlocked(i) ? " (zablokowany)" : packed[i] ? " (w plecaku)" : "");
			Dialog.drawButton(graphics, font, label, i == focus ? 0x3D6EA5 : i < packed.length && packed[i] ? 0x40804A : 0x50473F, 40, i < packed.length ? BOOSTER_Y + i * ROW : START_Y, width - 80, ROW - 6);
		}
		if (description != null) {
			description.needsRepaint = true;
			description.paint(time, graphics);
		}
		return stepAnimation();
	}

	private void press(int item) {
		// Item packed.length is START and opens the board; any lower index is a booster.
		if (item == packed.length) game.showScreen(101);
		else choose(item);
	}

	/**
	 * Only presses (type 0) act. Up and down stop at the ends instead of wrapping, so focus stays
	 * in 0 to 7. Returns false for a key it used and true for any other.
	 */
	public boolean onKey(int type, int key) {
		if (type != 0) return true;
		if (key == -1 && focus > 0) focus--;
		else if (key == -2 && focus < packed.length) focus++;
		else if (key == -5) press(focus);
		else if (key == KeyEvent.VK_ESCAPE) game.showScreen(102);
		else return true;
		return false;
	}

	public boolean onPointer(int type, int x, int y) {
		// Maps y to a row: y from 860 to 909 is START (7), and y from 220 to 569 gives (y - 220) /
		// 50, so y = 330 is booster 2. Any other y gives -1.
		int item = y >= START_Y && y < START_Y + ROW ? packed.length : y >= BOOSTER_Y && y < BOOSTER_Y + packed.length * ROW ? (y - BOOSTER_Y) / ROW : -1;
		if (x < 40 || x >= width - 40 || item < 0) return true;
		focus = item;
		// Any pointer event inside the rows moves the focus, but only a release (type 2) presses.
		if (type == 2) press(item);
		return false;
	}
}
