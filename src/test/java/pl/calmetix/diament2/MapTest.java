/*
 * Tests the level-select map (state 102) and the level intro (state 103), both reached through
 * showScreen. Only the point of the current stage opens the intro; the mascot story runs once, is
 * stored in the record, and is skipped afterwards. The intro's booster rules depend on
 * Progress.world and Progress.stage, which the tests set directly between choices.
 */
package pl.calmetix.diament2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Before;
import org.junit.Test;

public class MapTest {
	GameContext game;

	@Before
	public void setUp() throws Exception {
		game = EngineTest.newGame();
	}

	@Test
	public void mapOpensTheIntroOfTheCurrentLevelOnly() {
		// Marks the mascot as shown so it does not take the taps meant for the map.
		GameContext.mascotShown[0] = true;
		Progress.stage = 2;
		game.showScreen(102);
		int[][] points = ((LevelSelectScreen) game.screen.widget).points;
		EngineTest.tap(game, points[1][0], points[1][1]);
		EngineTest.tap(game, points[3][0], points[3][1]);
		// Points 1 and 3 are not the current stage 2, so the map stays open.
		assertEquals(102, game.state);
		EngineTest.tap(game, points[2][0], points[2][1]);
		assertEquals(103, game.state);
		assertArrayEquals(points[2], game.levelPoint);
	}

	@Test
	public void mascotTellsTheStoryOnceAndLeavesOnItsClose() throws Exception {
		game.showScreen(102);
		// Frames are run for 900 ms before any key is pressed.
		long end = GameApp.now() + 900;
		while (GameApp.now() < end) game.screen.frame(GameApp.now());
		// Each page: one key completes the reveal, the next turns the page; past the last it closes.
		for (int i = 0; i < 10; i++) EngineTest.press(game, KeyEvent.VK_ENTER);
		assertEquals("keys go to the mascot, not to the map", 102, game.state);
		// The flag is set only once the mascot has left, which can take more frames, so frames are
		// driven inside the wait.
		assertTrue(EngineTest.waitFor(() -> {
			game.screen.frame(GameApp.now());
			return GameContext.mascotShown[0];
		}));
		// Reading the record back shows the flag was also written to disk.
		game.readRecord("DIA2MYD");
		assertTrue(GameContext.mascotShown[0]);

		// Leaving for the menu and coming back builds the map again, now without the mascot.
		game.showScreen(3);
		game.showScreen(102);
		EngineTest.press(game, KeyEvent.VK_ENTER);
		assertEquals("no mascot the second time", 103, game.state);
	}

	@Test
	public void introBoosterRules() {
		Progress.stage = 13;
		game.showScreen(103);
		LevelIntroScreen intro = (LevelIntroScreen) game.screen.widget;
		for (int i = 0; i < 4; i++) EngineTest.press(game, KeyEvent.VK_DOWN);
		EngineTest.press(game, KeyEvent.VK_ENTER);
		// Dialog stage 5 is the locked-booster message; boosterIndex still records which booster
		// was chosen.
		assertEquals("booster 4 is locked in world 0", 5, ((Dialog) game.screen.dialog).stage);
		assertEquals(4, game.boosterIndex);
		game.hideDialog();

		// The first choice only describes a booster; choosing it again packs it.
		intro.choose(2);
		assertEquals(2, intro.described);
		assertFalse(LevelIntroScreen.packed[2]);
		intro.choose(2);
		assertTrue(LevelIntroScreen.packed[2]);
		intro.choose(3);
		intro.choose(3);
		// Booster 2 already fills the one-slot backpack at stage 13, so booster 3 is refused with
		// dialog stage 3.
		assertEquals("a backpack of one before overall stage 14", 3, ((Dialog) game.screen.dialog).stage);
		assertFalse(LevelIntroScreen.packed[3]);
		game.hideDialog();
		Progress.stage = 14;
		intro.choose(3);
		assertTrue(LevelIntroScreen.packed[3]);

		// Overall stage 47: a backpack of 4, the most there is, so a full one offers no slot.
		Progress.world = 3;
		// World 3, stage 2 gives 3 * 15 + 2 = 47.
		Progress.stage = 2;
		// Each booster is chosen twice, to describe and then pack it; with 2 and 3 already packed,
		// 0 and 1 fill all four slots, so 5 is refused.
		for (int booster : new int[] { 0, 0, 1, 1, 5, 5 }) intro.choose(booster);
		assertFalse(LevelIntroScreen.packed[5]);
		assertNull(game.screen.dialog);

		for (int i = 0; i < 3; i++) EngineTest.press(game, KeyEvent.VK_DOWN);
		EngineTest.press(game, KeyEvent.VK_ENTER);
		assertEquals(101, game.state);
		// The board receives the packed boosters in index order.
		assertEquals(java.util.Arrays.asList(0, 1, 2, 3), game.gameBoard.boosters);
	}
}
