package app.transfer.item;

import com.elvino.transfer.protocol.TransferObject;
import com.elvino.transfer.protocol.TransferTaskItem;

/** The row of one file of a task; packageName caches a received APK's package. */
public class TransferObjectItem extends ViewItem {
  private final boolean sender;
  private final TransferTaskItem task;
  private final TransferObject transferObject;
  private String packageName;

  public TransferObjectItem(boolean sender, TransferTaskItem task, TransferObject transferObject) {
    this.sender = sender;
    this.task = task;
    this.transferObject = transferObject;
  }

  public boolean isSender() {
    return sender;
  }

  public TransferTaskItem getTask() {
    return task;
  }

  public TransferObject getTransferObject() {
    return transferObject;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }
}
