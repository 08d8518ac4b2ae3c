/*
 * Empty marker type; each state casts its instance to StateMachine to call jump.
 */
package app.player.state;

public interface StateContext {

}
