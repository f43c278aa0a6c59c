// Stand-in for Facebook's com.facebook.HttpMethod: the method of a Graph request.
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
