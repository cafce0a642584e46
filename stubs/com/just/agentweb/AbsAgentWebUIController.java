// Stand-in for AgentWeb (com.just.agentweb.AbsAgentWebUIController): the page's dialogs and prompts (none on this host).
package com.just.agentweb;

public abstract class AbsAgentWebUIController {
}
