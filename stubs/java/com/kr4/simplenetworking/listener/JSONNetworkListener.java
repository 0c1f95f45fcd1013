// Stand-in for the outside library simplenetworking (interface
// com.kr4.simplenetworking.listener.JSONNetworkListener), which no registry serves. Written for this
// project from its callers, with only the members they use.
package com.kr4.simplenetworking.listener;

/**
 * Receives the results of JSONNetworkLoader requests, on the main thread.
 */
public interface JSONNetworkListener {

    /**
     * The parsed body of a successful request: a Map, List, String, Double or Boolean (JSON
     * numbers are Doubles), or an object of the Type the request named.
     */
    void JSONLoaded(String requestId, Object data);

    /**
     * The request failed: no connection, an HTTP status of 400 or more, or a body that is not JSON.
     */
    void JSONError(String requestId, String message);

    /**
     * Only requests made with this tag are reported to this listener.
     */
    String getContainerTag();
}
