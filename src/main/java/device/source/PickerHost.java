/*
 * Empty marker type for an adapter's host, which the adapter casts to DevicePicker.
 */
package device.source;

public abstract interface PickerHost
{
}
