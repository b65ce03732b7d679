/*
 * A plain holder for one menu entry: a label, an amount, an image id and an enabled flag that
 * starts false.
 */
package unnamed;

// Menu option entry
public final class MenuOption
{
  public boolean enabled = false;

  public short imageId;
  public String label;
  public short amount;

  public MenuOption(String label, short amount, short imageId)
  {
    this.imageId = imageId;
    this.amount = amount;
    this.label = label;
  }
}
