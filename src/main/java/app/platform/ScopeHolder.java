/*
 * Interface that declares only a scope enum and an empty nested marker interface.
 */
package app.platform;

public interface ScopeHolder {
  
  enum ScopeType {
    AppLocal,
      DeviceGlobal,
      Default;
  }

  interface Marker {
  }
  

}
