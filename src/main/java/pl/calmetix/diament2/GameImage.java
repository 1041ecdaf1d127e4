package pl.calmetix.diament2;

import java.awt.image.BufferedImage;

/**
 * An image loaded by GameApp.getImage, already scaled to the window.
 */
public final class GameImage extends Sprite {
	public GameImage(BufferedImage image) {
		super(image);
	}
}
