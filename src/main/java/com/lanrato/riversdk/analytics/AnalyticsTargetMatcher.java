package com.lanrato.riversdk.analytics;

/**
 * Targets are the same platform when their names are equal.
 */
public final class AnalyticsTargetMatcher {

    private AnalyticsTargetMatcher() {
    }

    public static boolean matches(AnalyticsTarget target, SingleAnalyticsLog log) {
        if (target == null || log == null || log.getAnalyticsTarget() == null) {
            return false;
        }
        String name = target.getName();
        // A target with a null name never matches, not even a log whose target also has a null
        // name.
        return name != null && name.equals(log.getAnalyticsTarget().getName());
    }
}
