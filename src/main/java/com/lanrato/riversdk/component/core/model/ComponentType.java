package com.lanrato.riversdk.component.core.model;

/**
 * The kinds of platform component the SDK routes to: each has its own route paths and handlers.
 */
public enum ComponentType {
    AUTH,
    SOCIAL,
    PURCHASE
}
