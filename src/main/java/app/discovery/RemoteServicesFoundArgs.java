/*
 * Holds one discovery change: the service descriptions that were added and the sids of services
 * that were removed, printed together as one line by toString.
 */
package app.discovery;

import app.device.rpc.ServiceDescription;

import java.util.HashSet;
import java.util.Set;

import util.text.StringFormatter;

public class RemoteServicesFoundArgs {
	public Set<ServiceDescription> added = new HashSet<ServiceDescription>();
	public Set<String> removed = new HashSet<String>();

	@Override
	public String toString() {
		return StringFormatter.builder("added=")
		        .append(added)
				.append(", removed sid(s)=")
				.append(removed)
		        .toString();
	}
}
