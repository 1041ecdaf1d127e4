package pl.calmetix.diament2;

/**
 * Screen 102: the world map.
 */
public final class LevelSelectScreen extends Widget {
	private final GameContext game;

	public LevelSelectScreen(GameScreen screen, GameContext game) {
		super(screen, screen.screenWidth, screen.screenHeight);
		this.game = game;
	}

	public boolean update() {
		animate();
		graphics.setColor(0x20404A);
		graphics.fillRect(0, 0, width, height);
		game.font.drawString(graphics, Progress.levelTitle(), width / 2, 20, 2);
		return stepAnimation();
	}
}
