package unnamed;

import android.view.View;

import app.transfer.file.TransferFile2;
import com.elvino.transfer.explorer.ExplorerFragment;

public final class ExplorerClickListener implements View.OnClickListener {
  // selects which of the merged click handlers this instance acts as
  public final int kind;
  public final Object target;
  /**
   * The TransferFile2 the click acts on. It is cast only when the listener fires.
   */
  public final Object data;

  public ExplorerClickListener(int kind, Object target, Object data) {
    this.kind = kind;
    this.target = target;
    this.data = data;
  }

  @Override
  public final void onClick(View view) {
    switch(this.kind) {
      // Kinds 0, 1 and 2 all pass the file to handleCheck on the outer fragment. Only kind 3
      // navigates to the detail view.
      case 0:
        ((ExplorerFragment)this.target).handleCheck((TransferFile2)this.data);
        break;
      case 1:
        ((ExplorerFragment)this.target).handleCheck((TransferFile2)this.data);
        break;
      case 2:
        ((ExplorerFragment)this.target).handleCheck((TransferFile2)this.data);
        break;
      case 3:
        ((ExplorerFragment)this.target).navigateToDetail((TransferFile2)this.data);
        break;
      default:
        // Any kind other than 0 to 3 throws a NullPointerException.
        throw null;
    }

  }
}
