package app.transfer.item;

/** One row of the transfer list; each TransferItem expands into several. */
public abstract class ViewItem {
}
