package app.core.service;

/** Marks the Google Play install-referrer source among the attribution sources. */
public interface GpStarter {
}
