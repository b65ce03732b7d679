/*
 * Holds an item definition's title, kind and count, with a ruby flag starting false.
 */
package game5;

public final class ItemDef
{
  public short kind;
  public short count;
  public String title;
  public boolean ruby = false;

  public ItemDef(String title, short kind, short count)
  {
    this.kind = kind;
    this.count = count;
    this.title = title;
  }
}
