/*
 * Callbacks the adapter and picker use to report selection changes, confirmed selections on
 * dismiss, and empty/non-empty list changes.
 */
package device.source;

import android.view.View;

import app.device.rpc.Device;

import java.util.List;

public abstract interface DeviceListListener
{

  void onDeviceDeselected(View parent, Device device, String serviceId);

  void onDeviceSelected(View parent, Device device, String serviceId);

  void onSelectionConfirmed(View parent, List<Device> devices, List<String> serviceIds);

  void onEmptyStateChanged(View parent, boolean hasDevices);

}
