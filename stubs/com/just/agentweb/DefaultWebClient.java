/* Stand-in for AgentWeb's DefaultWebClient: how another app is opened. */
package com.just.agentweb;

public class DefaultWebClient {
    /**
     * Only ASK here; the real enum also has DERECT and DISALLOW.
     */
    public enum OpenOtherPageWays { ASK }
}
