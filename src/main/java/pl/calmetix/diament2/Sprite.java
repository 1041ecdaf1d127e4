package pl.calmetix.diament2;

import java.awt.image.BufferedImage;

/**
 * An image to draw on a Canvas.
 */
public class Sprite {
	public final BufferedImage image;

	public Sprite(BufferedImage image) {
		this.image = image;
	}
}
