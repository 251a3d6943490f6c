package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Orders components so that every component comes after the components providing its
 * dependencies, keeping the input order otherwise.
 */
final class DependencySorter {

    /**
     * Dependencies on interfaces that no component provides are left for the runtime's validation.
     *
     * @throws DependencyException when the components depend on each other in a cycle
     */
    static List<Component<?>> sorted(List<Component<?>> components) {
        Set<Class<?>> provided = new HashSet<>();
        for (Component<?> component : components) {
            provided.addAll(component.getProvidedInterfaces());
        }
        List<Component<?>> remaining = new ArrayList<>(components);
        List<Component<?>> sorted = new ArrayList<>();
        Set<Class<?>> available = new HashSet<>();
        while (!remaining.isEmpty()) {
            boolean progress = false;
            for (Iterator<Component<?>> it = remaining.iterator(); it.hasNext() && !progress; ) {
                Component<?> component = it.next();
                if (dependenciesAvailable(component, provided, available)) {
                    sorted.add(component);
                    available.addAll(component.getProvidedInterfaces());
                    it.remove();
                    progress = true;
                }
            }
            if (!progress) {
                throw new DependencyException("Dependency cycle detected: " + remaining);
            }
        }
        return sorted;
    }

    private static boolean dependenciesAvailable(Component<?> component, Set<Class<?>> provided, Set<Class<?>> available) {
        for (Dependency dependency : component.getDependencies()) {
            Class<?> anInterface = dependency.getInterface();
            if (provided.contains(anInterface) && !available.contains(anInterface)) {
                return false;
            }
        }
        return true;
    }
}
