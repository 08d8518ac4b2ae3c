/*
 * Prepares the picker's adapter and shows a popup or dialog, returning early when a dialog is
 * already showing. It empties the rows, selection and helper data-source list, then points the
 * helper's default data source at the picker's service ids. Next it attaches each picker data
 * source once, marks the initial devices selected, and shows a ListPicker or DialogPicker
 * depending on the layout mode.
 */
package device.source;

import app.device.rpc.Device;
import app.support.AppLog;
import app.util.AndroidUtils;

import java.util.Arrays;

public class PickerInitializer implements Runnable
{
  public final DevicePicker picker;

public PickerInitializer(DevicePicker picker)
  {
    this.picker = picker;
  }

  @Override
  public void run()
  {
    if (picker.dialog != null && picker.dialog.isShowing())
    {
      // dialog is already showing
      return;
    }

    picker.adapter.setListener(null);

    // Emptying the helper's list lets each picker data source be attached again below.
    picker.adapter.helper.dataSources.clear();
    //Clear devices
    picker.adapter.helper.adapter.clear();

    AppLog.debug("DeviceListArrayAdapter", "setServiceIds", null);
    picker.adapter.helper.setServiceIds(picker.serviceIds);

    for (DataSource ds : picker.dataSources)
    {
      AppLog.debug("DeviceListArrayAdapter", "addDataSource", null);
      DeviceListArrayAdapterHelper helper = picker.adapter.helper;
      AppLog.debug("DeviceListArrayAdapterHelper", "addDataSource", null);
      // The contains check keeps a data source that appears twice in picker.dataSources from being
      // registered and filled twice.
      if (!helper.dataSources.contains(ds))
      {
        ds.addListener(helper);
        helper.dataSources.add(ds);
        helper.filterAndAddDevices(ds.getDevices());
      }
    }

    picker.adapter.setListener(picker.listener);
    AppLog.debug("DeviceListArrayAdapter", "setMultiSelect", null);
    picker.adapter.multiSelect = picker.multiSelect;

    // When there are no initial devices a placeholder device is put in the list
    if (picker.devices == null || picker.devices.isEmpty())
    {
      // The preselected entry is then the local device returned by
      // AndroidUtils.getLocalDevice(false).
      picker.devices = Arrays.asList(AndroidUtils.getLocalDevice(false));
    }

    AppLog.debug("DeviceListArrayAdapter", "setInitialDevices", null);
    if (picker.devices != null)
    {
      for (Device d : picker.devices)
      {
        picker.adapter.setSelected(d, true);
      }
      picker.adapter.notifyDataSetChanged();
    }

    // Popup layouts get a ListPicker and all others a DialogPicker, matching the row layout the
    // adapter chose in its constructor.
    if (AndroidUtils.usesPopupLayout(picker.context))
    {
      picker.dialog = new PickerPopup.ListPicker();
    }
    else
    {
      picker.dialog = new PickerPopup.DialogPicker();
    }

    picker.dialog.show(
          picker.context,
          picker.anchorView,
          picker.adapter,
          picker.itemClickListener,
          picker.dismissListener,
          picker.title,
          picker.description,
         picker.dialogView);
  }
}
