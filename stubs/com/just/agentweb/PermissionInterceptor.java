/* Stand-in for AgentWeb's PermissionInterceptor: true refuses a page's request. */
package com.just.agentweb;

public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
