package pl.calmetix.diament2;

/**
 * One level's target score and time limit (ms); levels[world][stage] for 6 x 15 levels.
 */
public final class Board {
	public static final Board[][] levels = new Board[6][15];
	public final int targetScore;
	public final int timeLimit;

	static {
		// The target grows with the overall stage, the time a second every level.
		for (int world = 0; world < 6; world++) {
			for (int stage = 0; stage < 15; stage++) {
				int overall = world * 15 + stage;
				levels[world][stage] = new Board(200 + 20 * overall, 90000 + 1000 * overall);
			}
		}
	}

	public Board(int targetScore, int timeLimit) {
		this.targetScore = targetScore;
		this.timeLimit = timeLimit;
	}
}
