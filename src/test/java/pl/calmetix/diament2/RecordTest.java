/*
 * Tests how GameContext writes and reads its record file: a full record restores every field in a
 * new game, hiding the window rewrites it, a short record leaves later fields at their new-game
 * values, and a damaged one is replaced. It also checks when Progress.save writes. Each test
 * starts from EngineTest.newGame, so the record lives in a fresh temporary folder.
 */
package pl.calmetix.diament2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class RecordTest {
	GameContext game;
	File record;

	@Before
	public void setUp() throws Exception {
		game = EngineTest.newGame();
		record = new File(EngineTest.records, "DIA2MYD");
	}

	/**
	 * start reads the record on its way to the menu; quit then stops the loop and writes the
	 * record again.
	 */
	private void startAndWaitForMenu(GameContext game) throws Exception {
		game.start();
		assertTrue(EngineTest.waitFor(() -> game.state == 3));
		game.quit();
	}

	@Test
	public void recordRestoresEveryFieldInANewGame() throws Exception {
		GameContext.hintEnabled = true;
		game.toggleSaving();
		GameContext.timeLimit = 61000;
		// savedBoard and savedLevel come back below as Progress.world and Progress.stage.
		GameContext.savedBoard = 2;
		GameContext.savedLevel = 7;
		GameContext.score = -3;
		GameContext.unlockedBoosters[6] = true;
		GameContext.mascotShown[32] = GameContext.mascotShown[0] = true;
		game.writeRecord("DIA2MYD");

		GameContext next = EngineTest.newGame();
		// The new game has its own folder, so the record is copied from the old one.
		Files.copy(record.toPath(), new File(EngineTest.records, "DIA2MYD").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		startAndWaitForMenu(next);
		assertTrue(GameContext.hintEnabled && GameContext.extraTimeUsed && GameContext.isSavingEnabled());
		assertEquals(61000, GameContext.timeLimit);
		assertEquals(-3, GameContext.score);
		assertEquals(2, Progress.world);
		assertEquals(7, Progress.stage);
		assertArrayEquals(new boolean[] { false, false, false, false, false, false, true }, GameContext.unlockedBoosters);
		assertTrue(GameContext.mascotShown[0] && GameContext.mascotShown[32] && !GameContext.mascotShown[1]);
	}

	@Test
	public void hidingTheWindowRewritesAnExistingRecord() throws Exception {
		// The record must already exist; onHide writes the current fields over it.
		game.writeRecord("DIA2MYD");
		GameContext.savedLevel = 3;
		game.screen.onHide();
		GameContext.savedLevel = 0;
		game.readRecord("DIA2MYD");
		assertEquals(3, GameContext.savedLevel);
	}

	@Test
	public void shortRecordLeavesTheRestNew() throws Exception {
		// Only six bytes are stored, so reading ends early and fields after them keep the values
		// newGame gave them.
		RecordStore.write("DIA2MYD", new byte[][] { { 1, 1, 1, 0, 0, 0 } });
		game.readRecord("DIA2MYD");
		assertTrue(GameContext.hintEnabled && GameContext.isSavingEnabled());
		assertEquals(0, GameContext.timeLimit);
		assertFalse(GameContext.unlockedBoosters[0]);
	}

	@Test
	public void damagedRecordIsDeletedAndTheGameStartsNew() throws Exception {
		// Ten bytes that do not form a valid record; startup discards them and starts a new game.
		Files.write(record.toPath(), new byte[] { 0, 0, 0, 1, 0, 0, 0, 90, 1, 1 });
		startAndWaitForMenu(game);
		assertFalse(GameContext.hintEnabled);
		assertEquals(0, Progress.stage);
		// quit wrote a new, readable record in its place
		game.readRecord("DIA2MYD");
	}

	@Test
	public void progressSavesOnlyANewPositionOnABonusStageOrWithSavingOnEveryLevel() throws Exception {
		Progress.stage = 1;
		// With saving off, stage 1 is not written while stage 3 is.
		Progress.save(game);
		assertFalse(record.exists());
		Progress.stage = 3;
		Progress.save(game);
		// After the file is deleted, saving the same position again writes nothing.
		assertTrue(record.delete());
		Progress.save(game);
		assertFalse("the same position is not written again", record.exists());
		Progress.stage = 5;
		game.toggleSaving();
		// With saving turned on, any stage is written, here stage 5.
		Progress.save(game);
		game.readRecord("DIA2MYD");
		assertEquals(5, GameContext.savedLevel);
		game.toggleSaving();
		Progress.stage = 6;
		Progress.save(game);
		assertEquals("turned off, only bonus stages are saved", 5, GameContext.savedLevel);
	}
}
