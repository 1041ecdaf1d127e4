/*
 * Draws the rating as five star characters, filled then hollow, in the engine's remainingText
 * font, one and a half lines tall.
 */
package pl.calmetix.diament2;

/**
 * A rating of 0 to 5 stars, centred in its width.
 */
public final class RatingWidget extends Widget {
	public final int rating;

	public RatingWidget(GameScreen screen, int width, int rating) {
		super(screen, width, screen.engine.remainingText.height * 3 / 2);
		this.rating = rating;
	}

	public boolean update() {
		StringBuilder stars = new StringBuilder();
		// Example: rating 3 gives three filled and two hollow stars.
		for (int i = 0; i < 5; i++) stars.append(i < rating ? '\u2605' : '\u2606');
		host.engine.remainingText.drawString(graphics, stars.toString(), width / 2, 0, 2);
		return false;
	}
}
