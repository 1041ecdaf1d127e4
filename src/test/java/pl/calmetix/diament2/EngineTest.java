/*
 * Runs the game headlessly through GameContext and GameScreen and checks that the splash leads to
 * the main menu, menu navigation by keys and taps, the byte encoding of stored values and image
 * scaling. The game keeps its settings and progress in static fields of GameContext, Progress and
 * LevelIntroScreen, so newGame resets them all and gives each test a fresh records folder. The
 * other test classes reuse newGame, press, tap and waitFor.
 */
package pl.calmetix.diament2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class EngineTest {
	/**
	 * Folder made by the latest newGame; RecordTest builds its record file path from it.
	 */
	static File records;

	/** A new game on a 540 x 960 screen with its records in a new folder, as a new JVM has it. */
	static GameContext newGame() throws Exception {
		// A new temporary folder on each call, so a record written by one test is never seen by
		// the next.
		records = Files.createTempDirectory("records").toFile();
		System.setProperty("records.dir", records.getPath());
		GameContext game = new GameContext();
		// The GameScreen is not kept here; later calls reach it through game.screen, so
		// constructing it is what gives the game its 540 x 960 screen.
		new GameScreen(game, 540, 960);
		// These fields are static and outlive a test, so each one is reset by hand.
		GameContext.hintEnabled = GameContext.extraTimeUsed = false;
		GameContext.score = GameContext.timeLimit = GameContext.savedBoard = GameContext.savedLevel = 0;
		java.util.Arrays.fill(GameContext.unlockedBoosters, false);
		java.util.Arrays.fill(GameContext.mascotShown, false);
		java.util.Arrays.fill(LevelIntroScreen.packed, false);
		new File(records, "DIA2MYD").delete();
		Progress.world = Progress.stage = Progress.score = 0;
		Progress.timeUsed = 0;
		return game;
	}

	/**
	 * Press, release, then one frame, so the screen has handled the whole keystroke before the
	 * caller asserts.
	 */
	static void press(GameContext game, int keyCode) {
		game.screen.onKeyPressed(keyCode);
		game.screen.onKeyReleased(keyCode);
		game.screen.frame(GameApp.now());
	}

	static void tap(GameContext game, int x, int y) {
		game.screen.onPointerPressed(x, y);
		game.screen.onPointerReleased(x, y);
		game.screen.frame(GameApp.now());
	}

	/**
	 * Polls up to 200 times, 25 ms apart (about 5 s), then evaluates once more, so a condition
	 * that turns true on the last sleep still passes.
	 */
	static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(25);
		return condition.getAsBoolean();
	}

	GameContext game;

	@Before
	public void setUp() throws Exception {
		game = newGame();
	}

	@Test
	public void startShowsSplashForTwoSecondsThenMainMenuAndExitSaves() throws Exception {
		long start = GameApp.now();
		// start runs the loop on another thread, so the state is polled rather than read at once.
		game.start();
		assertTrue(waitFor(() -> game.state == 2));
		assertTrue(waitFor(() -> game.state == 3));
		assertTrue(GameApp.now() - start >= 2000);
		assertTrue(game.screen.widget instanceof MainMenuScreen);
		// Up from GRAJ wraps to "Wyjście", which ends the loop and writes the record.
		game.screen.onKeyPressed(KeyEvent.VK_UP);
		// Keys go straight to the running loop, which consumes them without a frame driven by the
		// test.
		game.screen.onKeyPressed(KeyEvent.VK_ENTER);
		assertTrue(waitFor(() -> new File(records, "DIA2MYD").exists()));
		// The frame count must not change over 200 ms, which shows the loop stopped after the exit
		// item.
		int frames = game.frameCount;
		Thread.sleep(200);
		assertEquals(frames, game.frameCount);
	}

	@Test
	public void menuItemsByKeysAndMouse() throws Exception {
		// Opens the menu directly, skipping the splash and its two-second wait.
		game.showScreen(3);
		MainMenuScreen menu = (MainMenuScreen) game.screen.widget;
		press(game, KeyEvent.VK_DOWN);
		press(game, KeyEvent.VK_DOWN);
		press(game, KeyEvent.VK_DOWN);
		press(game, KeyEvent.VK_DOWN);
		// From the first item, four downs go 0, 1, 2, 3 and then to 5, not 4.
		assertEquals("the empty slot 4 is skipped", 5, menu.selected);

		// Phone prints what it was asked, so System.out is captured; the finally block restores it
		// for later tests.
		PrintStream out = System.out;
		ByteArrayOutputStream said = new ByteArrayOutputStream();
		System.setOut(new PrintStream(said, true, "UTF-8"));
		try {
			menu.choose(2);
			menu.choose(3);
		} finally {
			System.setOut(out);
		}
		assertTrue(said.toString("UTF-8").contains("SMS composer"));
		assertTrue(said.toString("UTF-8").contains("browser"));

		// A tap on the second row opens Info; fire on its OK closes it.
		int row = game.font.height * 2;
		// A row is two font heights and six rows are centred in 960 pixels; adding row plus half a
		// row targets the middle of the second one. With a font height of 20: row 40, top (960 -
		// 240) / 2 = 360, tap at 360 + 40 + 20 = 420.
		tap(game, 270, (960 - row * 6) / 2 + row + row / 2);
		Dialog info = (Dialog) game.screen.dialog;
		assertEquals(GameStrings.bonusNames.length, info.widgets.length);
		press(game, KeyEvent.VK_ENTER);
		// One more frame is run so the dialog's closing is processed before dialog is checked.
		game.screen.frame(GameApp.now());
		assertNull(game.screen.dialog);

		// The tap left the second row selected; up moves to the first item, which opens level
		// select.
		press(game, KeyEvent.VK_UP);
		press(game, KeyEvent.VK_ENTER);
		assertEquals(102, game.state);
		assertTrue(game.screen.widget instanceof LevelSelectScreen);
	}

	@Test
	public void valuesAreBigEndianAndMissingBytesReadAsZero() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// -2 in four bytes is FF FF FF FE, then 0x0102 adds 01 02, so bytes[4] is the high byte 1.
		GameApp.writeValue(out, -2, 4);
		GameApp.writeValue(out, 0x0102, 2);
		byte[] bytes = out.toByteArray();
		assertEquals(6, bytes.length);
		assertEquals(1, bytes[4]);
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		assertEquals(-2, (int) GameApp.readValue(in, 4));
		assertEquals(0x0102, GameApp.readValue(in, 2));
		assertEquals(0, GameApp.readValue(new ByteArrayInputStream(new byte[] { 5 }), 2) & 0xFF);
		// With only one byte available, 5 becomes the high byte and the absent low byte reads as
		// 0, giving 0x0500.
		assertEquals(0x0500, GameApp.readValue(new ByteArrayInputStream(new byte[] { 5 }), 2));
	}

	@Test
	public void imagesAreScaledToTheWindow() {
		GameImage splash = GameApp.getImage("splash");
		// The splash is resized to the whole 540 x 960 window.
		assertEquals(540, splash.image.getWidth());
		assertEquals(960, splash.image.getHeight());
		assertFalse(GameApp.getImage("daR").image.getWidth() == 80);
	}
}
