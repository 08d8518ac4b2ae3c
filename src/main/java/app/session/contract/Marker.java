/*
 * Chainable builder: add entries singly or from a map, then send.
 */
package app.session.contract;

/**
 * 标记接口
 */
public interface Marker {

    Marker add(String key, Object value);

    Marker addAll(java.util.Map<String, ?> map);

    void send();
}
