package app.core.service;

/** Marks the Huawei install-referrer source among the attribution sources. */
public interface HuaweiStarter {
}
