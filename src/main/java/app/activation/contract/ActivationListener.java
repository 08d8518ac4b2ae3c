/*
 * Lifecycle callbacks for activation: start, configuration with an ActivationConfig, then stop.
 */
package app.activation.contract;

import app.activation.contract.config.ActivationConfig;

public interface ActivationListener {
    void onStart();
    void onConfigure(ActivationConfig config);
    void onStop();
}
