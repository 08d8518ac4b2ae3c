package app.transfer.item;

/** The closing row of a task. */
public class BottomViewItem extends ViewItem {
  private final boolean sender;

  public BottomViewItem(boolean sender) {
    this.sender = sender;
  }

  public boolean isSender() {
    return sender;
  }
}
