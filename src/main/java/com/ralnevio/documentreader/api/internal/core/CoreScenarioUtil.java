/*
 * Holds one static list guarded by the class lock: setScenarios replaces its contents, and the
 * queries scan it for emptiness, a UV torch flag or a name match.
 */
package com.ralnevio.documentreader.api.internal.core;

import com.ralnevio.documentreader.api.DocumentReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The scenarios the core reported at initialization.
 */
public class CoreScenarioUtil {
    private static final List<CoreDetailedScenario> scenarios = new ArrayList<>();

    public static synchronized void setScenarios(List<CoreDetailedScenario> list) {
        // Clear and add run under one lock, so no reader sees a half-filled list; the caller's
        // entries are copied into this list rather than the list itself being kept.
        scenarios.clear();
        scenarios.addAll(list);
    }

    public static synchronized boolean isScenariosExist() {
        return !scenarios.isEmpty();
    }

    public static synchronized boolean hasAnyScenarioWithUvTorch() {
        for (CoreDetailedScenario scenario : scenarios) {
            if (scenario.uvTorch) return true;
        }
        return false;
    }

    public static synchronized void clearScenarios() {
        scenarios.clear();
    }

    /**
     * The scenario named in processParams().scenario, or null when the core has none of that
     * name.
     */
    public static synchronized CoreDetailedScenario getDefaultScenario() {
        String name = DocumentReader.Instance().processParams().getScenario();
        for (CoreDetailedScenario scenario : scenarios) {
            // The match is case-sensitive and the first of duplicate names wins; a null scenario
            // name in processParams matches nothing.
            if (scenario.name.equals(name)) return scenario;
        }
        return null;
    }
}
