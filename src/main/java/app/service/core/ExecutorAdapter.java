/*
 * Presents a DefaultService's executor, read at each call, as a LegacyExecutor: execute goes to
 * that executor and shutdown goes to the service's shutdownExecutor.
 */
package app.service.core;

public class ExecutorAdapter implements DefaultService.LegacyExecutor {
    public final DefaultService service;

    public ExecutorAdapter(DefaultService service) {
        this.service = service;
    }

    @Override
    public void execute(Runnable task) {
        service.executor.execute(task);
    }

    @Override
    public void shutdown() {
        service.shutdownExecutor();
    }
}
