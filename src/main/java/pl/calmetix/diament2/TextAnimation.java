package pl.calmetix.diament2;

/**
 * Animates a text banner sliding in from the top of the screen,
 * pausing after entry, then sliding back out.
 */
final class TextAnimation {
    /**
     * Drawing and fonts go through this screen; the banner owns no graphics of its own.
     */
    private GameBoardScreen board;
    /**
     * States only move forward; once in state 3 the banner stays off screen but is still drawn
     * each call.
     */
    private int state; // 0 = entering, 1 = paused, 2 = exiting, 3 = done
    private long startTime;
    private String text;
    private int boxWidth;
    private int lineHeight;
    private int textPadX;
    private int posX;
    private int restY;
    private int posY;

    public TextAnimation(GameBoardScreen screen, String msg) {
        board = screen;
        state = 0;
        // Long.MIN_VALUE marks "not started". Each state stamps the first frame time it sees, so
        // the elapsed time starts at zero.
        startTime = Long.MIN_VALUE;
        text = msg;
        // The text width plus one cornerSize on each side. For example, text 100 wide with
        // cornerSize 8 gives a box 116 wide and a textPadX of 8.
        boxWidth = screen.game.remainingText.stringWidth(msg) + (screen.cornerSize << 1);
        lineHeight = screen.game.remainingText.height + screen.cornerSize;
        textPadX = (boxWidth - screen.game.remainingText.stringWidth(msg)) / 2;
        posX = (screen.width - boxWidth) / 2;
        restY = -screen.cornerSize;
        // Starts fully above the screen, one line height above the resting position restY.
        posY = -lineHeight - screen.cornerSize;
    }

    public final void animate(Canvas canvas, long currentTime) {
        switch (state) {
            case 0: { // Entering screen
                if (startTime == Long.MIN_VALUE) {
                    startTime = currentTime;
                }
                int elapsed = (int) (currentTime - startTime);
                // After 700 ms the position snaps to restY, which equals startOffset +
                // lineHeight, so the last frame lands exactly.
                if (elapsed > 700) {
                    // Animation complete
                    posY = restY;
                    startTime = Long.MIN_VALUE;
                    state = 1;
                    break;
                }
                int startOffset = -lineHeight - board.cornerSize;
                // Maps 0..700 ms to table index 0..255, so quarticTable needs at least 256 entries.
                // The table value is scaled by 1/1024 of lineHeight.
                posY = startOffset + (GameContext.quarticTable[(elapsed * 255) / 700] * lineHeight >> 10);
                break;
            }
            case 1: // Paused on screen
                if (startTime == Long.MIN_VALUE) {
                    startTime = currentTime;
                }
                // The banner holds still for 3 s before leaving.
                if (currentTime - startTime > 3000) {
                    state = 2;
                    startTime = Long.MIN_VALUE;
                }
                break;
            case 2: { // Exiting screen
                if (startTime == Long.MIN_VALUE) {
                    startTime = currentTime;
                }
                int elapsed = (int) (currentTime - startTime);
                if (elapsed > 700) {
                    posY = -lineHeight - board.cornerSize;
                    state = 3;
                    break;
                }
                int endOffset = -board.cornerSize;
                // This mirrors the entry: the banner moves up from -cornerSize by the same eased
                // fraction of lineHeight.
                posY = endOffset - (GameContext.quarticTable[(elapsed * 255) / 700] * lineHeight >> 10);
                break;
            }
            default:
                break;
        }

        // Draw the text box
        board.beginDraw();
        board.graphics.translate(posX, posY);
        board.drawPanel(board.graphics, boxWidth, lineHeight + board.cornerSize);
        board.endDraw();

        // Draw the text
        board.game.remainingText.drawString(canvas, text,
                textPadX + posX,
                posY + lineHeight + board.cornerSize - GameBoardScreen.PLAY_TOP - board.game.remainingText.height,
                0);
    }

    public final boolean isFinished() {
        return state == 3;
    }
}
