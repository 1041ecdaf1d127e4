package pl.calmetix.diament2;

/**
 * What the window hands to the game: showing, hiding, keys and the pointer.
 */
public abstract class Displayable {
	public abstract void onShow();

	public abstract void onHide();

	public abstract void onKeyPressed(int keyCode);

	public abstract void onKeyReleased(int keyCode);

	public abstract void onPointerPressed(int x, int y);

	public abstract void onPointerReleased(int x, int y);

	public abstract void onPointerDragged(int x, int y);

	public abstract void onPointerMoved(int x, int y);
}
