// Stand-in for AgentWeb (com.just.agentweb.DefaultWebClient): how links to other apps are opened.
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays { DERECT, ASK, DISALLOW }
}
