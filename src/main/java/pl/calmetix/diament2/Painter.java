/*
 * Forwards Canvas drawing to a Graphics2D, turning anchor flags into top-left positions and
 * 0xAARRGGBB ints into colours. Translation is kept as running sums next to the Graphics2D's own
 * transform, and the clip getters read the Graphics2D's clip bounds.
 */
package pl.calmetix.diament2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

/**
 * Canvas on a java.awt Graphics2D.
 */
public final class Painter extends Canvas {
	private final Graphics2D g;
	private int translateX;
	private int translateY;

	public Painter(Graphics2D g, int width, int height) {
		this.g = g;
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The clip starts as the whole surface, so the clip getters have bounds to read before any
		// setClip.
		g.setClip(0, 0, width, height);
	}

	// Moves a position by the anchor: centre, right or bottom anchors take part or all of the size.
	private static int anchored(int pos, int size, int anchor, int centre, int far) {
		// Example: a 40-pixel-wide image anchored by its centre at x = 100 starts at 80; anchored
		// right, it starts at 60.
		return (anchor & centre) != 0 ? pos - size / 2 : (anchor & far) != 0 ? pos - size : pos;
	}

	public void translate(int x, int y) {
		g.translate(x, y);
		// These sums count only calls made here, while g.translate also offsets all later drawing.
		translateX += x;
		translateY += y;
	}

	public int getTranslateX() {
		return translateX;
	}

	public int getTranslateY() {
		return translateY;
	}

	public int getClipX() {
		return g.getClipBounds().x;
	}

	public int getClipY() {
		return g.getClipBounds().y;
	}

	public int getClipWidth() {
		return g.getClipBounds().width;
	}

	public int getClipHeight() {
		return g.getClipBounds().height;
	}

	public void setClip(int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	public void clipRect(int x, int y, int width, int height) {
		// Intersects the current clip instead of replacing it.
		g.clip(new Rectangle(x, y, width, height));
	}

	public void setColor(int color) {
		// Alpha is used only when the top byte is non-zero: 0x80000000 is half-transparent black,
		// while 0x1E3A5F is opaque.
		g.setColor(new Color(color, (color >>> 24) != 0));
	}

	public void fillRect(int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public void drawImage(Sprite sprite, int x, int y, int anchor) {
		g.drawImage(sprite.image, anchored(x, sprite.image.getWidth(), anchor, HCENTER, RIGHT),
				anchored(y, sprite.image.getHeight(), anchor, VCENTER, BOTTOM), null);
	}

	public void drawRegion(Sprite sprite, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
		x = anchored(x, width, anchor, HCENTER, RIGHT);
		y = anchored(y, height, anchor, VCENTER, BOTTOM);
		// A mirror swaps the destination's left and right edges.
		boolean mirror = transform == TRANS_MIRROR;
		// Source and destination are both width by height, so nothing is scaled. Any transform
		// other than TRANS_MIRROR draws unmirrored.
		g.drawImage(sprite.image, mirror ? x + width : x, y, mirror ? x : x + width, y + height, srcX, srcY, srcX + width, srcY + height, null);
	}

	public void drawText(String text, Font font, int color, int x, int y) {
		g.setFont(font);
		setColor(color);
		g.drawString(text, x, y);
	}
}
