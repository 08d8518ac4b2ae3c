package device.source;

import app.device.rpc.Device;
import app.support.AppLog;
import app.support.ThreadUtils;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Feeds the adapter from data sources; every adapter change is posted to the main thread.
 */
public class DeviceListArrayAdapterHelper implements DataSourceListener
{
  private static final String TAG = "DeviceListArrayAdapterHelper";
  public final DeviceListArrayAdapter adapter;
  public final List<DataSource> dataSources;
  public Set<String> serviceIds;
  public DefaultDeviceDataSource defaultDataSource;
  public boolean useDefaults = false;
  public volatile boolean isSetUp = false;
  public DeviceFilter filter;

  public DeviceListArrayAdapterHelper(DeviceListArrayAdapter adapter)
  {
    this.adapter = adapter;
    dataSources = new ArrayList<DataSource>();
  }

  @Override
  public void onDeviceRemoved(final DataSource source, final Device remDevice)
  {
    // run updates on UIThread to ensure thread safety
    AndroidUtils.postOnMainThread(new Runnable() {
      @Override
      public void run()
      {
        AppLog.debug(TAG, "deviceRemoved", null);
        // removeDevice also clears the device's selection.
        adapter.removeDevice(remDevice);

        // update view
        adapter.notifyDataSetChanged();
      }
    });
  }

  /**
   * Null and empty id lists count as the same configuration: old null with new empty reuses the
   * source and refills. Otherwise reuse needs oldDDS.serviceIds.equals(new ids).
   */
  public synchronized void setServiceIds(List<String> serviceIds)
  {
    AppLog.debug(TAG, "setServiceIds : " + serviceIds, null);

    //If the default data source has not been set up yet
    if (defaultDataSource == null)
    {
      // Teardown is a no-op here since there is no current source.
      tearDownDefaultDataSource();
      setUpDefaultDataSource(serviceIds);
    }
    else
    {
      boolean sameSIds = false; //Initialize bool to denote whether same sids exists or not

      DefaultDeviceDataSource oldDDS = defaultDataSource;

      /*check if we're reusing an existing data source based on the combination of service ids
      * Branches
                * 1)If both oldDDS's cached service ids and the new service ids are null/empty,
                * that indicates the same configuration
                * 2)Otherwise, check if the two service id lists are equal
                */

      //If the old DDS's service ids or the new service ids are not null/empty
      if ( ((oldDDS.serviceIds != null) && !oldDDS.serviceIds.isEmpty()) || ((serviceIds != null) && !serviceIds.isEmpty()) )
      {
         //If the old DDS's service ids and new serviceIds are equal
        if(oldDDS.serviceIds != null && oldDDS.serviceIds.equals(serviceIds))
        {
          sameSIds = true;
        }
      }
      else //both old and new service ids are null/empty
      {
        sameSIds = true;
      }

      //If the old service ids are the same, trigger a new fill
      if ( sameSIds )
      {
        AppLog.debug(TAG, "setServiceIds - reusing same defaultDS as sids are the same", null);
        defaultDataSource.requestFill();
      }
      else
      {
        // releases old defaultDataSource and sets up new defaultDataSource
        // associated the new service ids
        tearDownDefaultDataSource();
        setUpDefaultDataSource(serviceIds);
      }
    }
  }

  public final synchronized void setUpDefaultDataSource(List<String> serviceIds)
  {
    AppLog.debug(TAG, "setUpDefaultDataSource - set up new defaultDS", null);
    // Sources come from a shared cache; tearDownDefaultDataSource releases them back, so every set
    // up needs a matching teardown.
    defaultDataSource = DataSourceCache.getDataSource(serviceIds);
    if (!defaultDataSource.listeners.contains(this))
    {
      defaultDataSource.listeners.add(this);
    }
    defaultDataSource.includeLocal = useDefaults;
    // Uses the Set given to setServiceIdSet, not the list passed in here.
    defaultDataSource.setEnabledTransports(this.serviceIds);
    // Setup runs only once enabled; otherwise enable() starts it later. A fill is requested either
    // way.
    if (isSetUp)
    {
      ThreadUtils.runInBackground("DefaultDeviceDataSource_setup", new SetUpTask(defaultDataSource));
    }
    defaultDataSource.requestFill();
  }

  /**
   * Returns null with no default source, an empty id, or an empty-string entry.
   */
  public synchronized String lookupName(String deviceId)
  {
    String ret = null;
    if (defaultDataSource != null)
    {
      if (!AndroidUtils.isEmpty(deviceId))
      {
        String serviceId = defaultDataSource.devices.get(deviceId);
        // an empty entry means no service id is known
        if (!"".equals(serviceId))
        {
          ret = serviceId;
        }
      }
    }
    return ret;
  }

  /**
   * The list is read later on the main thread, so callers must not change it afterwards. One sort
   * and one redraw per batch.
   */
  public final void filterAndAddDevices(final List<Device> devices)
  {
    AppLog.debug(TAG, "filterAndAddToAdapter - received device count:" +
                                                devices.size(), null);
    AndroidUtils.postOnMainThread(new Runnable() {
      public void run()
      {
        AppLog.logEvent(TAG, "DevicePicker_CustomFilter", "Perf Logging", AppLog.LogSink.SpanBoundary.START);

        for (Device d : devices)
        {
          boolean add = true;

          // Devices already listed by id are skipped, so repeated updates add nothing twice.
          if (adapter.getDevicePosition(d) >= 0)
          {
            add = false;
          }
          else if (filter != null && !filter.accepts(d))
          {
            add = false;
          }

          if (add)
          {
            adapter.addDevice(d);
          }
        }

        AppLog.logEvent(TAG, "DevicePicker_CustomFilter", "Perf Logging", AppLog.LogSink.SpanBoundary.END);

        AppLog.logEvent("DeviceListArrayAdapter", "DevicePicker_Sort", "Perf Logging", AppLog.LogSink.SpanBoundary.START);
        Comparator<Device> comparator = adapter.comparator;
        if (comparator != null)
        {
          adapter.sort(comparator);
        }
        AppLog.logEvent("DeviceListArrayAdapter", "DevicePicker_Sort", "Perf Logging", AppLog.LogSink.SpanBoundary.END);

        adapter.notifyDataSetChanged();
      }
    });
  }

  public final synchronized void setServiceIdSet(Set<String> serviceIds)
  {
    AppLog.debug(TAG, "setUp", null);
    this.serviceIds = serviceIds;
  }

  @Override
  public void onDeviceFound(final DataSource source, final Device addDevice)
  {
    AppLog.debug(TAG, "deviceAdded", null);
    // A single device goes through the same filter, dedupe and sort as a full update.
    ArrayList<Device> l = new ArrayList<>();
    l.add(addDevice);
    filterAndAddDevices(l);
  }

  /**
   * Enables this instance. If the default data source is not null, then set
   * it up. Then set the isSetUp bool.
   */
  public synchronized void enable()
  {
    AppLog.debug(TAG, "setUp", null);

    if (defaultDataSource != null)
    {
      ThreadUtils.runInBackground("DefaultDeviceDataSource_setup", new SetUpTask(defaultDataSource));
    }

    isSetUp = true;
  }

  public final synchronized void tearDownDefaultDataSource()
  {
    AppLog.debug(TAG, "tearDownDefaultDataSource - clean up old defaultDS", null);

    if (defaultDataSource != null)
    {
      defaultDataSource.listeners.remove(this);
      DataSourceCache.releaseDataSource(defaultDataSource);
      defaultDataSource = null;
    }
  }

  /**
   * Releases the cached source; the next setServiceIds builds a fresh one.
   */
  public synchronized void disable()
  {
    AppLog.debug(TAG, "tearDown", null);

    tearDownDefaultDataSource();
    isSetUp = false;
  }

  @Override
  public void onFillComplete(DataSource dataSource)
  {
    AppLog.debug(TAG, "update", null);
    // Only adds new devices; removals arrive separately through onDeviceRemoved.
    filterAndAddDevices(dataSource.getDevices());
  }

}
