/*
 * Word-wraps a string into lines once, at construction, and paints them with a bitmap font,
 * optionally only the first few characters so a caller can reveal text gradually. setVisibleChars
 * stores that count and sets visibleHeight to the height of the lines it reaches. update()
 * repaints when the count changes, skipping lines above the clip and stopping below it. Each line
 * is 130% of the font height.
 */
package pl.calmetix.diament2;

import java.util.Vector;

public final class TextBlock extends Widget {
	private BitmapFont font;
	private final int lineHeight;
	private BitmapFont currentFont;
	private final int baselineOffset;
	private final String[] lines;
	public int visibleHeight;
	private volatile int visibleChars;
	private volatile int lastVisibleChars;
	public int charCount;
	public int align;
	private int backgroundColor;

	// Splits text into lines narrower than maxWidth, breaking at the last space where possible.
	private static String[] wrapLines(int maxWidth, String text, BitmapFont font) {
		int wordStart = -1;
		StringBuffer lineBuf = new StringBuffer("");
		Vector vec = new Vector();

		int i = 0;
		int lineWidth = 0;

		while (i < text.length()) {
			boolean write = true;
			char c = text.charAt(i);
			if (c == ' ') wordStart = i;
			else if (c == '\r') {
				++i;
				continue;
			}

			if (c == '\n' || (lineWidth + font.charWidth(c)) >= maxWidth) {
				if (wordStart != -1 && c != '\n') {
					// Drops the partial word after the last space; with "ab cd" and overflow at
					// 'e', wordStart 2 removes three characters, leaving "ab", and the scan
					// restarts at the space.
					lineBuf.delete(lineBuf.length() - (i - wordStart), lineBuf.length());
					c = text.charAt(i = wordStart);
				} else wordStart = i;
				vec.addElement(lineBuf.toString());
				lineBuf.delete(0, lineBuf.length());
				// The space or newline at a break is not carried to the next line. A character
				// that overflows with no space before it starts the next line.
				write = c != '\n' && c != ' ';
				i = wordStart;
				wordStart = -1;
				lineWidth = 0;
			}

			if (write) {
				lineWidth += font.charWidth(c);
				lineBuf.append(c);
			}

			++i;
		}

		// Empty text yields no lines, so the block has height 0.
		if (lineBuf.length() > 0) vec.addElement(lineBuf.toString());

		String[] lines = new String[vec.size()];
		for (i = 0; i < vec.size(); i++) lines[i] = (String) vec.elementAt(i);
		return lines;
	}

	public TextBlock(GameScreen host, int x, int y, int maxWidth, String text, BitmapFont font) {
		this(host, x, y, maxWidth, wrapLines(maxWidth, text, font), font);
	}

	private TextBlock(GameScreen host, int x, int y, int maxWidth, String[] lines, BitmapFont font) {
		// Height is lines × line height; font height 12 gives 15 per line, so 3 lines give 45.
		super(host, x, y, maxWidth, font.height * 130 / 100 * lines.length);
		backgroundColor = -1;
		align = 0;
		visibleChars = -1;
		lastVisibleChars = -1;
		this.font = font;
		currentFont = font;
		lineHeight = currentFont.height * 130 / 100;
		// Centres glyphs in the taller line; (15 - 12) >> 1 gives 1.
		baselineOffset = lineHeight - currentFont.height >> 1;
		this.lines = lines;
		visibleHeight = height;
		charCount = 0;
		for (int i = 0; i < lines.length; i++) {
			charCount += lines[i].length();
		}
	}

	@Override
	public final boolean update() {
		if (currentFont != font) {
			currentFont = font;
			needsRepaint = true;
		}

		int chars = visibleChars;
		if (chars != lastVisibleChars) {
			lastVisibleChars = chars;
			needsRepaint = true;
		}

		if (needsRepaint) {
			if (backgroundColor >= 0) {
				graphics.setColor(backgroundColor);
				graphics.fillRect(0, 0, width, height);
			}
			int clipY = graphics.getClipY();
			int clipH = graphics.getClipHeight();
			int y = 0;
			// With align 1, lines anchor at the right edge; otherwise they anchor at x 0.
			int x = align == 1 ? width : 0;
			// visibleChars -1 draws everything; otherwise only that many characters.
			if (chars == -1) {
				for (int i = 0; i < lines.length; i++) {
					// Lines wholly above the clip and empty lines are skipped, and drawing stops
					// at the first line starting below the clip.
					if ((y + lineHeight < clipY) || lines[i].length() == 0) {
						y += lineHeight;
						continue;
					} else {
						if (y > clipY + clipH) return false;
					}
					currentFont.drawString(graphics, lines[i], x, y + baselineOffset, align);
					y += lineHeight;
				}
			} else {
				int i = 0;
				while (i < lines.length) {
					if (chars <= 0) break;
					// Characters are counted off before the clip check, so skipped lines still use
					// up their share. When the count turns negative, the line is drawn only in
					// part; lines "hello" and "world" with 7 chars leave -3, drawing "wo".
					chars -= lines[i].length();
					if ((y + lineHeight < clipY) || lines[i].length() == 0) {
						y += lineHeight;
						i++;
						continue;
					} else {
						if (y > clipY + clipH) {
							return false;
						}
					}
					if (chars >= 0) currentFont.drawString(graphics, lines[i], x, y + baselineOffset, align);
					else currentFont.drawStringPart(graphics, lines[i], x, y + baselineOffset, align, lines[i].length() + chars);
					y += lineHeight;
					i++;
				}
			}
		}

		return false;
	}

	/**
	 * Sets visibleHeight to cover each line up to and including the one where the count ends;
	 * lines of 5, 5 and 5 characters with 7 give two lines. 0 gives 0, and a count above the total
	 * gives all lines.
	 */
	public final void setVisibleChars(int chars) {
		if (chars == -1) visibleHeight = height;
		else {
			int line = 0;
			if (chars > 0) {
				int remaining = chars;
				while (line < lines.length) {
					remaining -= lines[line].length();
					if (remaining <= 0) {
						++line;
						break;
					}
					++line;
				}
			}
			visibleHeight = line * (currentFont.height * 130 / 100);
		}
		visibleChars = chars;
	}
}
