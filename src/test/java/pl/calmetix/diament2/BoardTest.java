/*
 * Plays the board through the engine as a player would. A level is opened on a fixed grid, input
 * goes through the screen's queue or straight to the board, and frames are run by hand. The tests
 * cover winning a level, undoing a swap that matches nothing, time-outs and their offers, dead
 * boards, the rating bands, the seven booster effects and the hint. Progress is static, so each
 * test sets the world and stage it needs.
 */
package pl.calmetix.diament2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import org.junit.Before;
import org.junit.Test;

public class BoardTest {
	GameContext game;
	GameBoardScreen board;

	/** Kinds (column + 3 * row) % 7: no match stands and no swap makes one. */
	static int[][] noMoves() {
		// Example: row 0 is 0 1 2 3 4 5 6 0 and row 1 is 3 4 5 6 0 1 2 3. Neighbours in a row
		// differ by 1 and in a column by 3, modulo 7.
		int[][] grid = new int[8][8];
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) grid[r][c] = (c + 3 * r) % 7;
		}
		return grid;
	}

	private void setGrid(int[][] grid) {
		// Rows are cloned so the board never shares arrays with the caller's grid, which tests
		// reuse as the expected state.
		for (int r = 0; r < 8; r++) board.grid[r] = grid[r].clone();
	}

	/** Opens level (world, stage) on the given diamonds and closes its save popup with OK. */
	private void open(int world, int stage, int[][] grid) {
		Progress.world = world;
		Progress.stage = stage;
		// The fixed seed repeats any random draws made while the level opens.
		GameApp.RANDOM.setSeed(1);
		game.showScreen(101);
		board = game.gameBoard;
		setGrid(grid);
		try {
			// Frames run until a dialog is up; answer(1) then picks its second button.
			EngineTest.waitFor(() -> {
				game.screen.frame(GameApp.now());
				return game.screen.dialog != null;
			});
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		answer(1);
	}

	/** noMoves with one move: (1, 2) up makes three of kind 5 in row 0. */
	static int[][] oneMove() {
		int[][] grid = noMoves();
		// Row 0 becomes 5 5 2 ..., and cell (1, 2) holds (2 + 3) % 7 = 5, so moving it up lines up
		// three fives.
		grid[0][0] = grid[0][1] = 5;
		return grid;
	}

	private int dialog() {
		// -100 means no dialog and is distinct from every stage.
		return game.screen.dialog == null ? -100 : ((Dialog) game.screen.dialog).stage;
	}

	private void answer(int button) {
		// Each right press moves the focus one button on from the first before fire.
		for (int i = 0; i < button; i++) EngineTest.press(game, KeyEvent.VK_RIGHT);
		EngineTest.press(game, KeyEvent.VK_ENTER);
		game.screen.frame(GameApp.now());
	}

	private void tapCell(int row, int col) {
		// The grid starts at (30, 110) with 60-pixel cells, so cell (1, 2) is tapped at its
		// centre, (180, 200).
		EngineTest.tap(game, 30 + col * 60 + 30, 110 + row * 60 + 30);
	}

	@Before
	public void setUp() throws Exception {
		game = EngineTest.newGame();
	}

	@Test
	public void levelPlayedToItsTargetShowsTheRatingAndAdvances() {
		open(0, 0, oneMove());
		// Ten points short of the target, so the single match of three must carry the score past
		// it.
		board.score = Board.levels[0][0].targetScore - 10;
		tapCell(0, 2);
		tapCell(1, 2);
		assertEquals(board.score, Progress.score);
		assertTrue(Progress.score >= Board.levels[0][0].targetScore);
		assertEquals(1, dialog());
		assertEquals(Progress.rating(), ((RatingWidget) ((Dialog) game.screen.dialog).widgets[1]).rating);
		// Closing the rating returns to the map (screen 102) with the next stage current.
		answer(0);
		assertEquals(102, game.state);
		assertEquals(1, Progress.stage);
	}

	@Test
	public void swapWithNoMatchIsUndoneByDragAndByKeys() {
		open(0, 1, oneMove());
		// The drag from cell (7, 3) to (7, 4) goes through the screen's queue and is delivered by
		// the frame. The same swap follows by keys: fire, right, fire. Column 3 must end as it
		// started, with no score.
		game.screen.onPointerPressed(30 + 3 * 60 + 30, 110 + 7 * 60 + 30);
		game.screen.onPointerDragged(30 + 4 * 60 + 30, 110 + 7 * 60 + 30);
		game.screen.frame(GameApp.now());
		EngineTest.press(game, KeyEvent.VK_ENTER);
		EngineTest.press(game, KeyEvent.VK_RIGHT);
		EngineTest.press(game, KeyEvent.VK_ENTER);
		for (int r = 0; r < 8; r++) assertEquals(oneMove()[r][3], board.grid[r][3]);
		assertEquals(0, board.score);
		assertFalse(board.swap(0, 9));
	}

	@Test
	public void timeOutOffersTimeThenTasksThenLosesToTheSavedLevel() throws Exception {
		open(0, 1, oneMove());
		// The score is set to 90 % of the target, and the limit is cut to almost nothing; the
		// sleep lets it run out before the next frame.
		board.score = Board.levels[0][1].targetScore * 9 / 10;
		board.addTime(1 - Board.levels[0][1].timeLimit);
		Thread.sleep(5);
		game.screen.frame(GameApp.now());
		// Refusing the time offer (dialog 7) at 90 % of the target leads to dialog 18.
		assertEquals(7, dialog());
		answer(1);
		assertEquals("past 80 % of the target", 18, dialog());
		game.hideDialog();
		// With a score of 0, the same refusal leads to 25, then 23. Refusing that loses the level
		// and goes back to stage 0 on the map.
		board.score = 0;
		game.showDialog(7, new Object[] { Integer.valueOf(1000) });
		answer(1);
		assertEquals(25, dialog());
		answer(1);
		assertEquals("stage 1 is not saved", 23, dialog());
		answer(1);
		game.screen.frame(GameApp.now());
		assertEquals(102, game.state);
		assertEquals(0, Progress.stage);
	}

	@Test
	public void noMoveLeftOffersShuffleOrBoosters() {
		// With an empty backpack a dead board offers dialog 11; with booster 6 packed it offers 26
		// instead.
		open(0, 1, noMoves());
		assertEquals(11, dialog());
		answer(1);
		assertEquals("refused, the level is lost", 23, dialog());
		answer(1);
		game.screen.frame(GameApp.now());
		assertEquals(102, game.state);
		LevelIntroScreen.packed[6] = true;
		open(0, 1, noMoves());
		assertEquals(26, dialog());
		answer(1);
		assertEquals(-100, dialog());
		// Key 1 uses the packed booster, which must leave the backpack empty and a board that
		// raises no new offer.
		EngineTest.press(game, KeyEvent.VK_1);
		assertTrue(board.boosters.isEmpty());
		game.screen.frame(GameApp.now());
		assertEquals("the shuffled board has a move", -100, dialog());
	}

	@Test
	public void ratingBands() {
		Progress.world = 1;
		int time = Board.levels[1][0].timeLimit, target = Board.levels[1][0].targetScore;
		// Each case is { percent of the time used, percent of the target scored, expected rating }
		// for world 1, stage 0. Example: 40 % of the time and no score rates 3, and scoring 90 %
		// of the target lifts it to 5.
		int[][] cases = { { 40, 0, 3 }, { 60, 0, 2 }, { 80, 0, 1 }, { 95, 0, 0 }, { 95, 70, 1 }, { 40, 90, 5 } };
		for (int[] c : cases) {
			Progress.timeUsed = (long) time * c[0] / 100;
			Progress.score = target * c[1] / 100;
			assertEquals(c[2], Progress.rating());
		}
		// The last check uses world 0, stage 2 with no time used, and keeps the score from the
		// last case.
		Progress.world = 0;
		Progress.stage = 2;
		Progress.timeUsed = 0;
		assertEquals(5, Progress.rating());
	}

	/** For each column, the cells not gone have fallen to the bottom in their order. */
	private void assertFallen(int[][] before, BiPredicate<Integer, Integer> gone) {
		// kept holds the column's surviving cells from top to bottom, and they must fill its last
		// kept.size() rows in that order. Rows above them are not checked.
		for (int c = 0; c < 8; c++) {
			List<Integer> kept = new ArrayList<Integer>();
			for (int r = 0; r < 8; r++) {
				if (!gone.test(r, c)) kept.add(before[r][c]);
			}
			for (int i = 0; i < kept.size(); i++) assertEquals("column " + c, kept.get(i).intValue(), board.grid[8 - kept.size() + i][c]);
		}
	}

	@Test
	public void boosterEffects() {
		int[][] before = oneMove();
		open(0, 1, before);
		// Seed 3 fixes the random draws of the boosters below.
		GameApp.RANDOM.setSeed(3);
		for (int booster = 0; booster < 7; booster++) board.boosters.addElement(Integer.valueOf(booster));
		// Straight to the board, with no frame between, so no offer comes up.
		board.onKey(0, KeyEvent.VK_1);
		// Taps the top-left corner of cell (3, 3), so the first booster takes every diamond of
		// that cell's kind.
		board.onPointer(0, 30 + 3 * 60, 110 + 3 * 60);
		assertFallen(before, (r, c) -> before[r][c] == before[3][3]);
		setGrid(before);
		board.onKey(0, KeyEvent.VK_1);
		// The second booster must leave every cell where it was.
		assertFallen(before, (r, c) -> false);
		board.onKey(0, KeyEvent.VK_1);
		int moved = 0;
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) moved += board.grid[r][c] == before[r][c] ? 0 : 1;
		}
		assertTrue("ten random diamonds went", moved >= 10);
		setGrid(before);
		board.onKey(0, KeyEvent.VK_1);
		// Cell (5, 3): the fourth booster clears the 3 by 3 block around it, and the fifth clears
		// its whole row and column.
		board.onPointer(0, 30 + 3 * 60, 110 + 5 * 60);
		assertFallen(before, (r, c) -> Math.abs(r - 5) <= 1 && Math.abs(c - 3) <= 1);
		setGrid(before);
		board.onKey(0, KeyEvent.VK_1);
		board.onPointer(0, 30 + 3 * 60, 110 + 5 * 60);
		assertFallen(before, (r, c) -> r == 5 || c == 3);
		long left = board.remaining();
		board.onKey(0, KeyEvent.VK_1);
		// The sixth booster adds 60000 to the time left.
		assertEquals(left + 60000, board.remaining());
		setGrid(before);
		board.onKey(0, KeyEvent.VK_1);
		// The seventh changes the grid. After all seven the list is empty and nothing has scored.
		assertFalse(java.util.Arrays.deepEquals(before, board.grid));
		assertTrue(board.boosters.isEmpty());
		assertEquals(0, board.score);
	}

	@Test
	public void hintShowsAMoveOnlyWhenBought() {
		open(0, 1, oneMove());
		// Without the hint bought, H offers dialog 0. Once hintEnabled is set, a tap at (100, 920)
		// opens no dialog.
		EngineTest.press(game, KeyEvent.VK_H);
		assertEquals(0, dialog());
		game.hideDialog();
		GameContext.hintEnabled = true;
		EngineTest.tap(game, 100, 920);
		assertEquals(-100, dialog());
	}
}
