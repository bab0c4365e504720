/*
 * Displays a photo viewer on a MIDP canvas. Each paint clears the screen, then draws either the
 * current Frame (decoded from its bytes) or, in viewer mode once started, a fixed three-line
 * screen, and finally a grey status bar. Key presses reset the scroll offsets, stop any timer,
 * mark the page unloaded and queue a pending action; paint carries that action out afterwards by
 * calling the game's next or previous photo method. A Timer can repeatedly call showPrevPhoto and
 * repaint until stopped.
 */
package Cameo;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayCanvas extends Canvas {	
	private Cameo game = null;
	Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private TimerTask repaintTask = null;
	public Timer timer = null;
	public boolean started = false;
	public static String statusText = null;
	private String message = null;
	private Image overlayImage = null;

	public String label = null;
	public Frame page = null;

	public static final int ACTION_NONE = 0;
	public static final int ACTION_PREV = 1;
	public static final int ACTION_NEXT = 2;

	/**
	 * Set by key handlers and consumed at the end of paint, after drawing.
	 */
	protected int pendingAction = ACTION_NONE;

	public int imageWidth = 0;
	public int imageHeight = 5;
	public int frameCount = 0;

	/**
	 * Sizes are read once when the canvas is constructed and are not refreshed if the canvas size
	 * changes later.
	 */
	private int screenWidth = PlayCanvas.this.getWidth();
	private int screenHeight = PlayCanvas.this.getHeight();
	private int centerX = screenWidth / 2;
	private int centerY = screenHeight / 2;

	public int offsetY = 0;
	public int offsetX = 0;
	public int index = 0;
	public int savedIndex = 0;

	private int counter = 0;
	private int delay = 30;
	public boolean debug = false;

	public PlayCanvas(Cameo app) {
		game = app;
	}

	public void paint(Graphics g)
	{	
		clearBackground(g);

		if (message != null) {
			drawMessage(g, message, true);
		}

		// Key handlers clear page.loaded before repainting, so the old frame is not drawn while
		// the pending action loads the next one.
		if (page != null && page.loaded) {
			if (game.viewerMode == Cameo.MODE_VIEWER && started) {
				drawOverlayLabels(g);
			} else {
				drawPage(g, page);
			}
		} else {
			if (game.viewerMode == Cameo.MODE_VIEWER && started) {

				drawOverlayLabels(g);
			}
		}

		drawStatusBar(g);

		if (pendingAction != ACTION_NONE)
		{
			applyPendingAction();
		}
	}

	/**
	 * Picks the title text when there is no page, index is 0 or the page is not loaded; otherwise
	 * uses the page name, e.g. index 3 with a loaded page shows its name.
	 */
	private void updateStatusText() {
		boolean camera = true;
		if (page != null) {
			if (index > 0 && page.loaded) {
				camera = false;
			}
		}

		if (camera) {
			if (game.viewerMode == Cameo.MODE_VIEWER) {
				statusText = new String(game.strings.slideshowTitle);
			} else {
				statusText = new String(game.strings.cameraTitle);
			}
		} else {
			statusText = page.getName();
		}
	}

	private void drawStatusBar(Graphics g) {

		updateStatusText();

		try {
			g.setColor(0xAA, 0xAA, 0xAA);
			// The bar is 14 pixels high with a separator at y=14; drawPage places images at 14+15
			// below it.
			g.fillRect(0, 0, screenWidth, 14);
			g.setColor(0, 0, 0);
			g.drawLine(0, 14, screenWidth, 14);
			g.drawString(statusText, 0, 0, Graphics.LEFT | Graphics.TOP);
		} catch (Exception e) {
			drawMessage(g, e.getMessage(), false);
		}

	}

	// Long texts are wrapped into lines of 18 characters
	private void drawMessage(Graphics g, String text, boolean isMessage)
	{
		if (isMessage) {
			clearBackground(g);
		}
		g.setColor(0, 0, 0);
		int fintOffsetTop = 10;
		// Splits long text into 18-character chunks: a 40-character text draws 0-18, 18-36 and
		// 36-40, bottom-anchored at centerY+5, +25 and +45. Text of 19 to 36 characters leaves an
		// empty third line.
		if (text.length() > 18) {
			try {
				int secondEnd = Math.min(36, text.length());
				g.drawString(text.substring(0, 18), centerX + offsetX,  centerY + fintOffsetTop - 5, Graphics.HCENTER | Graphics.BOTTOM);
				g.drawString(text.substring(18, secondEnd), centerX + offsetX,  centerY + fintOffsetTop + 15, Graphics.HCENTER | Graphics.BOTTOM);
				g.drawString(text.substring(secondEnd),   centerX + offsetX,  centerY + fintOffsetTop + 35, Graphics.HCENTER | Graphics.BOTTOM);

			} catch (Exception e) {
				if (debug) System.out.println("error: " + e.getMessage());
			}
		} else {
			try {
				g.drawString(text, centerX + offsetX,  centerY + fintOffsetTop - 5, Graphics.HCENTER | Graphics.BOTTOM);
			} catch (Exception e) {
				if (debug) System.out.println("error: " + e.getMessage());
			}
		}
	}

	private void drawOverlayLabels(Graphics g) {
		clearBackground(g);
		try {
			// Three lines are stacked one font height plus 3 pixels apart around the centre.
			g.drawString(game.strings.slideshowPrefix, centerX, centerY - (font.getHeight() + 3), Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString(game.strings.slideshowSuffix, centerX, centerY, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawString(game.strings.endLabel, centerX, centerY + (font.getHeight() + 3), Graphics.HCENTER | Graphics.BOTTOM);
		} catch (Exception e) {
		}
	}

	
	private void drawPage(Graphics g, Frame page) {

		Image img = null;
		try {
			// The image is decoded from the frame bytes on every paint; its size is recorded, and
			// frameCount holds the byte length. On failure, an error with free memory is shown and
			// the timer stops.
			img = Image.createImage(page.getData(), 0, page.getLength());

			imageWidth = img.getWidth();
			imageHeight = img.getHeight();
			frameCount = page.getLength();

			// offsetX and offsetY shift the image from its default spot below the status bar.
			g.drawImage(img, centerX + offsetX,  14 + 15 + offsetY, Graphics.HCENTER | Graphics.TOP);			
			img = null;			
		} catch (Exception e) {
			clearBackground(g);
			drawMessage(g, game.strings.photoErrorMsg + ":" + Runtime.getRuntime().freeMemory() + e.getMessage(), false);
			stopRepaintTimer();
		}
	}

	private void drawOverlayImage(Graphics g, Image img) {
		g.drawImage(img, centerX, centerY, Graphics.HCENTER | Graphics.TOP);
	}

	private void clearBackground(Graphics g) {
		// Restores the caller's colour so later drawing is unaffected.
		int oldColor = g.getColor();
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(oldColor);
	}

	public void setMessage(String s) {
		message = s;
	}

	public void setOverlayImage(Image img) {
		overlayImage = img;
	}

	public void setPendingAction(int action) {
		pendingAction = action;
	}

	private void applyPendingAction() {
		switch (pendingAction)
		{
		case ACTION_NEXT:
			// Requests another repaint so the photo just selected gets drawn.
			game.showNextPhoto();
			pendingAction = ACTION_NONE;
			PlayCanvas.this.repaint();
			break;
		case ACTION_PREV:
			game.showPrevPhoto();
			pendingAction = ACTION_NONE;
			PlayCanvas.this.repaint();
			break;
		}
		// Also clears any value that matched neither case.
		pendingAction = ACTION_NONE;
	}

	public void startRepaintTimer(int delayMs) {
		savedIndex = index;
		if (repaintTask == null) {
			repaintTask = new TimerTask() {
				public void run() {
					game.showPrevPhoto();
					PlayCanvas.this.repaint();
				}
			};
		}
		// Scheduling happens only when no timer exists, so a second call while running keeps the
		// old period. The first run comes after 30 ms.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(repaintTask, 30, delayMs);
		}
	}

	public void stopRepaintTimer() {

		if (timer != null) {
			// Both are nulled because a cancelled Timer or TimerTask cannot be scheduled again;
			// the next start builds new ones.
			timer.cancel();
			timer = null;
		}
		if (repaintTask != null) {
			repaintTask.cancel();
			repaintTask = null;
		}
	}

	protected void keyPressed(int keyCode)
	{
		// Codes 50 to 56 are the MIDP number keys 2 through 8; they only stop the timer and
		// repaint.
		if (keyCode >49 && keyCode < 57) {
			if (timer != null) {
				stopRepaintTimer();
			}
			PlayCanvas.this.repaint();
		}

		int action = 0;
		try {
			// An invalid key code can make getGameAction throw; action then stays 0 and matches no
			// case.
			action = getGameAction(keyCode);
		} catch (Exception e) {
		}
		
		switch (action) {
		case UP:
		case LEFT:
			offsetY = 0;
			offsetX = 0;
			if (timer != null) {
				stopRepaintTimer();
			}

			if (page != null) {
				page.loaded = false;
			}

			// In viewer mode, a step is queued only before started. UP/LEFT then moves forward,
			// while RIGHT/DOWN below moves backward, the reverse of camera mode.
			if (game.viewerMode == Cameo.MODE_VIEWER) {
				if (!started) {
					setPendingAction(ACTION_NEXT);
				}
			} else {
				setPendingAction(ACTION_PREV);
			}
			PlayCanvas.this.repaint();			
			// Forces the paint, and so the pending action, to run before the key handler returns.
			PlayCanvas.this.serviceRepaints();
			break;
		case RIGHT:
		case DOWN:
			offsetY = 0;
			offsetX = 0;
			if (timer != null) {
				stopRepaintTimer();
			}

			if (page != null) {
				page.loaded = false;
			}

			if (game.viewerMode == Cameo.MODE_VIEWER) {
				if (!started) {
					setPendingAction(ACTION_PREV);
				}
			} else {
				setPendingAction(ACTION_NEXT);
			}
			PlayCanvas.this.repaint();
			PlayCanvas.this.serviceRepaints();
			break;

		}
	}

	protected void keyReleased(int i) {
	}

	protected void keyRepeated(int i) {
	}

	public void reset() {
		// Sets both the current and the saved index back to 0.
		savedIndex = index = 0;
	}

	public void resetAll() {
		reset();
	}
}
