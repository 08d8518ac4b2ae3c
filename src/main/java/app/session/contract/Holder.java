package app.session.contract;

/**
 * 持有者接口
 */
public interface Holder {
}
