/*
 * Keeps an ordered list of maps, each pairing a type with an object of that type. A lookup
 * collects the object stored under the requested type from every map, in the order the maps were
 * added.
 */
package app.platform;

import util.text.StringFormatter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FactoryRegistry {

  public List<Map<Class<?>, Object>> factoryMaps = new LinkedList<>();

  public FactoryRegistry() {
  }

  public void addFactories(Map<Class<?>, Object> factories) {
    for (Map.Entry<Class<?>, Object> entry : factories.entrySet()) {
      // Each value must be an instance of its key type. One mismatch throws before the map is
      // added, so none of that map is registered.
      if(!entry.getKey().isAssignableFrom(entry.getValue().getClass())) {
        throw new IllegalArgumentException(
            StringFormatter.newBuilder("Factory ").
                append(entry.getValue().toString()).append(" not of type ").
                append(((Class)entry.getKey()).toString()).
                toString());
      }
    }

    this.factoryMaps.add(factories);
  }

  public <T> List<T> getFactories(Class<T> type) {
    LinkedList<T> ret = new LinkedList<>();

    for (Map<Class<?>, Object> map : this.factoryMaps) {
      if (map.containsKey(type)) {
        ret.add((T)map.get(type));
      }
    }

    return ret;
  }
}
