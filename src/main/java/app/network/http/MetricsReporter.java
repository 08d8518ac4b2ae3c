/*
 * Receiver for a metric point name, a label and a numeric value.
 */
package app.network.http;

public interface MetricsReporter {

    void report(String pointName, String lable, double moumy);
}
