package app.device;

import y.a.a.n.e_2;

/**
 * Callback that receives an e_2 transport to act on.
 */
public interface ResponseHandler {

  public void handle(e_2 transport);
}
