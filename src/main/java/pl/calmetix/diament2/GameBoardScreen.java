package pl.calmetix.diament2;

/**
 * Screen 101: one level of match-three.
 */
public final class GameBoardScreen extends Widget {
	public final GameContext game;
	public final int cornerSize = 10;

	public GameBoardScreen(GameScreen screen, GameContext game) {
		super(screen, screen.screenWidth, screen.screenHeight);
		this.game = game;
	}

	public void beginDraw() {
		saveTransform();
	}

	public void endDraw() {
		restoreTransform();
	}

	public void drawPanel(Canvas g, int width, int height) {
		g.setColor(0x2B2F2D);
		g.fillRect(0, 0, width, height);
	}

	public boolean update() {
		animate();
		return stepAnimation();
	}
}
