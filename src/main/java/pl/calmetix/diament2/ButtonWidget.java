package pl.calmetix.diament2;

/**
 * In the save popup: whether the game is saved on every level. A tap while active turns it on
 * through the offer of dialog 21, or off.
 */
public final class ButtonWidget extends Widget {
	private final GameContext game;

	public ButtonWidget(GameScreen screen, GameContext game, boolean active) {
		super(screen, Dialog.widthFor(screen), screen.engine.font.height * 2);
		this.game = game;
		this.active = active;
	}

	public boolean update() {
		Dialog.drawButton(graphics, host.engine.titleFont, "Zapis na każdej planszy: " + (GameContext.isSavingEnabled() ? "TAK" : "NIE"), active ? 0x3D6EA5 : 0x50473F, 0, 0, width, height);
		return false;
	}

	public boolean onPointer(int type, int x, int y) {
		if (type != 2 || !active) return true;
		if (GameContext.isSavingEnabled()) {
			game.toggleSaving();
		} else {
			game.hideDialog();
			game.showDialog(21, null);
		}
		return false;
	}
}
