package app.transfer.item;

/** A row that shows a notice text, such as the exit message. */
public class NoticeViewItem extends ViewItem {
  private final String text;

  public NoticeViewItem(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
