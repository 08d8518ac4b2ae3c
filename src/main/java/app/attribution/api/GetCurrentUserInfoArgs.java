package app.attribution.api;

/** Marks the attribution source that reads the channel info embedded in the installed APK. */
public interface GetCurrentUserInfoArgs {
}
