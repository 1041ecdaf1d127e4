package pl.calmetix.diament2;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/**
 * Text in one java.awt Font and colour. align 0 is left, 1 right, 2 centred on x; y is the top.
 */
public final class BitmapFont {
	private static final BufferedImage MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	private final Font font;
	private final FontMetrics metrics;
	private final int color;
	public final int height;

	public BitmapFont(Font font, int color) {
		this.font = font;
		this.color = color;
		metrics = MEASURE.createGraphics().getFontMetrics(font);
		height = metrics.getHeight();
	}

	public int charWidth(char c) {
		return metrics.charWidth(c);
	}

	public int stringWidth(String text) {
		return metrics.stringWidth(text);
	}

	public void drawString(Canvas g, String text, int x, int y, int align) {
		drawStringPart(g, text, x, y, align, text.length());
	}

	/**
	 * Draws the first count characters where the whole string would stand, so a reveal does not
	 * move.
	 */
	public void drawStringPart(Canvas g, String text, int x, int y, int align, int count) {
		int width = stringWidth(text);
		int left = align == 1 ? x - width : align == 2 ? x - width / 2 : x;
		g.drawText(text.substring(0, Math.max(0, Math.min(count, text.length()))), font, color, left, y + metrics.getAscent());
	}
}
