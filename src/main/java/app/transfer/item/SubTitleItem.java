package app.transfer.item;

import com.elvino.transfer.protocol.TransferTaskItem;

/** The header row of one file type within a task. */
public class SubTitleItem extends ViewItem {
  private final boolean sender;
  private final TransferTaskItem task;
  private final boolean first;
  private final int type;
  private final int count;

  public SubTitleItem(boolean sender, TransferTaskItem task, boolean first, int type, int count) {
    this.sender = sender;
    this.task = task;
    this.first = first;
    this.type = type;
    this.count = count;
  }

  public boolean isSender() {
    return sender;
  }

  public TransferTaskItem getTask() {
    return task;
  }

  public boolean isFirst() {
    return first;
  }

  public int getType() {
    return type;
  }

  public int getCount() {
    return count;
  }
}
