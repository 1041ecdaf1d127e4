/*
 * Runs one match-three level: the grid holds diamond kinds 0 to 6, and every change goes through
 * exchange, collapse and resolve. resolve repeats mark and collapse until no run of three is left,
 * then checks the score against the level's target. update checks time and remaining moves once
 * per frame, but only when no dialog is visible or pending. Both its end-of-level paths pass
 * through the OFFER phase, and from there to LOST. Keys, taps and drags all reach the grid through
 * pick and swap, or reach the boosters and the pause menu.
 */
package pl.calmetix.diament2;

import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Screen 101: one level of match-three on 8 x 8 diamonds of 7 kinds. A swap of two neighbours
 * that makes no row or column of three or more is undone; matches go, the rest falls, new
 * diamonds fill from the top, and cascades count. Cells are numbered row * 8 + column.
 */
public final class GameBoardScreen extends Widget {
	public static final int SIZE = 8, KINDS = 7;
	/** The banner's text is laid out on the play area, which starts this far below the top. */
	static final int PLAY_TOP = 80;
	/**
	 * Layout in pixels: the 8 x 60 grid spans x 30 to 510 and y 110 to 590, booster rows follow
	 * from y 610 at 50 px steps, and the Hint and Pauza buttons stand at y 900.
	 */
	private static final int CELL = 60, GRID_X = 30, GRID_Y = 110, ROW = 50, BOOSTER_Y = 610, BUTTON_Y = 900;
	/**
	 * While the phase is OFFER, addTime or play must set PLAYING before the dialog closes;
	 * otherwise update calls lose.
	 */
	private static final int PLAYING = 0, OFFER = 1, LOST = 2, WON = 3;
	private static final int[] COLOURS = { 0xE04040, 0x40C040, 0x4060E0, 0xE0D040, 0xA040C0, 0xE08030, 0xE0E0E0 };

	public final GameContext game;
	public final int cornerSize = 10;
	public final int[][] grid = new int[SIZE][SIZE];
	public int score;
	/** Boosters in hand, each used once. */
	public final Vector<Integer> boosters = new Vector<Integer>();
	/**
	 * Fixed when the screen is made, from whatever Progress names at that moment.
	 */
	private final Board level = Board.levels[Progress.world][Progress.stage];
	private final TextAnimation banner;
	private int phase;
	/** The diamonds changed since moves were last looked for. */
	private boolean movesChanged = true;
	/**
	 * -1 until the first update, which sets it from localTime.
	 */
	private long started = -1;
	private long bonusTime;
	/**
	 * True only when this screen paused its own clock, so update resumes only a pause it made
	 * itself.
	 */
	private boolean dialogPause;
	/**
	 * Index into boosters of a booster waiting for a diamond, or -1.
	 */
	private int armed = -1;
	private int selected = -1;
	/**
	 * The cell a pointer press left selected; a drag from it onto a neighbour swaps.
	 */
	private int dragFrom = -1;
	/**
	 * The keyboard cursor's cell, starting at 0, the top-left.
	 */
	private int cursor;
	/**
	 * The swap from findMove, coded as a * 64 + b; it is shown only until hintUntil.
	 */
	private int hint = -1;
	private long hintUntil;
	/** The pause menu's item, -1 while it is closed. */
	private int menu = -1;

	public GameBoardScreen(GameScreen screen, GameContext game) {
		super(screen, screen.screenWidth, screen.screenHeight);
		this.game = game;
		// Each flag packed on the intro screen becomes one booster of that index, and the flags
		// are cleared so they are not used again.
		for (int i = 0; i < LevelIntroScreen.packed.length; i++) {
			if (LevelIntroScreen.packed[i]) boosters.addElement(Integer.valueOf(i));
			LevelIntroScreen.packed[i] = false;
		}
		shuffle();
		banner = new TextAnimation(this, Progress.levelTitle());
		game.setPendingDialog(Progress.isBonusStage() ? 17 : 15, null);
	}

	/** Draws on the whole screen, above the play area. */
	public void beginDraw() {
		// Moves the origin up by PLAY_TOP; endDraw must follow to restore the saved transform.
		saveTransform();
		graphics.translate(0, -PLAY_TOP);
	}

	public void endDraw() {
		restoreTransform();
	}

	public void drawPanel(Canvas g, int width, int height) {
		Dialog.drawPanel(g, width, height);
	}

	public long remaining() {
		// Can go below zero once the time is up; draw clamps it to 0 and update treats 0 or less
		// as time up.
		return level.timeLimit + bonusTime - (localTime - started);
	}

	public boolean update() {
		animate();
		boolean waiting = host.isDialogVisible() || menu >= 0;
		// The clock stands while a dialog or the pause menu is up.
		if (waiting && !isPaused()) {
			pause();
			dialogPause = true;
		} else if (!waiting && dialogPause) {
			dialogPause = false;
			if (isPaused()) resume();
		}
		if (started < 0) started = localTime;
		// Only one of these branches runs in a frame, and none runs while any dialog is visible or
		// waiting.
		if (!host.isDialogVisible() && host.pendingDialog == null) {
			// The offer dialog closed while the phase was still OFFER, which means it was
			// declined.
			if (phase == OFFER) {
				lose();
			} else if (phase == LOST) {
				// Falls back to the saved position before showing screen 102.
				Progress.world = GameContext.savedBoard;
				Progress.stage = GameContext.savedLevel;
				game.showScreen(102);
			} else if (phase == PLAYING && remaining() <= 0) {
				phase = OFFER;
				game.showDialog(7, new Object[] { Integer.valueOf(level.timeLimit) });
			} else if (phase == PLAYING && movesChanged) {
				movesChanged = false;
				// Only looks for moves after the grid changed, because findMove tries every swap.
				if (findMove() < 0) {
					phase = OFFER;
					game.showDialog(boosters.isEmpty() ? 11 : 26, new Object[] { Integer.valueOf(0) });
				}
			}
		}
		draw(graphics);
		return stepAnimation();
	}

	public void win() {
		phase = WON;
		// The level's result is handed on through Progress before dialog 1 shows.
		Progress.score = score;
		Progress.timeUsed = localTime - started;
		game.showDialog(1, null);
	}

	/** Back to the saved level on the map, after dialog 23 when this position is not saved. */
	public void lose() {
		phase = LOST;
		// When the current position is the saved one, no dialog is shown and the next update moves
		// on at once.
		if (Progress.world != GameContext.savedBoard || Progress.stage != GameContext.savedLevel) game.showDialog(23, null);
	}

	public void addTime(int ms) {
		bonusTime += ms;
		// Extra time also ends an offer and returns the level to play.
		phase = PLAYING;
	}

	public void play() {
		phase = PLAYING;
	}

	/** New diamonds with no match standing and at least one move. */
	public void shuffle() {
		do {
			for (int r = 0; r < SIZE; r++) {
				for (int c = 0; c < SIZE; c++) grid[r][c] = GameApp.random(KINDS);
			}
		} while (mark(new boolean[SIZE][SIZE]) > 0 || findMove() < 0);
		phase = PLAYING;
		movesChanged = true;
	}

	private int kind(boolean rows, int line, int i) {
		return rows ? grid[line][i] : grid[i][line];
	}

	/** Marks every row and column run of three or more; 10 points for three, 10 for each past three. */
	private int mark(boolean[][] gone) {
		int points = 0;
		// Pass 0 scans rows and pass 1 scans columns; a cell in a row run and a column run is
		// scored in both passes.
		for (int d = 0; d < 2; d++) {
			boolean rows = d == 0;
			for (int line = 0; line < SIZE; line++) {
				int run = 1;
				// i runs to SIZE, one past the last cell, so a run that ends at the edge is still
				// scored.
				for (int i = 1; i <= SIZE; i++) {
					if (i < SIZE && kind(rows, line, i) == kind(rows, line, i - 1)) {
						run++;
						continue;
					}
					if (run >= 3) {
						// A run of 3 gives 10 points, a run of 4 gives 20 and a run of 5 gives 30.
						points += 10 * (run - 2);
						for (int k = i - run; k < i; k++) {
							if (rows) gone[line][k] = true;
							else gone[k][line] = true;
						}
					}
					run = 1;
				}
			}
		}
		return points;
	}

	private void exchange(int a, int b) {
		int kind = grid[a / SIZE][a % SIZE];
		grid[a / SIZE][a % SIZE] = grid[b / SIZE][b % SIZE];
		grid[b / SIZE][b % SIZE] = kind;
	}

	private static boolean neighbours(int a, int b) {
		return Math.abs(a / SIZE - b / SIZE) + Math.abs(a % SIZE - b % SIZE) == 1;
	}

	/** A swap that makes a match, as a * 64 + b, or -1. */
	private int findMove() {
		for (int a = 0; a < SIZE * SIZE; a++) {
			// Only tries b = a + 1, the right neighbour, and b = a + 8, the one below; a + 1 at
			// the end of a row wraps to the next row and is rejected by neighbours.
			for (int b = a + 1; b <= a + SIZE; b += SIZE - 1) {
				if (b >= SIZE * SIZE || !neighbours(a, b)) continue;
				exchange(a, b);
				boolean match = mark(new boolean[SIZE][SIZE]) > 0;
				exchange(a, b);
				// Example: a = 10, b = 18 gives 658; draw takes it apart as 658 / 64 = 10 and 658
				// % 64 = 18.
				if (match) return a * SIZE * SIZE + b;
			}
		}
		return -1;
	}

	/** Swaps two neighbours; a swap that makes no match is undone and returns false. */
	public boolean swap(int a, int b) {
		if (phase != PLAYING || !neighbours(a, b)) return false;
		exchange(a, b);
		// The match test runs before resolve, so a swap that makes nothing leaves the grid as it
		// was.
		if (mark(new boolean[SIZE][SIZE]) == 0) {
			exchange(a, b);
			return false;
		}
		resolve();
		return true;
	}

	private void collapse(boolean[][] gone) {
		movesChanged = true;
		for (int c = 0; c < SIZE; c++) {
			int to = SIZE - 1;
			for (int r = SIZE - 1; r >= 0; r--) {
				// Kept diamonds in this column move down from the bottom row, keeping their order;
				// then the free cells at the top get random kinds.
				if (!gone[r][c]) grid[to--][c] = grid[r][c];
			}
			for (; to >= 0; to--) grid[to][c] = GameApp.random(KINDS);
		}
	}

	private void resolve() {
		boolean[][] gone = new boolean[SIZE][SIZE];
		int points;
		// Each pass of the loop is one cascade step and adds its own points; gone is made anew
		// each pass because collapse has moved the cells.
		while ((points = mark(gone)) > 0) {
			score += points;
			collapse(gone);
			gone = new boolean[SIZE][SIZE];
		}
		hint = -1;
		// Checked even when no points were scored, because booster clears come through here too.
		if (score >= level.targetScore) win();
	}

	/** 0, 3 and 4 wait for a diamond; the others act at once. */
	public void useBooster(int index) {
		int booster = boosters.elementAt(index).intValue();
		// These are only armed here; they leave the list in aim, when a diamond is picked.
		if (booster == 0 || booster == 3 || booster == 4) {
			armed = index;
			return;
		}
		boosters.removeElementAt(index);
		if (booster == 2) {
			boolean[][] gone = new boolean[SIZE][SIZE];
			// Draws cells until 10 different ones are marked; the cleared diamonds score nothing,
			// only the cascades that follow do.
			for (int n = 0; n < 10;) {
				int cell = GameApp.random(SIZE * SIZE);
				if (!gone[cell / SIZE][cell % SIZE]) {
					gone[cell / SIZE][cell % SIZE] = true;
					n++;
				}
			}
			collapse(gone);
			resolve();
		} else if (booster == 5) {
			addTime(60000);
		} else if (booster == 6) {
			shuffle();
		}
		// 1 takes the special diamonds, and this board has none.
	}

	/** The armed booster on a diamond: 0 its kind, 3 it and its neighbours, 4 its row and column. */
	private void aim(int cell) {
		int booster = boosters.elementAt(armed).intValue();
		boosters.removeElementAt(armed);
		armed = -1;
		int row = cell / SIZE, col = cell % SIZE, kind = grid[row][col];
		boolean[][] gone = new boolean[SIZE][SIZE];
		for (int r = 0; r < SIZE; r++) {
			for (int c = 0; c < SIZE; c++) {
				// Booster 0 clears every diamond of the picked kind, 3 a 3 x 3 block clipped at
				// the edges, and any other value the picked diamond's whole row and column.
				gone[r][c] = booster == 0 ? grid[r][c] == kind : booster == 3 ? Math.abs(r - row) <= 1 && Math.abs(c - col) <= 1 : r == row || c == col;
			}
		}
		collapse(gone);
		resolve();
	}

	private void hint() {
		if (GameContext.hintEnabled) {
			hint = findMove();
			// The outline lasts 2000 ms of the screen's localTime.
			hintUntil = localTime + 2000;
		} else {
			game.showDialog(0, null);
		}
	}

	/** A second pick on a neighbour swaps, on the same cell lets go, elsewhere picks anew. */
	private void pick(int cell) {
		if (armed >= 0) {
			aim(cell);
		} else if (selected < 0 || !neighbours(selected, cell)) {
			// Picking the selected cell again clears the selection, and any other cell that is not
			// a neighbour becomes the new selection.
			selected = cell == selected ? -1 : cell;
		} else {
			// The selection clears whether the swap worked or not.
			swap(selected, cell);
			selected = -1;
		}
	}

	private void chooseMenu(int item) {
		menu = -1;
		if (item == 1) {
			// Item 1 starts this level over on a fresh screen 101; items 0 and 3 only close the
			// menu.
			game.showScreen(101);
		} else if (item == 2) {
			String[] tasks = GameStrings.levelTasks[Progress.world][Progress.stage];
			host.show(Dialog.of(host, Dialog.INFO, tasks.length == 0 ? "Brak zadań na tej planszy." : String.join("\n", tasks), Dialog.OK_BUTTON));
		} else if (item == 4) {
			game.showScreen(3);
		}
	}

	private int menuTop() {
		// Centres the item list vertically, each item taking two font lines.
		return (height - game.font.height * 2 * GameStrings.menuItems.length) / 2;
	}

	public boolean onKey(int type, int key) {
		if (type != 0) return true;
		if (menu >= 0) {
			if (key == -1 || key == -2) {
				menu = MainMenuScreen.step(GameStrings.menuItems, menu, key);
			} else if (key == -5) {
				chooseMenu(menu);
			} else if (key == KeyEvent.VK_ESCAPE) {
				menu = -1;
			}
			return false;
		}
		if (key == KeyEvent.VK_ESCAPE) {
			menu = 0;
			return false;
		}
		// Outside play, only the menu keys above are handled.
		if (phase != PLAYING) return true;
		int row = cursor / SIZE, col = cursor % SIZE;
		if (key == -1 && row > 0) cursor -= SIZE;
		else if (key == -2 && row < SIZE - 1) cursor += SIZE;
		else if (key == -3 && col > 0) cursor--;
		else if (key == -4 && col < SIZE - 1) cursor++;
		else if (key == -5) pick(cursor);
		else if (key == KeyEvent.VK_H) hint();
		else if (key >= KeyEvent.VK_1 && key < KeyEvent.VK_1 + boosters.size()) useBooster(key - KeyEvent.VK_1);
		else return true;
		return false;
	}

	public boolean onPointer(int type, int x, int y) {
		if (menu >= 0) {
			int item = MainMenuScreen.itemAt(GameStrings.menuItems, game.font, menuTop(), y);
			if (type == 2 && item >= 0) chooseMenu(item);
			return false;
		}
		// Example: x = 150, y = 230 gives row (230 - 110) / 60 = 2 and column (150 - 30) / 60 = 2,
		// which is cell 18.
		int cell = x >= GRID_X && x < GRID_X + SIZE * CELL && y >= GRID_Y && y < GRID_Y + SIZE * CELL ? (y - GRID_Y) / CELL * SIZE + (x - GRID_X) / CELL : -1;
		if (type == 0 && cell >= 0 && phase == PLAYING) {
			cursor = cell;
			pick(cell);
			// Taken after pick, so it is -1 when the press cleared the selection or completed a
			// swap.
			dragFrom = selected;
		} else if (type == 1 && dragFrom >= 0 && cell >= 0 && neighbours(dragFrom, cell)) {
			swap(dragFrom, cell);
			selected = dragFrom = -1;
		} else if (type == 2) {
			dragFrom = -1;
			// floorDiv keeps taps above BOOSTER_Y negative; y = 675 gives 65 / 50 = 1, the second
			// booster.
			int booster = Math.floorDiv(y - BOOSTER_Y, ROW);
			if (cell < 0 && y < BUTTON_Y && booster >= 0 && booster < boosters.size() && phase == PLAYING) useBooster(booster);
			else if (y >= BUTTON_Y && x < width / 2 && phase == PLAYING) hint();
			else if (y >= BUTTON_Y && x >= width / 2) menu = 0;
		}
		return false;
	}

	private static void outline(Canvas g, int x, int y, int size, int colour) {
		g.setColor(colour);
		g.fillRect(x, y, size, 3);
		g.fillRect(x, y + size - 3, size, 3);
		g.fillRect(x, y, 3, size);
		g.fillRect(x + size - 3, y, 3, size);
	}

	private void draw(Canvas g) {
		BitmapFont font = game.font;
		g.setColor(0x1B2A33);
		g.fillRect(0, 0, width, height);
		long left = Math.max(0, remaining());
		font.drawString(g, "Punkty: " + score + " / " + level.targetScore, 20, 14, 0);
		// Minutes, tens of seconds and seconds; 95400 ms shows as 1:35.
		font.drawString(g, left / 60000 + ":" + (left / 10000 % 6) + (left / 1000 % 10), width - 20, 14, 1);
		g.setColor(0x50473F);
		g.fillRect(20, 52, width - 40, 14);
		g.setColor(0xE0B040);
		// The bar shrinks in proportion to the time left of the whole allowance, bonus time
		// included.
		g.fillRect(20, 52, (int) ((width - 40) * left / (level.timeLimit + bonusTime)), 14);
		int hinted = localTime < hintUntil ? hint : -1;
		for (int cell = 0; cell < SIZE * SIZE; cell++) {
			int r = cell / SIZE, c = cell % SIZE, x = GRID_X + c * CELL, y = GRID_Y + r * CELL;
			g.setColor((r + c) % 2 == 0 ? 0x24363F : 0x2C414B);
			g.fillRect(x, y, CELL, CELL);
			g.setColor(COLOURS[grid[r][c]]);
			g.fillRect(x + 12, y + 12, CELL - 24, CELL - 24);
			if (cell == selected || hinted >= 0 && (cell == hinted / (SIZE * SIZE) || cell == hinted % (SIZE * SIZE))) outline(g, x + 4, y + 4, CELL - 8, 0xFFFFFF);
			if (cell == cursor) outline(g, x, y, CELL, 0xE0B040);
		}
		for (int i = 0; i < boosters.size(); i++) {
			Dialog.drawButton(g, game.titleFont, (i + 1) + ". " + GameStrings.bonusNames[boosters.elementAt(i).intValue()], i == armed ? 0x3D6EA5 : 0x50473F, GRID_X, BOOSTER_Y + i * ROW, SIZE * CELL, ROW - 6);
		}
		Dialog.drawButton(g, game.titleFont, "Hint", 0x50473F, GRID_X, BUTTON_Y, SIZE * CELL / 2 - 10, ROW - 6);
		Dialog.drawButton(g, game.titleFont, "Pauza", 0x50473F, GRID_X + SIZE * CELL / 2 + 10, BUTTON_Y, SIZE * CELL / 2 - 10, ROW - 6);
		if (!banner.isFinished()) {
			// The banner lays its text out on the play area, so it is drawn shifted down by
			// PLAY_TOP.
			g.translate(0, PLAY_TOP);
			banner.animate(g, localTime);
			g.translate(0, -PLAY_TOP);
		}
		if (menu >= 0) {
			// The nonzero top byte makes this a translucent black dimming the board under the
			// menu.
			g.setColor(0xC0000000);
			g.fillRect(0, 0, width, height);
			MainMenuScreen.drawItems(g, font, GameStrings.menuItems, menu, menuTop(), width);
		}
	}
}
