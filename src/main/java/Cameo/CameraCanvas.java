package Cameo;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows one queued message, the header bar and the last completed photo. It counts photo draws to
 * run battery checks and an idle timeout.
 */
public class CameraCanvas extends Canvas
{
  // Member variables.
  private Cameo midlet=null;
  /**
   * Read once at construction and never refreshed. The centre point and every layout offset below
   * depend on these values.
   */
  private int width = getWidth();
  private int height = getHeight();
  private int center_x = width / 2;
  private int center_y = height / 2;
  public Frame photo=null;
  private boolean fullRedraw = false;
  private String queuedMessage=null;
  private String queuedHeader=null;
  public boolean capturing=false;
  public int screenOnCount=0;
  public boolean debug=false;

  public CameraCanvas(Cameo owner)
  {
    midlet = owner;
  }

  public void release()
  {
    // release the photo.
    photo=null;
  }

  // override paint method to do custom painting.
  public void paint(Graphics g)
  {
    // Order matters: clear first, then the message or the photo, and the header last so nothing
    // paints over the bar.
    if (fullRedraw)
    {
      clearScreen(g);
      fullRedraw = false;
    }

    // A queued message wins over the photo and is consumed by this paint, so the next paint shows
    // the photo again.
    if (queuedMessage != null)
    {
      drawCameraMessage(g, queuedMessage, true);
      queuedMessage = null;
    }
    else if (photo!=null && photo.loaded)
      drawCapturedImage(g, photo);

    if (queuedHeader != null)
    {
      paintOVCamScreenHeader(g, queuedHeader);
      queuedHeader =null;
    }
  }

  // header
  private void paintOVCamScreenHeader(Graphics g, String label)
  {
    try
    {
      g.setColor(170, 170, 170);
      g.fillRect(0, 0, width, 14);
      g.setColor(0, 0, 0);
      g.drawLine(0, 14, width, 14);

      // Right-to-left locales get a right-aligned header.
      String sLocale = String.valueOf(System.getProperty("microedition.locale"));
      // A locale starting with "ar" or "he" gets a right-aligned label; an unset locale, "null", the
      // left-aligned one.
      if (!sLocale.startsWith("ar") && !sLocale.startsWith("he"))
        g.drawString(label, 0, 0, Graphics.TOP | Graphics.LEFT);
      else
        g.drawString(label, width, 0, Graphics.TOP | Graphics.RIGHT);
    }
    catch (Exception e)
    {
      if (debug)
        System.out.println("paintOVCamScreen: pictureHeaderdraw error: " + e.getMessage());
      drawCameraMessage(g, e.getMessage(), false);
    }
  }

  // display camera message
  private void drawCameraMessage(Graphics g, String message, boolean doClearScreen)
  {

    if (doClearScreen)
      clearScreen(g);

    g.setColor(0, 0, 0);

    // Text is cut into 18-character lines at y offsets 5, 25 and 45, with the last line taking the
    // rest. For example, 40 characters give lines of 18, 18 and 4. Newline characters count toward
    // the 18.
    if (message.length() > 18)
    {
      try
      {
        int len = message.length();
        g.drawString(message.substring(0, 18), center_x, center_y + 5, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString(message.substring(18, Math.min(36, len)), center_x, center_y + 25, Graphics.BASELINE | Graphics.HCENTER);
        if (len > 36)
          g.drawString(message.substring(36), center_x, center_y + 45, Graphics.BASELINE | Graphics.HCENTER);
      }
      catch (Exception e)
      {
        if (debug)
          System.out.println("error: " + e.getMessage());
      }
    }
    else
    {
      try
      {
        g.drawString(message, center_x, center_y + 5, Graphics.BASELINE | Graphics.HCENTER);
      }
      catch (Exception e)
      {
        if (debug)
          System.out.println("error: " + e.getMessage());
      }
    }
  }

  public void setOSDMessage(String newMessage)
  {
    queuedMessage = newMessage;
  }

  public void setOSDHeader(String newHeader)
  {
    queuedHeader = newHeader;
  }



  public void setFullRedraw()
  {
    fullRedraw = true;
  }

  // Render the data in photo by displaying it on the screen.
  private void drawCapturedImage(Graphics g, Frame photo)
  {
    // Decode the stored image bytes and draw them below the header.
    try
    {
      Image imagedata = Image.createImage(photo.getData(), 0, photo.getLength());
      g.drawImage(imagedata, center_x, 29, Graphics.TOP | Graphics.HCENTER);
    }
    catch (Exception e)
    {
      // The error text carries the free heap size to help tell decode failures from memory
      // exhaustion.
      drawCameraMessage(g, midlet.strings.photoErrorMsg + ":" + Runtime.getRuntime().freeMemory() + e.getMessage(), true);
    }

    // Counts only draws of the photo. Battery is checked at 63, 127 and 191, and the idle rule
    // fires once the count passes 255.
    screenOnCount++;
    if (screenOnCount == 63 || screenOnCount == 127 || screenOnCount == 191)
    {
      // Check the battery level at these counts.
      if (midlet.getBatteryLevel() == 1)
      {
        midlet.suspendCapture();
        midlet.showExitConfirm();
      }
    }
    else if (screenOnCount > 255)
    {
      // idle is cleared only by a key press while not capturing. If it is still true, nobody
      // pressed a key during the whole cycle.
      if (midlet.idle == true)
      {
        midlet.suspendCapture();
        midlet.showMainMenu();
      }
      else
      {
        // The count is rewound by how long ago the last key press was, so a recent press buys more
        // draws. At 20 s the count becomes 63, which leaves 193 draws before it passes 255 again.
        // At 120 s or more the count stays above 255, so the next draw goes to the main menu.
        midlet.idle = true;
        long elapsedTime = System.currentTimeMillis() - midlet.lastKeyTime;
        if (elapsedTime < 30000)
          screenOnCount = 63;
        else if (elapsedTime < 60000)
          screenOnCount = 127;
        else if (elapsedTime < 90000)
          screenOnCount = 191;
        else if (elapsedTime < 120000)
          screenOnCount = 255;
      }
    }
  }

  private void drawCapturedIcon(Graphics g, Image icon)
  {
    g.drawImage(icon, center_x, center_y, Graphics.TOP | Graphics.HCENTER);
  }

  // Fill the area below the header with white
  private void clearScreen(Graphics g)
  {
    int oldColor = g.getColor();
    g.setColor(255, 255, 255);
    // Starts at row 15 so the header fill (rows 0-13) and its separator line at row 14 survive a
    // clear.
    g.fillRect(0, 15, width, height - 14);
    g.setColor(oldColor);
  }

  /**
   * The photo's bytes are replaced, not appended, and it is marked complete so paint draws it.
   * With wantBytes the length comes from buf and the name is kept. Otherwise len is used and the
   * photo is renamed to filename.
   */
  protected void appendData(String filename, byte[] buf, int len, boolean wantBytes)
  {

    if (photo == null)
    {
      photo = new Frame(filename);
      if (photo == null)
        // retry once
      {
        photo = new Frame(filename);
        if (photo == null) // no more memory
          midlet.showAlert(midlet.strings.memoryWarningTitle, midlet.strings.noMemoryMsg, 0, null, null);
      }
    }
    photo.loaded = true;
    if (wantBytes)
    {
      photo.setData(buf);
      photo.setLength(buf.length);
    }
    else
    {
      photo.setData(buf);
      photo.setName(filename);
      photo.setLength(len);
    }
  }

  protected void keyPressed(int keyCode)
  {
    // These are the idle flag and timestamp the idle rule in drawCapturedImage reads.
    if (!midlet.capturing)
    {
      midlet.idle = false;
      midlet.lastKeyTime = System.currentTimeMillis();
    }
  }

  protected void keyRepeated(int keyCode)
  {
    // do nothing
  }

  protected void keyReleased(int keyCode)
  {
    // do nothing
  }

  /**
   * On becoming visible outside a capture, this restarts the draw count and hides the old photo
   * until new data marks it complete. It only queues text; painting happens on the next repaint.
   */
  protected void showNotify()
  {
    if (!midlet.capturing)
    {
      screenOnCount = 0;
      fullRedraw = true;
      if (photo != null)
        photo.loaded = false;
      setOSDMessage(midlet.strings.pleaseWaitMsg);
      setOSDHeader(midlet.strings.liveViewLabel);
    }
  }

  protected void hideNotify()
  {
    // do nothing
  }
}
