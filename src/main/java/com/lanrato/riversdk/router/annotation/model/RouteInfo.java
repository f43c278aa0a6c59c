package com.lanrato.riversdk.router.annotation.model;

import java.util.Map;

/**
 * One route: its path and group, what kind of target it leads to and the target class.
 */
public class RouteInfo {
    private RouteType type;
    private Class<?> destination;
    private String path;
    private String group;
    /**
     * Parameter names of the target with their types, as the route table gives them.
     */
    private Map<String, Integer> paramsType;

    /**
     * Leaves every field null; the setters below fill it.
     */
    public RouteInfo() {
    }

    public RouteInfo(RouteType type, Class<?> destination, String path, String group, Map<String, Integer> paramsType) {
        this.type = type;
        this.destination = destination;
        this.path = path;
        this.group = group;
        this.paramsType = paramsType;
    }

    /**
     * Used by the generated route tables.
     */
    public static RouteInfo build(RouteType type, Class<?> destination, String path, String group, Map<String, Integer> paramsType) {
        return new RouteInfo(type, destination, path, group, paramsType);
    }

    public RouteType getType() {
        return type;
    }

    /**
     * Setters return this so calls can be chained; paramsType can only be set through the
     * constructor.
     */
    public RouteInfo setType(RouteType type) {
        this.type = type;
        return this;
    }

    public Class<?> getDestination() {
        return destination;
    }

    public RouteInfo setDestination(Class<?> destination) {
        this.destination = destination;
        return this;
    }

    public String getPath() {
        return path;
    }

    public RouteInfo setPath(String path) {
        this.path = path;
        return this;
    }

    public String getGroup() {
        return group;
    }

    public RouteInfo setGroup(String group) {
        this.group = group;
        return this;
    }

    /**
     * May be null: every route table here passes null for it.
     */
    public Map<String, Integer> getParamsType() {
        return paramsType;
    }

    @Override
    public String toString() {
        // paramsType is left out of this text.
        return "RouteInfo{type=" + type + ", destination=" + destination + ", path='" + path + "', group='" + group + "'}";
    }
}
