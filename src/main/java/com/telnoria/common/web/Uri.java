package com.telnoria.common.web;

import com.telnoria.common.util.Functions;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Represents either a URI or a prefix of a URI.
 * A URI prefix will handle all requests matching its path without requiring a separate configuration
 * for each request. 
 */
public class Uri {
    private String path;
    private String controller;
    private String method;
    private boolean authRequired = true;
    private boolean isPrefix = false;
    private List<String> roles;
    
    public Uri(String path, String controller, String method, Boolean authRequired, Boolean isPrefix, String ... roles) {
        this.path = path;
        this.controller = controller;
        this.method = (method == null) ? getMethodName() : method;
        if(authRequired != null) this.authRequired = authRequired;
        if(isPrefix != null) this.isPrefix = isPrefix;
        if(!Functions.empty(roles)) this.roles = Arrays.asList(roles);
    }
    
    /**
     * Finds the Uri object corresponding to a given path. The path must be an exact match or the path 
     * must match a prefix. 
     */
    public static Uri getUri(Map<String, Uri> uriMap, String path) {
        // Try an exact match
        if(uriMap.containsKey(path)) {
            return uriMap.get(path);
        }
        // Try a prefix match
        Uri match = null;
        for(Uri uriCandidate : uriMap.values()) {
            if(uriCandidate.isPrefix && path.startsWith(uriCandidate.path)
                    && (match == null || uriCandidate.path.length() > match.path.length())) {
                // We found a matching prefix
                match = uriCandidate;
            }
        }
        // Longest matching prefix, or null if no match was found
        return match;
    }
    
    private String getMethodName() {
        String[] segments = this.path.trim().substring(1).split("/");
        String methodName="";
        int i=0;
        for(String segment : segments) {
            if(i++==0) {
                methodName += segment;
                continue;
            }
            methodName += segment.substring(0, 1).toUpperCase() + segment.substring(1);
        }
        return methodName;
    }
    
    public Uri(String path, String controller, String method, Boolean authRequired, String ... roles) {
        this(path, controller, method, authRequired, null, roles);
    }

    public Uri(String path, String controller, String method, String ... roles) {
        this(path, controller, method, null, null, roles);
    }

    public Uri(String path, String controller, String method, Boolean authRequired) {
        this(path, controller, method, authRequired, null, (String[])null);
    }
    
    public Uri(String path, String ... roles) {
        this(path, null, null, null, null, roles);
    }

    public Uri(String path, boolean authRequired, String ... roles) {
        this(path, null, null, authRequired, null, roles);
    }
    
    public Uri(String path, boolean authRequired, boolean isPrefix, String ... roles) {
        this(path, null, null, authRequired, isPrefix, roles);
    }

    public String getPath() {
        return path;
    }

    public String getController() {
        return controller;
    }

    public String getMethod() {
        return method;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    public boolean isPrefix() {
        return isPrefix;
    }

    public List<String> getRoles() {
        return roles;
    }
}
