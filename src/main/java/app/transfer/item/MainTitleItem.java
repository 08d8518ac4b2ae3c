package app.transfer.item;

import com.elvino.transfer.protocol.TransferTaskItem;

/** The title row of a task: who sends, how many files and how much. */
public class MainTitleItem extends ViewItem {
  private final boolean sender;
  private final TransferTaskItem task;

  public MainTitleItem(boolean sender, TransferTaskItem task) {
    this.sender = sender;
    this.task = task;
  }

  public boolean isSender() {
    return sender;
  }

  public TransferTaskItem getTask() {
    return task;
  }
}
