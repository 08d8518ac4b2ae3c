package app.transfer.item;

import java.util.ArrayList;
import java.util.List;

/** An entry of the transfer list (a task or a notice), identified by its timestamp. */
public abstract class TransferItem {
  private long timestamp;
  private final List<ViewItem> viewItemList = new ArrayList<>();

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public List<ViewItem> getViewItemList() {
    return viewItemList;
  }

  /** Rebuilds and returns the rows this entry shows. */
  public abstract List<ViewItem> genViewItems();

  public abstract int getItemSize();
}
