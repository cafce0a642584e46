// Stand-in for AgentWeb (com.just.agentweb.PermissionInterceptor): may refuse a page's permission request.
package com.just.agentweb;

public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
