/*
 * Shows a device list for the user to pick from, either as a ListPopupWindow anchored to a view
 * (ListPicker) or as a modal Dialog (DialogPicker), behind one abstract API. A caller passes show
 * the adapter, the click and dismiss listeners and two header strings. isShowing and dismiss then
 * act on the window that the latest show call built, and both return quietly if show has not run
 * yet. Layouts, dimensions, drawables and ids are looked up by name through
 * AndroidUtils.getResourceId at run time, so both forms depend on those named resources being
 * present in the app.
 */
package device.source;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.AndroidUtils;

/**
 * Base class for the device picker popups
 */

public abstract class PickerPopup {

    public abstract boolean isShowing();

    public abstract void dismiss();

    /**
     * Re-applies size to a visible picker after its adapter contents change; an implementation may
     * do nothing here.
     */
    public abstract void update();

    public abstract void show(Context context, View anchor,
                              ArrayAdapter adapter,
                              AdapterView.OnItemClickListener clickListener,
                              PopupWindow.OnDismissListener dismissListener,
                              String header1, String header2,
                              View selectedView);

    /**
     * Implementation using ListPopupWindow
     */
    public static class ListPicker extends PickerPopup {

        /**
         * Built anew by each show call and null until the first one, which is why isShowing,
         * update and dismiss check for null.
         */
        public ListPopupWindow popupWindow;
        public Context context;
        /**
         * Kept from show so that update can read the item count and reach the resources.
         */
        public ArrayAdapter adapter;

        @Override
        public boolean isShowing() {
            return popupWindow != null && popupWindow.isShowing();
        }

        @Override
        public void update() {
            // Acts only on a visible popup; before show, or once the popup is dismissed, it does
            // nothing.
            if (popupWindow != null && popupWindow.isShowing()) {
                //adjust size depending on number of items
                if (adapter.getCount() > 0) {
                    popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
                }
                else {
                    //empty list: fall back to the minimum height
                    popupWindow.setHeight(context.getResources().getDimensionPixelSize(AndroidUtils.getResourceId(context, "dimen", "popupWindowMinHeight")));
                }
                // Calling show on a popup that is already showing lays it out again, which is how
                // the new height takes effect.
                popupWindow.show();
            }
        }

        @Override
        public void dismiss() {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }

        @Override
        public void show(Context context, View anchor,
                  ArrayAdapter adapter,
                  AdapterView.OnItemClickListener clickListener,
                  PopupWindow.OnDismissListener dismissListener,
                  String header1, String header2,
                  View selectedView) {
            this.context = context;
            this.adapter = adapter;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View headerView = null;
            int headerId = AndroidUtils.getResourceId(context, "layout", "list_popup_window_header");
            if (headerId != 0) { // if the header layout exists
                // The two header strings go into the standard text1 and text2 views of that
                // layout.
                headerView = inflater.inflate(headerId, null);
                ((TextView)headerView.findViewById(android.R.id.text1)).setText(header1);
                ((TextView)headerView.findViewById(android.R.id.text2)).setText(header2);
            }

            popupWindow = new ListPopupWindow(context);
            if (headerView != null) {
                popupWindow.setPromptView(headerView);
            }
            popupWindow.setAdapter(adapter);
            popupWindow.setAnchorView(anchor);
            popupWindow.setWidth(context.getResources().getDimensionPixelSize(AndroidUtils.getResourceId(context, "dimen", "popupWindowWidth")));
            // Starts at the minimum height; update switches to WRAP_CONTENT once the adapter has
            // items.
            popupWindow.setHeight(context.getResources().getDimensionPixelSize(AndroidUtils.getResourceId(context, "dimen", "popupWindowMinHeight")));
            // Modal makes the popup take input focus while it is shown.
            popupWindow.setModal(true);
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(AndroidUtils.getResourceId(context, "drawable", "popup_destination_picker_amazon_dark")));
            int verticalOffsetResourceId = AndroidUtils.getResourceId(context, "dimen", "popupWindowVerticalOffset");
            // The offset is optional: a missing resource gives an id of 0 or less, and the default
            // offset is kept.
            if (verticalOffsetResourceId > 0) {
                popupWindow.setVerticalOffset(context.getResources().getDimensionPixelSize(verticalOffsetResourceId));
            }
            popupWindow.setOnItemClickListener(clickListener);
            popupWindow.setOnDismissListener(dismissListener);

            //actually show it
            popupWindow.show();
            // The list view exists only after show, so the divider styling has to come after that
            // call.
            ListView lv = popupWindow.getListView();

            lv.setDivider(context.getResources().getDrawable(
                    AndroidUtils.getResourceId(context, "drawable", "divider_color")));
            lv.setDividerHeight(context.getResources().getDimensionPixelSize(AndroidUtils.getResourceId(context, "dimen", "dividerHeight")));
            // Dividers are drawn only between items, not beside the header or footer.
            lv.setHeaderDividersEnabled(false);
            lv.setFooterDividersEnabled(false);
        }
    }

    /**
     * Implementation using Dialog
     */
    public static class DialogPicker extends PickerPopup {

        public Dialog dialog;
        /**
         * Set by each show and read only when the dialog closes, so the listener from the latest
         * show is the one notified.
         */
        public PopupWindow.OnDismissListener dismissListener;
        /**
         * Adapts the dialog's dismiss callback to the PopupWindow-style listener that callers pass
         * to show; a null listener is skipped.
         */
        public DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        };

        @Override
        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        /**
         * The dialog form has no resizing step, so update does nothing.
         */
        @Override
        public void update() {
        }

        @Override
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void show(Context context, View anchor,
                  ArrayAdapter adapter,
                  AdapterView.OnItemClickListener clickListener,
                  PopupWindow.OnDismissListener dismissListener,
                  String header1, String header2,
                  View selectedView) {
            this.dismissListener = dismissListener;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View listView = inflater.inflate(AndroidUtils.getResourceId(context, "layout", "devicepicker_list"), null);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            // The header sits above the list in a vertical layout, and its two text views are
            // found by their id names.
            View headerView = inflater.inflate(AndroidUtils.getResourceId(context, "layout", "devicepicker_title"), null);
            ((TextView)headerView.findViewById(AndroidUtils.getResourceId(context, "id", "title_text1"))).setText(header1);
            ((TextView)headerView.findViewById(AndroidUtils.getResourceId(context, "id", "title_text2"))).setText(header2);
            layout.addView(headerView);
            layout.addView(listView);

            // A divider view is optional in the list layout; when present, it gets the same
            // divider drawable that ListPicker uses.
            View view = listView.findViewById(AndroidUtils.getResourceId(context, "id", "divider"));
            if (view != null) {
                view.setBackgroundResource(AndroidUtils.getResourceId(context, "drawable", "divider_color"));
            }

            dialog = new Dialog(context);
            // Must run before setContentView, because Android only accepts window features before
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            // Touching outside or pressing back dismisses the dialog, and that reaches
            // dismissListener through dialogDismissListener.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setOnDismissListener(dialogDismissListener);

            // Views are found through the dialog once setContentView has run; the empty view, if
            // the layout has one, shows while the adapter has no items.
            View emptyList = dialog.findViewById(android.R.id.empty);
            ListView deviceList = (ListView) dialog.findViewById(AndroidUtils.getResourceId(context, "id", "deviceList"));
            deviceList.setAdapter(adapter);
            deviceList.setOnItemClickListener(clickListener);
            if (emptyList != null) {
                deviceList.setEmptyView(emptyList);
            }

            //actually show it
            dialog.show();
        }
    }
}
