/*
 * Base type for work handed to Dispatcher's pool or background thread.
 */
package app.thread;

public abstract class Task implements Runnable {

}
