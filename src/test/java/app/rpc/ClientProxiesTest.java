package app.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import org.apache.thrift.TServiceClientFactory;
import org.junit.Test;

public class ClientProxiesTest {
    /** The client factory proxy a DeviceConnection makes answers equals and hashCode, so it can be kept in a set. */
    @Test
    public void factoryProxyAnswersObjectMethods() {
        Object factory = Proxy.newProxyInstance(ClientProxies.class.getClassLoader(), new Class[]{TServiceClientFactory.class},
                new ClientProxies.SyntheticFactory<>(Runnable.class));
        Set<Object> factories = new HashSet<>();
        factories.add(factory);
        factories.add(factory);
        assertEquals(1, factories.size());
        assertNotEquals(null, factory.toString());
    }
}
