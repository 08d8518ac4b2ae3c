/*
 * Builds the lost and found verifiers for one DiscoveryManager, creating the lost verifier first
 * because the found verifier takes it as an argument. started is volatile so other threads see its
 * changes, and it begins as false.
 */
package e.e.a.f.verifier;

import app.discovery.DiscoveryManager;

public class DeviceVerifiers
{
    public DeviceLostVerifier lostVerifier;
    public DeviceFoundVerifier foundVerifier;
    public volatile boolean started;

    public DeviceVerifiers(DiscoveryManager devicemanager)
    {
        lostVerifier = new DeviceLostVerifier(devicemanager);
        foundVerifier = new DeviceFoundVerifier(devicemanager, lostVerifier);
        foundVerifier = foundVerifier;
        lostVerifier = lostVerifier;
        started = false;
    }
}
