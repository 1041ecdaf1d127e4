package pl.calmetix.diament2;

/**
 * Screen 103: the level's intro.
 */
public final class LevelIntroScreen extends Widget {
	/** The backpack: boosters taken into the next level, and how many fit. */
	public static final boolean[] packed = new boolean[7];
	public static int slots = 1;
	private final GameContext game;

	public LevelIntroScreen(GameScreen screen, GameContext game, int x, int y) {
		super(screen, screen.screenWidth, screen.screenHeight);
		this.game = game;
	}

	public boolean update() {
		animate();
		game.font.drawString(graphics, Progress.levelTitle(), width / 2, 20, 2);
		return stepAnimation();
	}
}
