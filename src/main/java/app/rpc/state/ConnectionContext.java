/*
 * Memberless type; client proxies pass an instance along as per-connection metrics when they write
 * and read values.
 */
package app.rpc.state;

public interface ConnectionContext {

}
