package app.session.contract;

/**
 * 标记接口
 */
public interface Marker {
}
