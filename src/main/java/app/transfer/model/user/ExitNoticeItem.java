package app.transfer.model.user;

import app.transfer.item.TransferItem;
import app.transfer.item.ViewItem;
import java.util.List;

/** The notice appended to the transfer list when the other side leaves. */
public class ExitNoticeItem extends TransferItem {
  private String message;

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  @Override
  public List<ViewItem> genViewItems() {
    return getViewItemList();
  }

  @Override
  public int getItemSize() {
    return getViewItemList().size();
  }
}
