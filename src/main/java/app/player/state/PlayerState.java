/*
 * Player state contract: dispatch calls doAction, and jump calls exit then enter.
 */
package app.player.state;

public interface PlayerState {
    public void doAction(int action);
    public void enter(int parm);
    public void exit();
}
