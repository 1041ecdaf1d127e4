package pl.calmetix.diament2;

/**
 * Level progress state — world, current level, score, etc.
 */
public final class Progress {

    /** Current board/world index (0-5). */
    public static int world;
    /** Current stage within the world (0-14). */
    public static int stage;
    /** Score used for the rating. */
    public static int score;
    /** Time used on current level. */
    public static long timeUsed;
    /**
     * Stage indices (0-based) of the bonus stages within every world. Lookups below assume this
     * array is ascending and starts at 0.
     */
    private static int[] bonusStages = new int[] {0, 3, 7, 11};

    /**
     * Advances to the next stage (wraps from 14 to 0, switches world at 15 stages).
     */
    public static void advance(GameContext context) {
        // Going past stage 14 moves to the next world. Going past world 5 wraps to world 0, stage
        // 0.
        if (++stage > 14) {
            stage = 0;
            world++;
            if (world > 5) {
                stage = 0;
                world = 0;
            }
        }
        // Every advance tries a save, but save() writes only under its own conditions.
        save(context);
    }

    public static boolean isBonusStage() {
        boolean result = false;
        for (int i = 0; i < 4; i++) {
            if (bonusStages[i] == stage) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Checks if a booster type is unlocked based on current progress
     * or on the unlock flags kept in GameContext.
     */
    public static boolean isUnlocked(int boosterType) {
        boolean result = false;
        switch (boosterType) {
            case 0:
                // Locked through world 1, stage index 4. It opens at world 1, stage index 5, or in
                // any later world.
                if (world <= 1 && (world != 1 || stage <= 4)) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            case 1:
                if (world > 0) result = true;
                break;
            case 2:
                if (overallStage() >= 8) result = true;
                break;
            case 3:
                if (overallStage() >= 6) result = true;
                break;
            case 4:
                if (world > 2) result = true;
                break;
            case 5:
                if (world > 1) result = true;
                break;
            case 6:
                // Opens from world 4, stage index 1, onward.
                if (world > 3 && (world != 4 || stage != 0)) result = true;
                break;
        }
        // An unlock flag in GameContext overrides the progress rules.
        return result || GameContext.unlockedBoosters[boosterType];
    }

    /** Returns how many stages remain until the next bonus level. */
    public static int stagesUntilBonus() {
        int remaining;
        for (int i = 0; i < 4; i++) {
            if (bonusStages[i] - stage > 0) {
                remaining = bonusStages[i] - stage;
                return remaining;
            }
        }
        // Past the last bonus stage, the count runs to stage 0 of the next world. For example,
        // stage 12 gives 3 and stage 5 gives 2.
        remaining = 15 - stage;
        return remaining;
    }

    /**
     * Saves the current board/level snapshot to persistent storage.
     * Only performs the save when saving after every level is on (extraTimeUsed) or it's a bonus stage on a new world/stage.
     *
     * @param context the GameContext, or null to skip the actual write (but still update globals)
     */
    public static void save(GameContext context) {
        // Writes only when the position differs from the saved one. The globals are updated before
        // the write, so a failed write is not retried for the same position.
        if ((GameContext.extraTimeUsed || isBonusStage())
                && (GameContext.savedBoard != world || GameContext.savedLevel != stage)) {
            GameContext.savedBoard = world;
            GameContext.savedLevel = stage;
            // With a null context, only the globals change.
            if (context != null) {
                try {
                    context.writeRecord("DIA2MYD");
                } catch (PersistenceException ignored) {
                }
            }
        }
    }

    /** Returns the stage number of the next bonus level (or the current stage while saving after every level is on). */
    public static int nextBonusStage() {
        if (!GameContext.extraTimeUsed) {
            for (int i = 0; i < 4; i++) {
                if (bonusStages[i] - stage > 0) return bonusStages[i];
            }
            // After stage 11, the next bonus is stage 0 of the following world.
            return bonusStages[0];
        }
        return stage;
    }

    /** Returns the stage number of the previous bonus level (or the current stage while saving after every level is on). */
    public static int previousBonusStage() {
        if (!GameContext.extraTimeUsed) {
            for (int i = 0; i < 4; i++) {
                // Since bonusStages[0] is 0, this cannot match at i = 0 for a non-negative stage,
                // so i - 1 stays in range.
                if (bonusStages[i] - stage > 0) return bonusStages[i - 1];
            }
            return bonusStages[3];
        }
        return stage;
    }

    /** Moves current stage back to the previous bonus level. */
    public static void moveToPreviousBonus() {
        for (int i = 0; i < 4; i++) {
            if (bonusStages[i] - stage > 0) {
                // For example, stage 5 goes to 3, stage 12 goes to 11, and stage 0 stays 0.
                stage = bonusStages[i - 1];
                return;
            }
        }
        stage = bonusStages[3];
    }

    /**
     * Computes star rating for the just-completed level.
     * 0-3 from the time ratio, +2 if score ratio > 80%, +1 if score ratio > 60%;
     * the first three stages of the first world always give 5.
     */
    public static int rating() {
        int rating = 3;
        if (world == 0 && stage < 3) {
            rating = 5;
        } else {
            float timeRatio = (float) timeUsed / Board.levels[world][stage].timeLimit;
            // A time ratio below 0.5 keeps 3. For example, a time ratio of 0.6 gives 2, and a
            // score ratio of 0.7 adds 1 for a total of 3.
            if (!(timeRatio < 0.5)) {
                if (timeRatio < 0.7) {
                    rating = 2;
                } else if (timeRatio < 0.9) {
                    rating = 1;
                } else {
                    rating = 0;
                }
            }
            float scoreRatio = (float) Math.abs(score) / Board.levels[world][stage].targetScore;
            if (scoreRatio > 0.8) {
                rating += 2;
            } else if (scoreRatio > 0.6) {
                rating += 1;
            }
        }
        return rating;
    }

    /** Returns the absolute stage number: world * 15 + stage. */
    public static int overallStage() {
        // For example, world 2, stage 3 gives 33.
        return world * 15 + stage;
    }

    /** Returns the formatted title for the current level, e.g. "Europa 1 - Islandia". */
    public static String levelTitle() {
        // Stage is shown 1-based.
        return GameStrings.continents[world] + " " + (stage + 1) + " - " + GameStrings.countries[world][stage];
    }

    /** Returns true if the current stage is at or beyond Europe level 9. */
    public static boolean isLateStage() {
        return world != 0 || stage >= 8;
    }

    /** Returns a difficulty tier 1-4 based on overall stage progress, then adds GameContext.score. */
    public static int difficulty() {
        int rating = 1;
        int overall = overallStage();
        // The thresholds fall at world 0 stage 14, world 2 stage 1 and world 3 stage 2.
        if (overall >= 14) rating = 2;
        if (overall >= 31) rating++;
        if (overall >= 47) rating++;
        return rating + GameContext.score;
    }

    /** Returns true outside the first world, or from stage 5 on, or on stage 2 of the first world. */
    public static boolean isExtended() {
        // In world 0, this is true for stage index 1 and for index 4 onward.
        return world != 0 || stage >= 4 || stage == 1;
    }

    /** Returns true if the difficulty is below 4 and below the number of unlocked boosters. */
    public static boolean isEasyEnough() {
        int level = difficulty();
        return level < 4 && level < countUnlocked();
    }

    /** Returns the number of booster types that are currently unlocked. */
    public static int countUnlocked() {
        int count = 0;
        // Seven booster types, indices 0-6, matching the cases in isUnlocked.
        for (int i = 0; i < 7; i++) {
            if (isUnlocked(i)) count++;
        }
        return count;
    }
}
