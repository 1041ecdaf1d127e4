/*
 * Game-specific layer over GameApp that builds numbered dialogs, turns dialog answers into paid
 * server actions, and applies each paid action. When a dialog is answered, answer() maps its stage
 * through OFFERS to a purchase id. runServerAction records that id in currentLevel and sends it.
 * When PAID comes back, paid(currentLevel) applies the effect and shows the matching confirmation
 * dialog. The static fields form the record "DIA2MYD", which readState and writeState keep in one
 * byte layout. loadResources must read that record before it copies savedBoard and savedLevel into
 * Progress. currentDialog allows only one dialog to be built at a time.
 */
package pl.calmetix.diament2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class GameContext extends GameApp {

    /**
     * Assigned when createScreen builds screen 101 and cleared in adjustTransition. answer() for
     * stages 7, 11, 16, 18, 25 and 26, and paid() for purchases 3 and 5, assume the board is live.
     */
    public GameBoardScreen gameBoard;

    public boolean waitingForInput = false;
    /**
     * Set from dialog 5's argument. It must stay unchanged until payment, because runServerAction
     * case 2 puts it in the action string and paid case 2 unlocks this slot.
     */
    public int boosterIndex;
    public int[] levelPoint = new int[2];
    /**
     * hintEnabled through mascotShown, plus savingEnabled, savedBoard and savedLevel, form the
     * persisted record; changing one means changing readState and writeState together.
     */
    public static boolean hintEnabled = false; 			
    /**
     * Persisted as a 4-byte value. paid case 1 increments it and saves at once after the extra
     * booster-slot purchase.
     */
    public static int score = 0; 					    
    /**
     * Seven entries, one persisted byte each. paid case 2 sets the entry at boosterIndex.
     */
    public static boolean[] unlockedBoosters = new boolean[7]; 
    /**
     * Second persisted byte. isSavingEnabled returns it, toggleSaving flips it, and paid case 10
     * sets it. When true, the save popup drops its save-info line.
     */
    public static boolean extraTimeUsed = false; 		
    public static int timeLimit = 0; 				
    /**
     * Holds the id of the last server action, or the value passed to setCurrentLevel. answer()
     * retries this id on an error dialog and applies it on PAID. It is not persisted.
     */
    public static int currentLevel; 						
    /**
     * One "shown" flag per mascot stage. The record stores one byte per entry, so resizing this
     * array changes the record layout.
     */
    public static final boolean[] mascotShown = new boolean[33]; 
                        	
	/**
	 * Read from the record and copied into Progress.stage by loadResources.
	 */
	public static int savedLevel = 0; 					
	public static int savedBoard = 0; 					
					
	public static final int[] quarticTable = new int[256]; 		// Krzywa easing czwartego stopnia
	public static final int[] linearTable = new int[256]; 		// Liniowy easing
	private static int[] cubicTable = new int[256]; 			// Sześcienna krzywa easing

	/**
	 * Non-null from createDialog until hideDialog. While it is set, showDialog and
	 * setPendingDialog do nothing, so a second request is dropped, not queued.
	 */
	public Dialog currentDialog;
	
	private static boolean savingEnabled = false; // Only stored; saving after every level reads extraTimeUsed

    /**
     * Builds the popup for stages 15, 17 and 18; stage 18 passes isAlmostDone and stage 17 passes
     * onBonusStage.
     */
    private Dialog buildSavePopup(boolean onBonusStage, boolean isAlmostDone, int stage) {
        // The title is centred at half the panel width. align 2 is applied to both text blocks
        // below.
        int panelWidth = Dialog.widthFor(super.screen);
        TextBlock titleBlock = new TextBlock(super.screen, panelWidth / 2, 0, panelWidth, Progress.levelTitle(), super.font);
        int bonusStage = Progress.nextBonusStage();
        // On a bonus stage the line is fixed text. Otherwise it names the next save board as
        // bonusStage + 1. When bonusStage is 0, a continent name taken at index Progress.world % 5
        // + 1 is prefixed, so world 6 uses entry 2.
        TextBlock saveInfoBlock = new TextBlock(super.screen, panelWidth / 2, 0, panelWidth, Progress.isBonusStage() ? "Plansza z zapisem" : "Kolejny zapis na planszy: " + (bonusStage == 0 ? GameStrings.continents[Progress.world % 5 + 1] + " " : "") + (bonusStage + 1) + ".", super.titleFont);
        titleBlock.align = 2;
        saveInfoBlock.align = 2;
        Widget[] widgets;
        // There are three layouts. Almost done gives title, button and message. Extra time already
        // used, or an overall stage above 86, gives title and button only. All other cases give
        // title, save info and button.
        if (isAlmostDone) {
            widgets = new Widget[]{titleBlock, new ButtonWidget(super.screen, this, !onBonusStage), new TextBlock(super.screen, 0, 0, panelWidth, "Tak mało brakowało! Może zaliczymy zadania i przejdziemy do kolejnej planszy?", super.titleFont)};
        } else if (extraTimeUsed || Progress.overallStage() > 86) {
            widgets = new Widget[]{titleBlock, new ButtonWidget(super.screen, this, !onBonusStage)};
        } else {
            widgets = new Widget[]{titleBlock, saveInfoBlock, new ButtonWidget(super.screen, this, !onBonusStage)};
        }
        // Button 0 is "Zalicz", which OFFERS maps to purchase 8 for stages 15, 17 and 18. Only
        // stage 18 labels the second button "Nie".
        String[] buttons = onBonusStage ? new String[]{"Zalicz", "OK"} : new String[]{"Zalicz", (isAlmostDone ? "Nie" : "OK")};
        return Dialog.withWidgets(super.screen, stage, -1, -1, widgets, buttons, 0);
    }

	/**
	 * Every listed stage stores its new dialog in currentDialog and returns it. An unlisted id
	 * returns currentDialog unchanged, which is null when reached through showDialog or
	 * setPendingDialog.
	 */
	private Dialog createDialog(int stage, Object[] args) {
        switch (stage) {
            case 0:
                currentDialog = Dialog.of(super.screen, stage, "Gierka się nie klei? Nie martw się. Po uaktywnieniu przycisku \"Hint\" będziesz zawsze wiedział co wybrać! Uaktywnić?", Dialog.YES_NO);
                break;
            case 1:
                int dialogWidth = Dialog.widthFor(super.screen);
                TextBlock levelLabel = new TextBlock(super.screen, dialogWidth / 2, 0, dialogWidth, Progress.levelTitle(), super.font);
                levelLabel.align = 2;
                // The rating comes from Progress.rating(). Overall stage 89 swaps the
                // congratulation text for the end-of-game replay prompt.
                currentDialog = Dialog.withWidgets(super.screen, stage, -1, -1, new Widget[]{levelLabel, new RatingWidget(super.screen, dialogWidth, Progress.rating()), new TextBlock(super.screen, 0, 0, dialogWidth,
                        Progress.overallStage() == 89 ? "Gratulacje! To koniec gry! Chcesz zagrać ponownie? Tym razem nie będzie już tak łatwo, obiecujemy! :)"
                                : "Gratuluje! Udało Ci się przejść do kolejnej planszy.", titleFont)}, Dialog.OK_BUTTON, 0);
                break;
            case 2:
                currentDialog = Dialog.of(super.screen, stage, "No i super! Od teraz możesz korzystać z przycisku \"Hint\" ile wlezie ;)", Dialog.OK_BUTTON);
                break;
            case 3:
                currentDialog = Dialog.of(super.screen, stage, "Więcej dopalaczy = więcej zabawy. Dodać dodatkowe miejsce na dopalacz?", Dialog.YES_NO);
                break;
            case 4:
                currentDialog = Dialog.of(super.screen, stage, "Teraz dopiero się zabawimy. Dodatkowe miejsce na dopalacz gotowe!", Dialog.OK_BUTTON);
                break;
            case 5:
                // args[0] must be an Integer booster index. It is cached for the later server
                // action and unlock.
                boosterIndex = (Integer) args[0];
                currentDialog = Dialog.of(super.screen, stage, "Dopalacz \"" + GameStrings.bonusNames[boosterIndex] + "\" jest na razie niedostępny. Chcesz go?", Dialog.YES_NO);
                break;
            case 6:
                currentDialog = Dialog.of(super.screen, stage, "Gotowe. Możesz już korzystać z dopalacza ", Dialog.OK_BUTTON);
                break;
            case 7:
                // args[0] is the level time limit in milliseconds and half of it is offered. For
                // example, 120000 becomes 60000, which formatTime shows as "1 min. ". paid case 3
                // adds the same half.
                currentDialog = Dialog.of(super.screen, stage, "Kurcze! Czas się skończył, a mało brakowało. Może dodamy dodatkowe " + formatTime(((Integer) args[0]).intValue() * 50 / 100), Dialog.YES_NO);
                break;
            case 8:
                currentDialog = Dialog.of(super.screen, stage, "Bajka! Dodatkowe " + formatTime(((Integer) args[0]).intValue() * 50 / 100) + " uratuje mi tyłek ;)", Dialog.OK_BUTTON);
                break;
            case 9:
                currentDialog = Dialog.of(super.screen, stage, "Biedne diamenty. Wszystkie zachorowały. I co teraz? Może podamy antidotum?", Dialog.YES_NO);
                break;
            case 10:
                currentDialog = Dialog.of(super.screen, stage, "Udało się! Wszystkie diamenty są znowu zdrowe!", Dialog.OK_BUTTON);
                break;
            case 11:
                // An argument of 1 appends the antidote clause to the shuffle offer. Any other
                // value leaves it out.
                currentDialog = Dialog.of(super.screen, stage, "Cholercia! Nie mam gdzie się ruszyć. Może przetasujemy całą planszę " + (((Integer) args[0]).intValue() == 1 ? "oraz zapodamy antidotum chorym diamentom" : "") + "?", Dialog.YES_NO);
                break;
            case 12:
                currentDialog = Dialog.of(super.screen, stage, "Jupi! Tablica zostanie przetasowana!", Dialog.OK_BUTTON);
                break;
            case 13:
                currentDialog = Dialog.of(super.screen, stage, "Uwaga! Uszkodzona diabelska czaszka może nas za chwilę zniszczyć! Wezwać patologa?", Dialog.YES_NO);
                break;
            case 14:
                currentDialog = Dialog.of(super.screen, stage, "Patolog nas uratował! Na tej planszy nie spotkamy już czaszki.", Dialog.OK_BUTTON);
                break;
            case 15:
            case 18:
                // Stages 15 and 18 share one builder. Only stage 18 sets isAlmostDone.
                currentDialog = buildSavePopup(false, stage == 18, stage);
                break;
            case 16:
                currentDialog = Dialog.of(super.screen, stage, "Wszystkie zadania zaliczone. Można udać się do kolejnej planszy.", Dialog.OK_BUTTON);
                break;
            case 17:
                currentDialog = buildSavePopup(true, false, stage);
                break;
            case 19:
                currentDialog = Dialog.of(super.screen, stage, "Ten dopalacz nie jest gotowy? Chcesz go użyć teraz?", Dialog.YES_NO);
                break;
            case 20:
                currentDialog = Dialog.of(super.screen, stage, "Dopalacz gotowy do użycia. Spróbuj teraz!", Dialog.OK_BUTTON);
                break;
            case 21:
                int remaining = Progress.stagesUntilBonus();
                // remaining 1 reads "on the next board", and any other count reads "in N boards".
                // previousBonusStage is shown 1-based.
                String warning = "Gra zostanie zapisana dopiero " + (remaining == 1 ? "na następnej planszy" : "za " + remaining + " plansze") + ". W razie przegranej cofniesz się do " + (Progress.previousBonusStage() + 1) + " planszy. Włączyć zapisywanie gry na każdej planszy?";
                currentDialog = Dialog.of(super.screen, stage, warning, Dialog.YES_NO);
                break;
            case 22:
                currentDialog = Dialog.of(super.screen, stage, "Gotowe. Od tej pory stan gry będzie zapisywany po każdej planszy.", Dialog.OK_BUTTON);
                break;
            case 23:
                currentDialog = Dialog.of(super.screen, stage, "Gra nie została zapisana. Cofniesz się do " + (Progress.previousBonusStage() + 1) + " planszy. Zapisać teraz?", Dialog.YES_NO);
                break;
            case 24:
                currentDialog = Dialog.of(super.screen, stage, "Strasznie wolno idzie Ci zsuwanie kamienia na sam dół! Może pomogę i usunę wszystko pod nim?", Dialog.YES_NO);
                break;
            case 25:
                currentDialog = Dialog.of(super.screen, stage, "Coś słabo Ci idzie :( Może zaliczymy zadania i spróbujemy powalczyć na kolejnej planszy?", Dialog.YES_NO);
                break;
            case 26:
                // This dialog has custom buttons. Index 0 ("Przetasuj") maps through OFFERS to
                // purchase 5, the shuffle. The other button makes answer() resume play.
                currentDialog = Dialog.of(super.screen, stage, "Cholercia! Nie mam gdzie się ruszyć. Może przetasujemy całą planszę " + (((Integer) args[0]).intValue() == 1 ? "oraz zapodamy antidotum chorym diamentom" : "") + "? Możesz także użyć dostępnych dopalaczy. Co wybierasz?",
                        new String[]{"Przetasuj", "Dopalacze"});
        }
        return currentDialog;
    }

	@Override
	protected final int adjustTransition(int transition) {
		// States 3, 101, 102 and 103 are this class's own screens and keep the transition
		// unchanged. Every other state is passed to the superclass.
		switch (state) {
		case 3:
		case 102:
		case 103:
			return transition;
		case 101:
			// gameBoard is reassigned only when createScreen builds screen 101 again.
			gameBoard = null;
			return transition;
		default:
			return super.adjustTransition(transition);
		}

	}

	/**
	 * The steps run in order: read the record, load the splash, seed Progress, build the easing
	 * tables, arm the splash, then block until loading is signalled.
	 */
	@Override
	protected final void loadResources() {
		if (persistent) {
			try {
				// A failed read deletes the stored record. A failure of that delete is ignored.
				readRecord("DIA2MYD");
			} catch (PersistenceException e) {
				try {
					RecordStore.delete("DIA2MYD");
				} catch (PersistenceException e1) {}
			}
		}
		loadLock = loadSplash("splash");
		// This must follow readRecord so the saved values, not the defaults 0, reach Progress.
		Progress.world = savedBoard;
		Progress.stage = savedLevel;
		
		// i / 255 maps each index to 0..1, scaled to 0..1024. i = 255 gives 1024 in all three
		// tables. i = 128 gives quartic 65, linear 514 and cubic 129.
		for (int i = 0; i < 256; i++) {
			quarticTable[i] = (int) ((i / 255.0f)
					* ((i / 255.0f) * (i / 255.0f) * (i / 255.0f)) * 1024
					);
			linearTable[i] = (int) ((i / 255.0f) * 1024);
			cubicTable[i] = (int) ((i / 255.0f)
					* ((i / 255.0f) * (i / 255.0f)) * 1024);
		}
		frameCount++;

		// The splash deadline is two seconds after now, and state 2 is entered.
		splashDeadline = now() + 2000L;
		state = 2;

		// Blocks until some other code notifies loadLock. An interrupt is swallowed and also lets
		// loading continue to screen 3.
		synchronized (loadLock) {
			try {
				loadLock.wait();
			} catch (InterruptedException e) {}
		}
		
		showScreen(3);
	}

	/**
	 * bounds is {left, top, right, bottom}, inclusive on every edge, so {0,0,10,10} contains
	 * (10,10).
	 */
	public static boolean inRect(int[] bounds, int x, int y) {
		return x >= bounds[0] && x <= bounds[2] && y >= bounds[1]
				&& y <= bounds[3];
	}

	/**
	 * Multiplies before dividing to keep precision, so percentOf(320, 25) is 8000 / 100 = 80.
	 */
	public static final int percentOf(int scale, int percent) {
		return percent * scale / 100;
	}

	/**
	 * Nearest-neighbour resample of a row-major pixel array, done only when pct is below 100.
	 * Otherwise the same array is returned. pct only selects the branch; destWidth and destHeight
	 * set the size.
	 */
	public static final int[] scaleImage(int[] pixels, int srcWidth, int srcHeight,
			int pct, int destWidth, int destHeight) {
		if (pct < 100) {

			
			int[] result = new int[destWidth * destHeight]; 
			
			for(int y = 0; y < destHeight; ++y) {
	            final int srcY = y * srcHeight / destHeight; 
	            
	            for(int x = 0; x < destWidth; ++x) {      
	                // The source column is x * srcWidth / destWidth plus the row offset srcY *
	                // srcWidth. Going from 100x100 to 50x50, destination (x, y) reads source (2x,
	                // 2y).
	                result[(y * destWidth) + x] = pixels[(x * srcWidth / destWidth) + (srcY * srcWidth)];
	            }
	        }
			
			return result;
		}

		return pixels;
	}

	/**
	 * Shows the new dialog only when none is current.
	 */
	public final void showDialog(int id, Object[] args) {
		if (currentDialog == null)
			super.screen.show(createDialog(id, args));
	}

	/**
	 * Switches the screen away only if the dialog is still visible. Clearing currentDialog is what
	 * lets the next showDialog succeed.
	 */
	public final void hideDialog() {
		if (currentDialog != null) {
			if (super.screen.isDialogVisible()) {
				super.screen.show(GameScreen.NONE);
			}
			currentDialog = null;
		}
	}

	/**
	 * Builds the dialog into screen.pendingDialog instead of showing it. currentDialog is still
	 * set, so further dialogs wait for hideDialog.
	 */
	public final void setPendingDialog(int id, Object[] args) {
		if (currentDialog == null) {
			super.screen.pendingDialog = createDialog(id, args);
		}
	}

	/**
	 * The superclass reads first. This class then reads its fields only for record "DIA2MYD"
	 * version 1; other versions leave them at their current values.
	 */
	@Override
	protected final void readState(String id, int version, ByteArrayInputStream in) throws PersistenceException {
        super.readState(id, version, in);
        
        if (id.equals("DIA2MYD")) {
            switch (version) {
                case 1:
                    // Each flag is true only for a byte of 1, so a byte missing at end of stream
                    // (-1) reads as false.
                    hintEnabled = in.read() == 1;
                    extraTimeUsed = in.read() == 1;

                    savingEnabled = in.read() == 1;
                    timeLimit = (int) readValue(in, 4);
                    savedBoard = (int) readValue(in, 4);
                    savedLevel = (int) readValue(in, 4);

                    score = (int) readValue(in, 4);
                    
                    for (int i = 0; i < unlockedBoosters.length; i++) {
                        unlockedBoosters[i] = in.read() == 1;
                    }
                    
                    for (int i = 0; i < mascotShown.length; i++) {
                        mascotShown[i] = in.read() == 1;
                    }

                    // Trailer: the first byte is read and discarded. Only if it exists and more
                    // bytes remain are the 4-byte value and three bytes skipped, so a record
                    // ending after the mascot bytes still loads.
                    int oldFlag = in.read();
                    if (oldFlag != -1 && in.available() > 0) {
                        readValue(in, 4);
                        in.read();
                        in.read();
                        in.read();
                    }
            }

        }

    }

	/**
	 * The superclass writes first, in the same order readState reads.
	 */
	@Override
	protected final void writeState(String id, int version,
	ByteArrayOutputStream out) {
        super.writeState(id, version, out);
        
        if (id.equals("DIA2MYD")) {
            switch (version) {
                case 1:
                    
                    // Field order must match readState exactly: three flag bytes, four 4-byte
                    // values, 7 booster bytes, 33 mascot bytes, then the 8-byte trailer.
                    out.write(hintEnabled ? 1 : 0);
                    out.write(extraTimeUsed ? 1 : 0);

                    out.write(savingEnabled ? 1 : 0);
                    writeValue(out, timeLimit, 4);
                    writeValue(out, savedBoard, 4);
                    writeValue(out, savedLevel, 4);

                    writeValue(out, score, 4);

                    for (int i = 0; i < unlockedBoosters.length; i++) {
                        out.write(unlockedBoosters[i] ? 1 : 0);
                    }
                    
                    for (int i = 0; i < mascotShown.length; i++) {
                        out.write(mascotShown[i] ? 1 : 0);
                    }

                    // Constant trailer written after the mascot bytes: byte 4, the 4-byte bits of
                    // 0.0f, and three zero bytes. readState discards all of it.
                    out.write(4);
                    writeValue(out, Float.floatToIntBits(0.0F), 4);
                    out.write(0);
                    out.write(0);
                    out.write(0);

            }
        }

    }

	/**
	 * After the superclass load, "DIA2MYD" is read through readChunks into a one-slot array.
	 */
	@Override
	public final void loadRecord(String id) throws PersistenceException {
        super.loadRecord(id);
        byte[][] parts;
        if (id.equals("DIA2MYD")) {
            parts = new byte[1][];
            readChunks(id, parts);
        }
    }

	/**
	 * Saves the record only when the superclass reports the thread finished. Write failures are
	 * ignored and the superclass result is returned.
	 */
	@Override
	protected final boolean finishThread(Thread thread) {
		if (super.finishThread(thread)) {
			try {
				writeRecord("DIA2MYD");
			} catch (PersistenceException e) {}
			return true;
		}
		return false;
	}

    /**
     * After the superclass accepts, the record is loaded and then written. A failure goes to
     * handleError and the method returns false.
     */
    @Override
    public final boolean trySave() {
        if (super.trySave()) {
            try {
                loadRecord("DIA2MYD");
                writeRecord("DIA2MYD");
                return true;
            } catch (PersistenceException e) {
                handleError(e);
            }
        }
        return false;
    }

    /**
     * Stores actionId in currentLevel before sending, so an error dialog can retry it and PAID can
     * apply it. Ids without a case send nothing but still replace currentLevel.
     */
    @Override
    public final void runServerAction(int actionId) {
        currentLevel = actionId;
        String error = getErrorMessage(actionId);

        switch (currentLevel) {
            case 0:
                // Every case sends a wait message, a number computed from a per-case constant with
                // serverTime and serverTimeScale, and an action string ending in userId. Case 2
                // also embeds boosterIndex.
                sendAction("Uaktywniam przycisk\"Hint\". Czekaj...", Integer.toString((730566777 - serverTime) / serverTimeScale), "ANDR#WYSPA#HINT" + (userId), error);
                break;
            case 1:
                sendAction("Ustawiam dodatkowe miejsce na dopalacz. Czekaj...", Integer.toString((729568277 - serverTime) / serverTimeScale), "ANDR#WYSPA#POCKET" + (userId), error);
                break;
            case 2:
                sendAction("Za chwilkę dopalacz będzie odblokowany. Czekaj...", Integer.toString((729568277 - serverTime) / serverTimeScale), "ANDR#WYSPA#BUSTER" + boosterIndex + (userId), error);
                break;
            case 3:
                sendAction("Dodaje dodatkowy czas. Czekaj...", Integer.toString((729568277 - serverTime) / serverTimeScale), "ANDR#WYSPA#TIME" + (userId), error);
                break;
            case 4:
                sendAction("Zapodaję antidotum. Czekaj...", Integer.toString((729568277 - serverTime) / serverTimeScale), "ANDR#WYSPA#SICK" + (userId), error);
                break;
            case 5:
                sendAction("Włączam tasowanie. Czekaj...", Integer.toString((730566777 - serverTime) / serverTimeScale), "ANDR#WYSPA#NOMOVE" + (userId), error);
                break;
            case 6:
                sendAction("Wzywam patologa. Czekaj...", Integer.toString((730566777 - serverTime) / serverTimeScale), "ANDR#WYSPA#SKULL" + (userId), error);
                break;
            case 7:
            case 8:
                sendAction("Zaliczam zadania. Czekaj...", Integer.toString((730566777 - serverTime) / serverTimeScale), "ANDR#WYSPA#TASKS" + (userId), error);
                break;
            case 9:
                sendAction("Uruchamiam dopalacz. Czekaj...", Integer.toString((729168877 - serverTime) / serverTimeScale), "ANDR#WYSPA#REGBUSTER" + (userId), error);
                break;
            case 10:
                sendAction("Zapisuję stan gry. Czekaj...", Integer.toString((730566777 - serverTime) / serverTimeScale), "ANDR#WYSPA#SAVEGAME" + (userId), error);
                break;
            case 11:
                sendAction("Usuwam kamienie. Czekaj...", Integer.toString((730566777 - serverTime) / serverTimeScale), "ANDR#WYSPA#REMUNDERSPEC" + (userId), error);
                break;
        }
    }

    /**
     * Retry prompts keyed by the same action ids as runServerAction. Any other id falls back to
     * the superclass.
     */
    @Override
    protected final String getErrorMessage(int actionType) {
        String errorMsg;
        switch (actionType) {
            case 0:
                errorMsg = "Nie udało się uaktywnić przycisku \"Hint\". Spróbować jeszcze raz?";
                break;
            case 1:
                errorMsg = "Nie udało się ustawić miejsca na dopalacz. Spróbować jeszcze raz?";
                break;
            case 2:
                errorMsg = "Nie udało się odblokować dopalacza. Spróbować jeszcze raz?";
                break;
            case 3:
                errorMsg = "Nie udało się dodać dodatkowego czasu. Spróbować ponownie?";
                break;
            case 4:
                errorMsg = "Nie udało się podać antidotum. Spróbować ponownie?";
                break;
            case 5:
                errorMsg = "Nie udało się przetasować planszy. Spróbować ponownie?";
                break;
            case 6:
                errorMsg = "Nie udało się wezwać patologa. Spróbować ponownie?";
                break;
            case 7:
            case 8:
                errorMsg = "Nie udało się zaliczyć zadań. Spróbować ponownie?";
                break;
            case 9:
                errorMsg = "Nie udało się uruchomić dopalacza. Spróbować ponownie?";
                break;
            case 10:
                errorMsg = "Nie udało się zapisać stanu gry. Spróbować ponownie?";
                break;
            case 11:
                errorMsg = "Nie udało się usunąć kamieni. Spróbować ponownie?";
                break;
            default:
                errorMsg = super.getErrorMessage(actionType);
                break;
        }
        return errorMsg;
    }

	/**
	 * Returns extraTimeUsed, the flag that toggleSaving flips and purchase 10 sets.
	 */
	public static boolean isSavingEnabled() {
		return extraTimeUsed;
	}

	/**
	 * The flipped flag is written at once. A failed write is ignored, leaving memory and storage
	 * out of step until the next successful write.
	 */
	public final void toggleSaving() {
		extraTimeUsed = !extraTimeUsed;
        try {
            writeRecord("DIA2MYD");
        } catch (PersistenceException e) {}
	}

	public final void writeRecordQuietly(String id) {
		try {
			writeRecord(id);
		} catch (PersistenceException e) {}
	}

	/**
	 * Also updates currentLevel, so a later PAID applies this id.
	 */
	@Override
	public final void setCurrentLevel(int level) {
		currentLevel = level;
		super.setCurrentLevel(level);
	}

	/**
	 * Integer seconds are split into minutes and seconds, dropping any zero part. 75000 gives "1
	 * min. 15 sec.", 60000 gives "1 min. ", and anything under 1000 gives "".
	 */
	public static final String formatTime(int ms) {
	    int total = ms / 1000;
	    int mins = total / 60;
	    int secs = total % 60;
	    return (mins > 0 ? mins + " min. " : "") + (secs > 0 ? secs + " sec." : "");
	  }

	/** The purchase that Tak, "Zalicz" or "Przetasuj" buys in each dialog, -1 where none. */
	private static final int[] OFFERS = { 0, -1, -1, 1, -1, 2, -1, 3, -1, 4, -1, 5, -1, 6, -1, 8, -1, 8, 8, 9, -1, 10, -1, 10, 11, 7, 5 };

	/**
	 * Answers every dialog as it is picked, and PAID when the purchase in currentLevel went
	 * through: it does what it sold and shows its "done" dialog.
	 */
	@Override
	protected final void answer(Object answer) {
		// A completed payment closes the screen and applies the purchase stored in currentLevel.
		if (answer == PAID) {
			super.screen.show(GameScreen.NONE);
			paid(currentLevel);
			return;
		}
		Dialog dialog = (Dialog) answer;
		int stage = dialog.stage;
		// Button index 0 is the accepting choice ("Tak", "Zalicz" or "Przetasuj") and, on an error
		// dialog, the retry.
		boolean first = dialog.selected == 0;
		// Cleared before routing so the follow-up showDialog calls below are not blocked.
		hideDialog();
		if (super.screen.dialog == dialog) super.screen.show(GameScreen.NONE);
		if (stage == Dialog.ERROR) {
			if (first) runServerAction(currentLevel);
		} else if (stage >= 0 && first && OFFERS[stage] >= 0) {
			runServerAction(OFFERS[stage]);
		} else if (stage == 1) {
			Progress.advance(this);
			showScreen(102);
		} else if (stage == 7) {
			// On declined extra time, the popup depends on score against target. With a target of
			// 1000, score 801 gives 80100 > 80000 and opens stage 18; score 800 opens stage 25.
			showDialog(gameBoard.score * 100 > Board.levels[Progress.world][Progress.stage].targetScore * 80 ? 18 : 25, null);
		} else if (stage == 11 || stage == 18 || stage == 25) {
			gameBoard.lose();
		} else if (stage == 16) {
			gameBoard.win();
		} else if (stage == 26) {
			gameBoard.play();
		}
	}

	/**
	 * Applies a completed purchase and shows its confirmation dialog. Purchases 4, 6, 7, 8 and 9
	 * only show a dialog here, and unknown ids do nothing.
	 */
	private void paid(int purchase) {
		switch (purchase) {
		case 0:
			hintEnabled = true;
			// hintEnabled is not written here. It reaches storage with the next writeRecord.
			showDialog(2, null);
			break;
		case 1:
			score++;
			writeRecordQuietly("DIA2MYD");
			showDialog(4, null);
			break;
		case 2:
			unlockedBoosters[boosterIndex] = true;
			showDialog(6, null);
			break;
		case 3:
			// The full time limit goes to dialog 8, which halves it for display, matching the half
			// added to the board.
			int time = Board.levels[Progress.world][Progress.stage].timeLimit;
			gameBoard.addTime(time / 2);
			showDialog(8, new Object[] { Integer.valueOf(time) });
			break;
		case 4:
			showDialog(10, null);
			break;
		case 5:
			gameBoard.shuffle();
			showDialog(12, null);
			break;
		case 6:
			showDialog(14, null);
			break;
		case 7:
		case 8:
			showDialog(16, null);
			break;
		case 9:
			showDialog(20, null);
			break;
		case 10:
			// Sets the flag, saves progress and the record, then confirms with dialog 22.
			extraTimeUsed = true;
			Progress.save(null);
			writeRecordQuietly("DIA2MYD");
			showDialog(22, null);
			break;
		}
	}

	/**
	 * Each handled id returns {widget, boxed screenId}. All other ids go to the superclass.
	 */
	@Override
	protected final Object[] createScreen(int screenId) {
		Widget widget;
		switch (screenId) {
		case 102:
			widget = new LevelSelectScreen(super.screen, this);
			break;
		case 101:
			// Keeps a reference to the board for the dialog and purchase handlers.
			widget = (gameBoard = new GameBoardScreen(super.screen, this));
			break;
		case 103:
			// levelPoint must be set before screen 103 is created.
			widget = new LevelIntroScreen(super.screen, this, levelPoint[0], levelPoint[1]);
			break;
		case 3:
			widget = new MainMenuScreen(this);
			break;
		default:
			return super.createScreen(screenId);
		}
		return new Object[] { widget, Integer.valueOf(screenId) };
	}
}
