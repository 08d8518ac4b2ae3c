/*
 * Ties the list adapter to a connection lifecycle and to a popup or dialog. The helper that feeds
 * devices into the adapter is enabled when connectionState becomes 1, through the connection
 * callback or onAttached. It is disabled on disconnect or onDetached. PickerInitializer reads the
 * public fields to fill the adapter and show the dialog. ItemClickListener routes row clicks to
 * the adapter, and DismissListener turns the selection into an onSelectionConfirmed call.
 */
package device.source;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import app.device.rpc.Device;
import app.service.core.platform.PlatformListener;
import app.service.core.platform.WhisperLinkManager;
import app.support.AppLog;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class DevicePicker implements PickerHost
{
  private static final String TAG = "DevicePicker";
  public final AdapterView.OnItemClickListener itemClickListener;
  public final PopupWindow.OnDismissListener dismissListener;
  public final Context context;
  public final DeviceListArrayAdapter adapter;
  public View anchorView;
  public DeviceListListener listener;
  public final List<DataSource> dataSources = new ArrayList<DataSource>();
  /**
   * Passed to listener callbacks, and enabled or disabled by the adapter as the list becomes
   * non-empty or empty.
   */
  public final View parentView;
  // 0 = disconnected, 1 = connected
  public volatile int connectionState = 0;
  public String title;
  public String description;
  public List<Device> devices;
  public List<String> serviceIds;
  public boolean multiSelect = false;
  /**
   * Set by PickerInitializer, nulled by the adapter after a single-select click, and updated on
   * each adapter data change while non-null.
   */
  public PickerPopup dialog;
  /**
   * Previous row count, kept by the adapter to detect crossings between an empty and a non-empty
   * list.
   */
  public int deviceCount = 0;
  public View dialogView;
  // Receive changes in Calbedor connection state
  public final PlatformListener connectionCallback = new PlatformListener() {
    /**
     * A callback for when an attempt to disconnect fails.
     */
    @Override
    public void onError(int errorCode)
    {
      AppLog.debug(TAG, "onDisconnectFailed", null);
    }

    /**
     * A callback for when we have successfully disconnected.
     */
    @Override
    public void onDisconnected()
    {
      AppLog.debug(TAG, "onDisconnected", null);
      onCalbeDorDisconnected();
    }

    /**
     * A callback for when we have successfully connected.
     */
    @Override
    public void onConnected()
    {
      AppLog.debug(TAG, "onConnected", null);
      onCalbeDorReady();
    }

    /**
     * A callback for when an attempt to connect fails.
     */
    @Override
    public void onStateChanged(int connectionState) {
      // Only logged; this callback leaves connectionState unchanged.
      AppLog.debug(TAG, "onConnectFailed", null);
    }
  };

  /**
   * The connection callback is bound at once so a later connection can enable the helper; title
   * and description are looked up by resource name.
   */
  public DevicePicker(Context context, View parentView)
  {
    AppLog.debug(TAG, "DevicePicker", null);
    this.context = context;
    this.parentView = parentView;
    this.connectionState = 0;
    adapter = new DeviceListArrayAdapter(context);
    AppLog.debug("DeviceListArrayAdapter", "setContainer", null);
    adapter.host = this;
    itemClickListener = new ItemClickListener();
    dismissListener = new DismissListener();

    // When bind returns false, connectionState stays 0 and the helper is not enabled.
    if (!WhisperLinkManager.bind(context, connectionCallback))
    {
      connectionState = 0;
    }

    this.title = context.getResources().getString(AndroidUtils.getResourceId(context, "string", "title_text"));
    this.description = context.getResources().getString(AndroidUtils.getResourceId(context, "string", "title_description"));

  }

  public synchronized void onAttached()
  {
    AppLog.debug(TAG, "onAttachedToWindow", null);

    if (!WhisperLinkManager.bind(context, connectionCallback))
    {
      connectionState = 0;
    }

    // A value of 1 means onConnected already ran, so the helper is enabled here rather than
    // waiting for another callback.
    if (connectionState == 1)
    {
      AppLog.debug("DeviceListArrayAdapter", "setUp", null);
      adapter.helper.enable();
    }
  }

  /**
   * Disabling the helper releases its default data source; resetting connectionState means a later
   * onAttached enables the helper only after onConnected runs again.
   */
  public synchronized void onDetached()
  {
    AppLog.debug(TAG, "tearDown", null);

    AppLog.debug("DeviceListArrayAdapter", "tearDown", null);
    adapter.helper.disable();
    connectionState = 0;

    WhisperLinkManager.unbind(connectionCallback);
  }

  /**
   * Calbedor is connected and ready to provide deviceList.
   */
  private void onCalbeDorReady()
  {
    AppLog.debug(TAG, "onCalbeDorReady", null);
    connectionState = 1;
    AppLog.debug("DeviceListArrayAdapter", "setUp", null);
    adapter.helper.enable();
  }

  /**
   * Calbedor has been disconnected, stop using it until reconnected.
   */
  private void onCalbeDorDisconnected()
  {
    AppLog.debug(TAG, "onCalbeDorDisconnected", null);
    connectionState = 0;
    AppLog.debug("DeviceListArrayAdapter", "tearDown", null);
    adapter.helper.disable();
  }

  /**
   * Builds two lists from selectedItems in the same order, so devices.get(k) pairs with
   * serviceIds.get(k); an entry in serviceIds is null when lookupName finds no service id.
   */
  public class DismissListener implements PopupWindow.OnDismissListener
  {

    @Override
    public void onDismiss()
    {
      AppLog.debug(TAG, "OnDismissListener.onDismiss", null);
      AppLog.debug(TAG, "sendDismissEvent", null);

      AppLog.debug("DeviceListArrayAdapter", "onDetachFromWindow", null);
      AppLog.debug("DeviceListArrayAdapterHelper", "onDetach", null);

      if (listener != null)
      {
        View v = anchorView;

        AppLog.debug("DeviceListArrayAdapter", "getSelection", null);
        List<Device> devices = new ArrayList<Device>();
        for (DeviceItem item : adapter.selectedItems)
        {
          devices.add(adapter.getDevice(item));
        }

        AppLog.debug("DeviceListArrayAdapter", "getServiceIdSelection", null);
        List<String> serviceIds = new ArrayList<String>();
        for (DeviceItem item : adapter.selectedItems)
        {
          serviceIds.add(adapter.helper.lookupName(item.device.uuid));
        }

        listener.onSelectionConfirmed(v, devices, serviceIds);
      }
    }
  }

  /**
   * Rows carry their DeviceItem on the title tag, or on the radio button tag for radio-button
   * rows, and this listener throws when the adapter has no host.
   */
  public class ItemClickListener implements AdapterView.OnItemClickListener
  {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      AppLog.debug(TAG, "onItemClick:" + position + ";" + id, null);

      AppLog.debug("DeviceListArrayAdapter", "handleOnClick", null);
      if (adapter.host == null)
      {
        throw new NullPointerException("DeviceListContainer is null");
      }

      // rows carry the item either on the title or on the radio button
      DeviceListArrayAdapter.ViewHolder holder = (DeviceListArrayAdapter.ViewHolder)view.getTag();
      adapter.onItemClicked(holder.title != null ? (DeviceItem)holder.title.getTag()
                                                 : (DeviceItem)holder.radioButton.getTag());
    }
  }
}
