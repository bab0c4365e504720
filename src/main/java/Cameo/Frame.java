package Cameo;

/**
 * One photo: its stored name, such as "N007Pic007_MAR4.jpg", and its JPEG bytes. The first four
 * characters are the size letter (S or N) and the zero-padded counter.
 */
public class Frame
{
  public byte[] data = null;
  public int length = 0;
  /**
   * True once data holds a whole image that may be drawn.
   */
  public boolean loaded = false;
  private String name = null;

  public Frame(String name)
  {
    this.name = name;
  }

  public byte[] getData()
  {
    return data;
  }

  public void setData(byte[] data)
  {
    this.data = data;
  }

  public int getLength()
  {
    return length;
  }

  public void setLength(int length)
  {
    this.length = length;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getFullName()
  {
    return name;
  }

  public String getPrefix()
  {
    return name.substring(0, 4);
  }

  // The name without its prefix, as the album list and the rename form show it.
  public String getName()
  {
    return name.substring(4);
  }

  public char getSizeType()
  {
    return name.charAt(0);
  }
}
