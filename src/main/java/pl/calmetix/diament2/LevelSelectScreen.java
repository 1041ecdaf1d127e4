package pl.calmetix.diament2;

import java.awt.event.KeyEvent;

/**
 * Screen 102: the world map. The 90 level points of BoardLayout.diamondPositions are scaled to
 * the window; done, current and locked levels are told apart. Fire or a tap on the current level
 * opens its intro (103). On a new game the story mascot slides in first, once.
 */
public final class LevelSelectScreen extends Widget {
	private static final int TOP = 100, MARGIN = 30, RADIUS = 8;
	private final GameContext game;
	final int[][] points = new int[BoardLayout.diamondPositions.length][];
	private Mascot mascot;

	public LevelSelectScreen(GameScreen screen, GameContext game) {
		super(screen, screen.screenWidth, screen.screenHeight);
		this.game = game;
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = 0, maxY = 0;
		for (int[] p : BoardLayout.diamondPositions) {
			minX = Math.min(minX, p[0]);
			maxX = Math.max(maxX, p[0]);
			minY = Math.min(minY, p[1]);
			maxY = Math.max(maxY, p[1]);
		}
		// Each axis is stretched on its own to fill the window below the title.
		for (int i = 0; i < points.length; i++) {
			int[] p = BoardLayout.diamondPositions[i];
			points[i] = new int[] { MARGIN + (p[0] - minX) * (width - 2 * MARGIN) / (maxX - minX), TOP + (p[1] - minY) * (height - TOP - 2 * MARGIN) / (maxY - minY) };
		}
		if (!GameContext.mascotShown[0]) {
			int w = width - 100, h = 300;
			mascot = new Mascot(screen, width - w, height - h - 20, w, h, Integer.valueOf(0), game.titleFont);
		}
	}

	public boolean update() {
		animate();
		graphics.setColor(0x20404A);
		graphics.fillRect(0, 0, width, height);
		game.font.drawString(graphics, Progress.levelTitle(), width / 2, 30, 2);
		int current = Progress.overallStage();
		for (int i = 0; i < points.length; i++) {
			int r = i == current ? RADIUS + 3 + (int) (localTime / 150 % 4) : RADIUS;
			graphics.setColor(i < current ? 0x40C040 : i == current ? 0xE0B040 : 0x707070);
			graphics.fillRect(points[i][0] - r, points[i][1] - r, 2 * r, 2 * r);
		}
		if (mascot != null) {
			mascot.needsRepaint = true;
			mascot.update((Painter) graphics, localTime);
			if (mascot.finish()) {
				GameContext.mascotShown[mascot.stage] = true;
				game.writeRecordQuietly("DIA2MYD");
				mascot = null;
			}
		}
		return stepAnimation();
	}

	public void onAction(Object id) {
		if (id == PagedDialog.CLOSE_EVENT && mascot != null) mascot.applyState();
	}

	private void open() {
		int[] p = points[Progress.overallStage()];
		game.levelPoint[0] = p[0];
		game.levelPoint[1] = p[1];
		game.showScreen(103);
	}

	public boolean onKey(int type, int key) {
		if (mascot != null) return mascot.onKey(type, key);
		if (type != 0) return true;
		if (key == -5) open();
		else if (key == KeyEvent.VK_ESCAPE) game.showScreen(3);
		else return true;
		return false;
	}

	public boolean onPointer(int type, int x, int y) {
		if (mascot != null) return mascot.onPointer(type, x - mascot.offsetX, y - mascot.offsetY);
		int[] p = points[Progress.overallStage()];
		if (type != 2 || Math.abs(x - p[0]) > 2 * RADIUS || Math.abs(y - p[1]) > 2 * RADIUS) return true;
		open();
		return false;
	}
}
