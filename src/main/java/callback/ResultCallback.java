/*
 * Callback contract that hands a listener an id together with a version string.
 */
package callback;

public interface ResultCallback {

	void onResult(String id, String version);
}
