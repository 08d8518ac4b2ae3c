/*
 * Asks JmDNS to resolve one named service of the given type once the manager has started. Before
 * the start it returns without logging, unlike the other tasks.
 */
package app.discovery.mdns;

import javax.jmdns.impl.JmDNSImpl;
import app.support.AppLog;

public class ResolveServiceTask implements java.lang.Runnable {
    public final MdnsManager jmdnsManager;

    public final String serviceType;

    public final String serviceName;

    public final String subtype;

    public ResolveServiceTask(MdnsManager jmdnsManager, String serviceType, String serviceName, String subtype) {
        this.jmdnsManager = jmdnsManager;
        this.serviceType = serviceType;
        this.serviceName = serviceName;
        this.subtype = subtype;
    }

    @Override
    public void run(){
        if (jmdnsManager.started == false) {
            return;
        }

        MdnsManager.JmdnsRegistration registration = jmdnsManager.registration;
        AppLog.i("JmdnsManager",
                String.format("Requesting to resolve service Service Type: %s Service Name: %s Subtype: %s",
                        this.serviceType, this.serviceName, this.subtype),
                null);
        // The cast relies on StartTask having created a JmDNSImpl. The cache is cleaned and the
        // type registered before the info request, and the subtype is used only in the log message
        // above.
        JmDNSImpl jmdns = (JmDNSImpl) registration.jmdns;
        jmdns.cleanCache();
        jmdns.registerServiceType(this.serviceType);
        jmdns.requestServiceInfo(this.serviceType, this.serviceName, false);
    }

}
