package app.activation.contract.config;

/** Status listener slot of the activation config; the activation flow declares no calls on it. */
public interface ActivationHelper {
}
