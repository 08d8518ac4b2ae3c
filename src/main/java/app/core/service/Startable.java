package app.core.service;

/** Marks the advertising-id (DSP) lookup among the attribution sources. */
public interface Startable {
}
