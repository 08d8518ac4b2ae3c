/*
 * Defines a named, comparable service that can be started and stopped and that reports its status.
 */
package app.device;

public interface ManagedService extends Comparable<ManagedService> {
  
  public ChannelSettings getStatus();

  public void start();

  public void stop();

  public boolean isRunning();

  public String getName();
}
