/*
 * Tests dialogs through the engine. Every id from 0 to 26 is built and its buttons are checked. A
 * second showDialog must be refused while one is up, and the save button must take both of its
 * paths. Purchases are made through the phone stub, both failing and paid. System.out is captured
 * so a test can look for what the purchase printed, and the paid flag is reset after each test.
 */
package pl.calmetix.diament2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import device.Phone;

public class DialogTest {
	GameContext game;
	/**
	 * Kept so tearDown can restore it after setUp redirects System.out into said.
	 */
	PrintStream out = System.out;
	ByteArrayOutputStream said = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		game = EngineTest.newGame();
		System.setOut(new PrintStream(said, true, "UTF-8"));
	}

	@After
	public void tearDown() {
		System.setOut(out);
		Phone.setPaid(false);
	}

	private Dialog shown() {
		return (Dialog) game.screen.dialog;
	}

	/** Fire on the focused button, then frames until the answer or the phone's reply is in. */
	private void answer(int moves) throws Exception {
		for (int i = 0; i < moves; i++) EngineTest.press(game, KeyEvent.VK_RIGHT);
		EngineTest.press(game, KeyEvent.VK_ENTER);
		game.screen.frame(GameApp.now());
	}

	@Test
	public void everyDialogBuildsWithItsButtons() {
		Progress.world = 1;
		Progress.stage = 5;
		// Fixed progress values so that dialogs showing level data build the same way on every
		// run.
		Progress.timeUsed = 50000;
		Progress.score = 500;
		String[] yesNo = { "Tak", "Nie" }, ok = { "OK" };
		for (int id = 0; id <= 26; id++) {
			// Dialog 5 gets booster number 2; every other id gets 60000.
			game.showDialog(id, new Object[] { Integer.valueOf(id == 5 ? 2 : 60000) });
			Dialog dialog = shown();
			assertEquals(id, dialog.stage);
			// Example: dialog 4 expects OK alone, dialog 24 Tak and Nie, and dialog 18 Zalicz and
			// Nie.
			String[] buttons = id == 15 || id == 17 ? new String[] { "Zalicz", "OK" } : id == 18 ? new String[] { "Zalicz", "Nie" }
					: id == 26 ? new String[] { "Przetasuj", "Dopalacze" } : id == 1 || id % 2 == 0 && id != 0 && id != 24 ? ok : yesNo;
			assertArrayEquals("dialog " + id, buttons, dialog.buttons);
			Widget last = dialog.widgets[dialog.widgets.length - 1];
			// The last widget must be a button or a text block longer than 20 characters.
			assertTrue("dialog " + id, last instanceof ButtonWidget || ((TextBlock) last).charCount > 20);
			game.hideDialog();
		}
		game.showDialog(1, null);
		assertEquals(Progress.rating(), ((RatingWidget) shown().widgets[1]).rating);
		assertTrue(shown().widgets[0] instanceof TextBlock);
	}

	@Test
	public void showDialogIsRefusedWhileOneIsUp() {
		game.showDialog(3, null);
		game.showDialog(4, null);
		assertEquals(3, shown().stage);
		game.hideDialog();
		game.showDialog(4, null);
		assertEquals(4, shown().stage);
	}

	@Test
	public void saveButtonOffersSavingWhenOffAndTurnsItOffWhenOn() {
		game.showScreen(3);
		for (int round = 0; round < 2; round++) {
			game.showDialog(15, null);
			Widget button = shown().widgets[shown().widgets.length - 1];
			// Taps 5 pixels inside the last widget, adding the dialog's offset to the widget's
			// own. In the first round, with saving off, this leads to dialog 21. In the second,
			// after toggleSaving, dialog 15 stays up and saving ends off.
			EngineTest.tap(game, shown().offsetX + button.offsetX + 5, shown().offsetY + button.offsetY + 5);
			if (round == 0) {
				assertEquals(21, shown().stage);
				game.hideDialog();
				game.toggleSaving();
			}
		}
		assertEquals(15, shown().stage);
		assertTrue(!GameContext.isSavingEnabled());
	}

	@Test
	public void failedPurchaseShowsItsErrorAndTakTriesTheSameIdAgain() throws Exception {
		game.showScreen(3);
		game.showDialog(0, null);
		// Tak on the hint offer. The phone is unpaid, so WAIT comes first and then ERROR with Tak
		// and Nie.
		answer(0);
		assertEquals(Dialog.WAIT, shown().stage);
		assertTrue(EngineTest.waitFor(() -> shown().stage == Dialog.ERROR));
		assertArrayEquals(Dialog.YES_NO, shown().buttons);
		answer(0);
		// Tak on the error retries; the wait lasts until HINT appears a second time in the
		// captured output.
		assertTrue(EngineTest.waitFor(() -> shown().stage == Dialog.ERROR && said.toString().split("HINT").length == 3));
		// Nie closes the error and leaves the hint unbought.
		answer(1);
		assertEquals(null, game.screen.dialog);
		assertTrue(!GameContext.hintEnabled);
	}

	/** Tak on the offer, then frames until its "done" dialog is up, and OK on that. */
	private void buy(int offer, Object[] args, int done) throws Exception {
		game.showDialog(offer, args);
		answer(0);
		assertTrue("dialog " + done, EngineTest.waitFor(() -> {
			game.screen.frame(GameApp.now());
			return shown().stage == done;
		}));
		answer(0);
	}

	@Test
	public void paidPurchaseDoesWhatItSold() throws Exception {
		Phone.setPaid(true);
		game.showScreen(3);
		// Each purchase passes through its done dialog: hint 0 to 2, booster 4 from 5 to 6, and a
		// backpack slot from 3 to 4.
		buy(0, null, 2);
		assertTrue(GameContext.hintEnabled);
		buy(5, new Object[] { Integer.valueOf(4) }, 6);
		assertTrue(Progress.isUnlocked(4));
		buy(3, null, 4);
		assertEquals("one more backpack slot", 2, Progress.difficulty());
		game.readRecord("DIA2MYD");
		assertEquals("the slot is in the record", 1, GameContext.score);

		Progress.stage = 4;
		game.showScreen(101);
		assertTrue(EngineTest.waitFor(() -> {
			game.screen.frame(GameApp.now());
			return shown() != null;
		}));
		// Opens stage 4's board and closes its first dialog with the second button.
		answer(1);
		long left = game.gameBoard.remaining();
		buy(7, new Object[] { Integer.valueOf(60000) }, 8);
		// The bought time must add more than half the level's limit, less 1000.
		assertTrue(game.gameBoard.remaining() - left > Board.levels[0][4].timeLimit / 2 - 1000);
		Progress.advance(game);
		assertEquals("extra time turns no saving on", 0, GameContext.savedLevel);
		// After the loss, buying saving (23 to 22) must leave stage 5 both on the map and as the
		// saved level.
		game.gameBoard.lose();
		buy(23, null, 22);
		assertTrue(GameContext.isSavingEnabled());
		game.screen.frame(GameApp.now());
		game.readRecord("DIA2MYD");
		assertEquals("the map opens on the lost level", 5, Progress.stage);
		assertEquals("the lost level is saved", 5, GameContext.savedLevel);
		Progress.advance(game);
		// Cleared so the next read shows that advance saved stage 6.
		GameContext.savedLevel = 0;
		game.readRecord("DIA2MYD");
		assertEquals("saved after a level that is not a bonus stage", 6, GameContext.savedLevel);
	}
}
