package app.transfer.item;

/** The blank row at the end of the transfer list. */
public class SpaceItem extends ViewItem {
}
