/*
 * Builds a dependency-injection container from the components that registrars supply, plus any
 * extra ones, and adds its own event bus as the first component. The constructor collects the
 * components and orders them through DependencySorter. It then maps each provided interface to a
 * shared lazy provider and checks that every required dependency has a provider, throwing
 * DependencyException if one does not. Lookups use two maps: one holds a single provider per
 * interface for get and getProvider, and the other keeps every provider per interface for setOf.
 * After construction, initialize must be called to create eager components and release the events
 * the bus held back until then.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * The {@link ComponentRuntime} is an implementation of {@link ComponentContainer}.
 */
public final class ComponentRuntime implements ComponentContainer {

    /**
     * Holds one provider per interface; when several components provide the same interface, put
     * keeps the one registered last in sorted order.
     */
    private final Map<Class<?>, Lazy<?>> providers = new HashMap<>();
    /**
     * Holds every provider of each interface in registration order, and backs setOf and
     * setOfProvider.
     */
    private final Map<Class<?>, List<Lazy<?>>> setProviders = new HashMap<>();
    private final List<Component<?>> components;
    private final EventBus eventBus;

    /**
     * Creates a runtime from the given registrars and additional components; the supplied
     * executor is used by the event bus.
     */
    public ComponentRuntime(
            Executor executor,
            Iterable<ComponentRegistrar> registrars,
            Component<?>... additionalComponents) {
        // Created first because the bus itself is registered as a component just below.
        eventBus = new EventBus(executor);

        List<Component<?>> unprocessedComponents = new ArrayList<>();
        // The bus is offered as a ready instance under three interfaces, so other components can
        // declare a dependency on Subscriber or Publisher alone.
        unprocessedComponents.add(Component.of(
                eventBus, EventBus.class, Subscriber.class, Publisher.class));
        for (ComponentRegistrar registrar : registrars) {
            unprocessedComponents.addAll(registrar.getComponents());
        }
        for (Component<?> component : additionalComponents) {
            unprocessedComponents.add(component);
        }
        // Registration follows the order DependencySorter returns, and the list cannot be changed
        // afterwards.
        this.components = Collections.unmodifiableList(DependencySorter.sorted(unprocessedComponents));

        for (Component<?> component : components) {
            registerComponent(component);
        }

        // Runs only after every component is registered, so a dependency is found wherever its
        // provider sits in the list; optional dependencies are not checked here.
        validateDependencies();
    }

    private void validateDependencies() {
        for (Component<?> component : components) {
            for (Dependency dependency : component.getDependencies()) {
                if (dependency.isRequired() && !providers.containsKey(dependency.getInterface())) {
                    throw new DependencyException(
                            String.format("Unsatisfied dependency for component %s: %s",
                                    component,
                                    dependency.getInterface()));
                }
            }
        }
    }

    private <T> void registerComponent(Component<T> component) {
        // All interfaces of the component share this one Lazy, and the factory receives a
        // RestrictedComponentContainer for this component instead of the runtime itself; the
        // factory runs only when the Lazy is asked for its value.
        Lazy<T> provider = new Lazy<>(() -> component.getFactory().create(
                new RestrictedComponentContainer(component, this)));
        for (Class<? super T> iface : component.getProvidedInterfaces()) {
            providers.put(iface, provider);
            if (!setProviders.containsKey(iface)) {
                setProviders.put(iface, new ArrayList<>());
            }
            setProviders.get(iface).add(provider);
        }
    }

    @Override
    public final Object get(Class anInterface) {
        Provider<?> provider = getProvider(anInterface);
        // Returns null for an interface that no component provides, instead of throwing.
        return provider == null ? null : provider.get();
    }

    /**
     * Instantiates all components marked as always eager, and those marked as eager in the
     * default app when {@code isDefaultApp} is set, then publishes the pending events.
     *
     * @param isDefaultApp whether currently initialized {@code FirebaseApp} is default.
     */
    public final void initialize(boolean isDefaultApp) {
        for (Component<?> component : components) {
            // Example: a component that is eager only in the default app is created here when
            // isDefaultApp is true, and otherwise waits for its first lookup.
            final boolean isEager =
                    component.isAlwaysEager()
                            || (component.isEagerInDefaultApp() && isDefaultApp);
            if (isEager) {
                // Instantiate the component through its first provided interface.
                get(component.getProvidedInterfaces().iterator().next());
            }
        }
        // Draining after the eager components exist puts in place any subscriptions made while
        // creating them before the held-back events are delivered.
        eventBus.drainPendingEvents();
    }

    @Override
    public final <T> Provider<T> getProvider(Class<T> anInterface) {
        Preconditions.checkNotNull(anInterface, "Null interface requested.");
        // Unchecked cast; the result is null when no component provides the interface.
        return (Provider<T>) providers.get(anInterface);
    }

    @Override
    public final <T> Set<T> setOf(Class<T> anInterface) {
        return setOfProvider(anInterface).get();
    }

    /**
     * The instances of every component that provides the interface, an empty set when none does.
     */
    @Override
    public final <T> Provider<Set<T>> setOfProvider(Class<T> anInterface) {
        // Builds a new HashSet on each get, so it reflects the providers at call time, and equal
        // instances from different components collapse into one element.
        return () -> {
            Set<T> instances = new HashSet<>();
            if (setProviders.containsKey(anInterface)) {
                for (Lazy<?> provider : setProviders.get(anInterface)) {
                    instances.add(anInterface.cast(provider.get()));
                }
            }
            return instances;
        };
    }
}
