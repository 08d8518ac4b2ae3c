/*
 * Empty callback type accepted by MediaController.setControllerCallback; it declares no methods.
 */
package player.core.controller;

public interface ControllerCallback {

}
