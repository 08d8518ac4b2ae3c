/*
 * Backs the device picker's list with DeviceItem rows and keeps a separate selection list,
 * selectedItems, with both matched by device uuid through DeviceItem equality. Clicks arrive
 * through DeviceClickListener or the picker's item-click listener and reach onItemClicked. That
 * method updates the selection, reports to the DeviceListListener and, in single-select mode,
 * dismisses the host picker's dialog on the main thread. notifyDataSetChanged is overridden so
 * each data change also refreshes the host DevicePicker's enabled state, stored device count,
 * dialog and empty-state callback.
 */
package device.source;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.device.info.DeviceUtil;
import app.device.rpc.Device;
import app.support.AppLog;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * This class wraps a DeviceList in an arrayAdapter, while maintaining selection
 * state for that list.
 */
public class DeviceListArrayAdapter extends ArrayAdapter<DeviceItem>
{
  private static final String TAG = "DeviceListArrayAdapter";
  /**
   * Created in the constructor with this adapter; it feeds devices in from data sources and
   * supplies the service ids returned by lookupName.
   */
  public final DeviceListArrayAdapterHelper helper;
  /**
   * Set by DevicePicker; whenever it is non-null, the code below casts it straight to DevicePicker
   * and reads that picker's fields.
   */
  public PickerHost host = null;
  // Max amount of items to show, 0 for no limit (default)
  public int maxCount = 0;
  /**
   * When false, a click replaces the whole selection and closes the dialog; when true, a click
   * toggles only the clicked item.
   */
  public boolean multiSelect = false;
  public final Context context;
  /**
   * Kept apart from the adapter rows and compared by uuid, so a selected device need not be one of
   * the rows, as with the initial devices PickerInitializer marks selected.
   */
  public final List<DeviceItem> selectedItems;
  /**
   * Static, so it holds the layout of the most recently constructed adapter; getView inflates
   * rows with the per-adapter copy below.
   */
  public static int layoutResId;
  private final int rowLayoutResId;
  /**
   * Attached to radio buttons in getView; it reads the clicked DeviceItem from the view's tag.
   */
  public final DeviceClickListener clickListener = new DeviceClickListener();
  /**
   * Used by the helper to sort after each batch of added devices; null leaves rows in insertion
   * order.
   */
  public Comparator<Device> comparator;
  public DeviceListListener listener;

  /**
   * The layout is chosen inside the super call because Java requires super to be the first
   * statement, so the id is stored in the static field as a side effect there and copied to
   * rowLayoutResId afterwards.
   */
  public DeviceListArrayAdapter(Context context)
  {
    // Use alternate view if shown in popup
    super(
        context,
        layoutResId = (AndroidUtils.usesPopupLayout(context)) ? AndroidUtils.getResourceId(context, "layout", "devicepicker_popup_row") :
                                                                AndroidUtils.getResourceId(context, "layout", "devicepicker_row"));

    this.context = context;
    rowLayoutResId = layoutResId;
    selectedItems = new ArrayList<DeviceItem>();
    helper = new DeviceListArrayAdapterHelper(DeviceListArrayAdapter.this);
  }

  /**
   * Returns the record AndroidUtils.findDevice gives for the item's uuid when that lookup is
   * non-null, and otherwise the Device wrapped when the item was created.
   */
  public final Device getDevice(final DeviceItem item)
  {
    Device d = AndroidUtils.findDevice(item.device.uuid);

    return (d == null) ? item.device : d;
  }

  //Handle click on an item in the deviceList
  public final void onItemClicked(final DeviceItem item)
  {
    // Listener callbacks receive the host picker's parent view, or null when there is no host.
    View v = (View)(host == null ? null : ((DevicePicker)host).parentView);

    if (!multiSelect)
    {
      // Single-select: emptying the selection first leaves exactly this device selected after
      // setSelected.
      selectedItems.clear();
      setSelected(item.device, true);
      // Listener exceptions are caught and logged so the dialog still closes and the list still
      // refreshes.
      try
      {
        if (listener != null) listener.onDeviceSelected(v,
                                                        getDevice(item),
                                                        helper.lookupName(item.device.uuid));
      }
      catch (Exception e)
      {
        AppLog.warn(TAG, "error invoking DeviceListListener event", e);
      }
      if (host != null)
      {
        // Dismissal is posted to the main thread, and the dialog field is nulled so later checks
        // see no open dialog.
        AndroidUtils.postOnMainThread(new Runnable() {
          public void run()
          {
            DevicePicker picker = (DevicePicker)host;
            AppLog.debug("DevicePicker", "dismissDialog", null);
            if (picker.dialog != null)
            {
              picker.dialog.dismiss();
              picker.dialog = null;
            }
          }
        });
      }
    }
    else
    {
      // Multi-select toggles by uuid: a matching selected item is removed, otherwise this item is
      // added.
      if (selectedItems.contains(item))
      {
        selectedItems.remove(item);
      }
      else
      {
        selectedItems.add(item);
      }

      // Re-read after the toggle to pick the callback; for example, clicking an unselected item
      // adds it, selected becomes true and only onDeviceSelected runs.
      boolean selected = selectedItems.contains(item);

      try
      {
        if (listener != null && selected) listener.onDeviceSelected(v,
                                                                    getDevice(item),
                                                                    helper.lookupName(item.device.uuid));
        if (listener != null && !selected) listener.onDeviceDeselected(v,
                                                                       getDevice(item),
                                                                       helper.lookupName(item.device.uuid));
      }
      catch (Exception e)
      {
        AppLog.warn(TAG, "error invoking DeviceListListener event", e);
      }
    }

    // Runs in both modes so rows redraw their selected state.
    notifyDataSetChanged(); //Update deviceList/adapter after interaction
  }

  /**
   * ArrayAdapter's own add, remove, clear and sort call this method while notify-on-change is on,
   * which is its default, so the host picker is refreshed after each of those too.
   */
  @Override
  public void notifyDataSetChanged()
  {
    AppLog.debug(TAG, "notifyDataSetChanged", null);
    super.notifyDataSetChanged();

    /*
     * update UI after a change to data
     */
    if (host != null)
    {
      DevicePicker picker = (DevicePicker)host;
      AppLog.debug("DevicePicker", "checkAndUpdateState", null);

      // The parent view is enabled only while the list reports at least one row.
      if (picker.parentView != null)
      {
        picker.parentView.setEnabled(picker.adapter.getCount() > 0);
      }

      // deviceCount holds the previous count, so only crossings between empty and non-empty fire
      // onEmptyStateChanged: 0 to 3 reports true, 3 to 5 reports nothing, and 5 to 0 reports
      // false. Both counts are the capped value from getCount.
      int oldCount = picker.deviceCount;
      int newCount = picker.adapter.getCount();
      picker.deviceCount = newCount;

      AppLog.debug("DevicePicker", "onDeviceListChanged, old:" + oldCount + "; new:" + newCount, null);
      // Throwable is caught so a failing dialog update or listener does not escape to whoever
      // changed the data.
      try
      {
        if (picker.dialog != null)
        {
          picker.dialog.update();
        }

        if (picker.listener != null)
        {
          if (oldCount == 0 && newCount > 0)
          {
            picker.listener.onEmptyStateChanged(picker.parentView, true);
          }
          else if (newCount == 0 && oldCount > 0)
          {
            picker.listener.onEmptyStateChanged(picker.parentView, false);
          }
        }
      }
      catch (Throwable e)
      {
        AppLog.warn("DevicePicker", "error invoking DeviceListListener event", e);
      }
    }
  }

  public void setListener(DeviceListListener listener)
  {
    AppLog.debug(TAG, "setListener", null);
    this.listener = listener;
  }

  /**
   * A fresh DeviceItem is enough for contains and remove because they match by uuid; selecting an
   * already selected uuid adds nothing, so selectedItems holds no duplicates.
   */
  public void setSelected(Device device, boolean selected)
  {
    AppLog.debug(TAG,
                 "setSelected:" +
                                           AndroidUtils.describe(device) + ";" +
                                           selected,
                 null);
    DeviceItem i = new DeviceItem(device);

    if (selected)
    {
      // If not already selected check to if should be
      if (!selectedItems.contains(i))
      {
        selectedItems.add(i);
      }
    }
    else
    {
      // If already exists (selected) remove it
      selectedItems.remove(i);
    }
  }

  /**
   * Adds without a duplicate check; filterAndAddDevices checks getDevicePosition before calling
   * this.
   */
  public void addDevice(Device device)
  {
    super.add(new DeviceItem(device));
  }

  /**
   * ArrayAdapter.getPosition uses indexOf, so this returns the first row with the same uuid, or -1
   * when none matches.
   */
  public int getDevicePosition(Device device)
  {
    return super.getPosition(new DeviceItem(device));
  }

  @Override
  public void clear()
  {
    AppLog.debug(TAG, "clear", null);
    // The selection is emptied together with the rows.
    selectedItems.clear();
    super.clear();
  }

  public void removeDevice(Device device)
  {
    AppLog.debug(TAG,
                 "remove device:" + AndroidUtils.describe(device),
                 null);
    // The device leaves both the selection and the rows, each matched by uuid.
    setSelected(device, false);
    super.remove(new DeviceItem(device));
  }

  @Override
  public int getCount()
  {
    int count = super.getCount();

    // For example, with maxCount 5 and 8 rows the ListView is told 5, while with maxCount 0 it is
    // told 8.
    count = maxCount > 0 && count > maxCount ? maxCount : count;

    return count;
  }

/*
 * Helper class for storing view info when a View is returned by the getView method
 * here
 */
  public static class ViewHolder
  {
    /**
     * Only views present in the inflated row layout are set: radio-button rows fill radioButton
     * alone, and the other rows fill title, subtitle and icon.
     */
    public TextView title;
    public TextView subtitle;
    public ImageView icon;
    public RadioButton radioButton;
  }

  /**
   * On devices whose Build.DEVICE is in DeviceUtil.kodiakDeviceNames, rows show a radio button if
   * the row layout has a radioBtn view. In every other case, rows show a title and a check icon.
   * Each style reuses convertView and the ViewHolder stored in its tag when one is passed.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {/*
   * defines the view for a row of the ListView
   */
    if (Arrays.asList(DeviceUtil.kodiakDeviceNames).contains(Build.DEVICE))
    {
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // This inflation only probes the layout for the radio button; the inflated view is never
      // returned as a row.
      RadioButton radioButton = (RadioButton)inflater.inflate(rowLayoutResId, null).findViewById(AndroidUtils.getResourceId(context, "id", "radioBtn"));

      if (radioButton != null)
      {
        DeviceItem i = getItem(position); //select the item to show in this row
        View row = convertView;
        ViewHolder holder = null;

        if (row == null)
        {
          // new row, create new row and holder
          LayoutInflater rowInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          row = rowInflater.inflate(rowLayoutResId, null);

          holder = new ViewHolder();
          // Only radioButton is filled here, so title stays null; ItemClickListener falls back to
          // the radio button's tag in that case.
          holder.radioButton = (RadioButton)row.findViewById(AndroidUtils.getResourceId(context, "id", "radioBtn"));
          row.setTag(holder);
        }

        // A recycled convertView brings its holder through the tag, so new and reused rows share
        // the binding code below.
        holder = (ViewHolder)row.getTag();

        // set data in fields, if they exist
        if (holder.radioButton != null)
        {
          //text
          holder.radioButton.setTag(i);
          holder.radioButton.setText(i.device.friendlyName);
          // Set as selected if item should be selected
          holder.radioButton.setChecked(selectedItems.contains(i));
          // DeviceClickListener reads the DeviceItem tagged on this button above, which is reset
          // on each bind so a recycled row reports its current device.
          holder.radioButton.setOnClickListener(clickListener);
        }

        return row;
      }
      else
      {
        DeviceItem i = getItem(position); //select the item to show in this row
        View row = convertView;
        ViewHolder holder = null;

        if (row == null)
        {
          // new row, create new row and holder
          LayoutInflater rowInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          row = rowInflater.inflate(rowLayoutResId, null);

          holder = new ViewHolder();
          holder.title = (TextView)row.findViewById(android.R.id.text1); //title
          holder.subtitle = (TextView)row.findViewById(android.R.id.text2); //subtitle
          holder.icon = (ImageView)row.findViewById(android.R.id.checkbox); //icon
          // The item is tagged on the title on each bind, new or recycled, because
          // ItemClickListener reads it from there.
          holder.title.setTag(i);
          row.setTag(holder);
        }
        else
        {
          holder = (ViewHolder)row.getTag();
          holder.title.setTag(i);
        }

        holder = (ViewHolder)row.getTag();

        // set data in fields, if they exist
        if (holder != null)
        {
          //text
          holder.title.setText(i.device.friendlyName);

          //subText
          if (holder.subtitle != null)
            holder.subtitle.setVisibility(View.GONE);

          if (holder.icon != null)
          {
            // The drawable is the same for every row; selection is shown only by visibility, and
            // INVISIBLE keeps the icon's space so row layout does not shift.
            holder.icon.setImageResource(AndroidUtils.getResourceId(context, "drawable", "btn_check_buttonless_off_amazon_dark"));
            // Set as selected if item should be selected
            if (selectedItems.contains(i))
              holder.icon.setVisibility(View.VISIBLE);
            else
              holder.icon.setVisibility(View.INVISIBLE);
          }
        }

        return row;
      }
    }
    else
    {
      //item for the position
      DeviceItem i = getItem(position);
      // Same title-and-icon row as the fallback branch above, used when Build.DEVICE is not in the
      // listed names.
      View row = convertView;
      ViewHolder holder = null;

      if (row == null)
      {
        // new row, create new row and holder
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(rowLayoutResId, null);

        holder = new ViewHolder();
        holder.title = (TextView)row.findViewById(android.R.id.text1); //title
        holder.subtitle = (TextView)row.findViewById(android.R.id.text2); //subtitle
        holder.icon = (ImageView)row.findViewById(android.R.id.checkbox); //icon
        holder.title.setTag(i);
        row.setTag(holder);
      }
      else
      {
        holder = (ViewHolder)row.getTag();
        holder.title.setTag(i);
      }

      holder = (ViewHolder)row.getTag();

      // set data in fields, if they exist
      if (holder != null)
      {
        //text
        holder.title.setText(i.device.friendlyName);

        //subText
        if (holder.subtitle != null)
          holder.subtitle.setVisibility(View.GONE);

        if (holder.icon != null)
        {
          holder.icon.setImageResource(AndroidUtils.getResourceId(context, "drawable", "btn_check_buttonless_off_amazon_dark"));
          // Set as selected if item should be selected
          if (selectedItems.contains(i))
            holder.icon.setVisibility(View.VISIBLE);
          else
            holder.icon.setVisibility(View.INVISIBLE);
        }
      }

      return row;
    }

  }

  /**
   * The clicked view's tag must hold the DeviceItem set in getView, since it is cast and passed
   * straight to onItemClicked.
   */
  public class DeviceClickListener implements View.OnClickListener
  {

    @Override
    public void onClick(View v)
    {
      AppLog.debug(TAG, "ClickListener:onClick:" + v, null);

      final DeviceItem item = (DeviceItem)v.getTag();
      onItemClicked(item); //handle interaction
    }
  }
}
