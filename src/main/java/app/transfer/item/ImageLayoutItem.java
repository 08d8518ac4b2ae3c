package app.transfer.item;

import com.elvino.transfer.protocol.TransferObject;
import com.elvino.transfer.protocol.TransferTaskItem;
import java.util.List;

/** A row of up to four images of a task, items[startIndex..endIndex]. */
public class ImageLayoutItem extends ViewItem {
  private final boolean sender;
  private final TransferTaskItem task;
  private final List<TransferObject> items;
  private final int startIndex;
  private final int endIndex;

  public ImageLayoutItem(boolean sender, TransferTaskItem task, List<TransferObject> items, int startIndex, int endIndex) {
    this.sender = sender;
    this.task = task;
    this.items = items;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
  }

  public boolean isSender() {
    return sender;
  }

  public TransferTaskItem getTask() {
    return task;
  }

  public List<TransferObject> getItems() {
    return items;
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getEndIndex() {
    return endIndex;
  }
}
