package pl.calmetix.diament2;

import java.awt.Font;

/**
 * Drawing surface in the manner of a phone's Graphics: relative translate, a clip in translated
 * coordinates, 0xRRGGBB colours (a nonzero top byte is alpha) and anchors (20 = top-left).
 */
public abstract class Canvas {
	public static final int HCENTER = 1, VCENTER = 2, RIGHT = 8, BOTTOM = 32;
	public static final int TRANS_MIRROR = 2;

	/**
	 * Painter clears the whole image before every frame, so a sliding widget leaves nothing behind
	 * and there is nothing to prepare.
	 */
	public static void prepare() {
	}

	public abstract void translate(int x, int y);

	public abstract int getTranslateX();

	public abstract int getTranslateY();

	public abstract int getClipX();

	public abstract int getClipY();

	public abstract int getClipWidth();

	public abstract int getClipHeight();

	public abstract void setClip(int x, int y, int width, int height);

	public abstract void clipRect(int x, int y, int width, int height);

	public abstract void setColor(int color);

	public abstract void fillRect(int x, int y, int width, int height);

	public abstract void drawImage(Sprite sprite, int x, int y, int anchor);

	public abstract void drawRegion(Sprite sprite, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor);

	/** y is the baseline. */
	public abstract void drawText(String text, Font font, int color, int x, int y);
}
