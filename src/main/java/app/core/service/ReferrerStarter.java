package app.core.service;

/** Marks the attribution source that is handed a referrer through onReferrer. */
public interface ReferrerStarter {
}
