/*
 * A Displayable with empty show, hide, key and pointer handlers, so a subclass overrides only the
 * events it uses.
 */
package pl.calmetix.diament2;

public class EventAdapter extends Displayable
{
	public void onShow() {
	}
	
	public void onHide() {
	}
	
	public void onKeyPressed(int keyCode) {
	}
	
	public void onKeyReleased(int keyCode) {
	}
	
	public void onPointerPressed(int x, int y) {
	}
	
	public void onPointerReleased(int x, int y) {
	}
	
	public void onPointerDragged(int x, int y) {
	}
	
	public void onPointerMoved(int x, int y) {
	}
}
