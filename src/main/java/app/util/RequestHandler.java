/*
 * Subclasses implement handleRequest to turn a Request into a Response.
 */
package app.util;

import network.Request;
import network.Response;

public abstract class RequestHandler {

  public abstract Response handleRequest(Request request);

}
