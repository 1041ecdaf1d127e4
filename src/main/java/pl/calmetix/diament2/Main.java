/*
 * Builds the game context and a 540 by 960 screen, puts a canvas in an unresizable frame, and
 * forwards AWT key, mouse and window events to the screen before starting the game. The listeners
 * only forward; the screen queues the input and handles it in its own frame. Hiding or iconifying
 * the frame calls onHide, showing it calls onShow, and closing it quits.
 */
package pl.calmetix.diament2;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Opens the game in a 540 x 960 window and starts it.
 */
public final class Main {
	public static void main(String[] args) {
		GameContext game = new GameContext();
		GameScreen screen = new GameScreen(game, 540, 960);
		Frame frame = new Frame();
		java.awt.Canvas view = new java.awt.Canvas() {
			// A repaint only copies the screen's last off-screen image, and update skips AWT's
			// background clearing, so a repaint does not flash.
			public void paint(Graphics g) {
				g.drawImage(screen.image, 0, 0, null);
			}

			public void update(Graphics g) {
				paint(g);
			}
		};
		view.setPreferredSize(new Dimension(screen.screenWidth, screen.screenHeight));
		view.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				screen.onKeyPressed(e.getKeyCode());
			}

			public void keyReleased(KeyEvent e) {
				screen.onKeyReleased(e.getKeyCode());
			}
		});
		// One adapter serves both listeners: presses and releases come through the mouse listener,
		// drags through the motion listener.
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				screen.onPointerPressed(e.getX(), e.getY());
			}

			public void mouseDragged(MouseEvent e) {
				screen.onPointerDragged(e.getX(), e.getY());
			}

			public void mouseReleased(MouseEvent e) {
				screen.onPointerReleased(e.getX(), e.getY());
			}
		};
		view.addMouseListener(mouse);
		view.addMouseMotionListener(mouse);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				game.quit();
			}

			public void windowIconified(WindowEvent e) {
				screen.onHide();
			}

			public void windowDeiconified(WindowEvent e) {
				screen.onShow();
			}
		});
		frame.addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				screen.onHide();
			}

			public void componentShown(ComponentEvent e) {
				screen.onShow();
			}
		});
		frame.add(view);
		frame.setResizable(false);
		frame.pack();
		frame.setVisible(true);
		// The canvas needs keyboard focus for its key listener to receive keys.
		view.requestFocus();
		// Until view is set, GameScreen.paint draws only into its image and copies nothing to the
		// window.
		screen.view = view;
		screen.window = frame;
		game.start();
	}
}
