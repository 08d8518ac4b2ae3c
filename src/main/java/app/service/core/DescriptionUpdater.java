/*
 * Lets a service replace its description by using a description builder and a list of language
 * strings.
 */
package app.service.core;

import app.device.rpc.DescriptionBuilder;

import java.util.List;

public interface DescriptionUpdater extends Service2 {
    void updateDescription(DescriptionBuilder builder, List<String> languages) throws org.apache.thrift.TException;
}
