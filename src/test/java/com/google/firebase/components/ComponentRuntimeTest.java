/*
 * Checks how ComponentRuntime builds components from registrars and from components passed in
 * directly, resolves their dependencies, and delivers events published during construction. The
 * clock and store factories both append to the shared made list, so the order of entries shows the
 * order in which the runtime ran them. The clock needs the runtime's Publisher and the store needs
 * the clock. With the DIRECT executor, events are handled on the calling thread, so anything
 * delivered can be checked right after the call returns.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public class ComponentRuntimeTest {
    interface Clock {
    }

    interface Store {
    }

    interface Unknown {
    }

    /**
     * Runs each task on the calling thread, so events published during initialize are delivered
     * before it returns.
     */
    private static final Executor DIRECT = Runnable::run;
    /**
     * JUnit creates a new test instance for each test, so this list starts empty every time.
     */
    private final List<String> made = new ArrayList<>();

    /**
     * Builds a clock that requires the Publisher and declares String events. Its factory records
     * "clock" and then publishes one event. The clock is eager only when asked.
     */
    private Component<Clock> clock(boolean eager) {
        Component.Builder<Clock> builder = Component.builder(Clock.class)
                .add(Dependency.required(Publisher.class))
                .publishes(String.class)
                .factory(container -> {
                    made.add("clock");
                    container.get(Publisher.class).publish(new Event<>(String.class, "clock made"));
                    return new Clock() {
                    };
                });
        // Only the eager variant is made by initialize without anyone asking for it.
        return (eager ? builder.alwaysEager() : builder).build();
    }

    /**
     * The store is always eager and requires the clock, so making it forces the clock to be made
     * first.
     */
    private Component<Store> store() {
        return Component.builder(Store.class)
                .add(Dependency.required(Clock.class))
                .factory(container -> {
                    made.add("store needs " + (container.get(Clock.class) != null ? "clock" : "nothing"));
                    return new Store() {
                    };
                })
                .alwaysEager()
                .build();
    }

    @Test
    public void componentsFromRegistrarsAndAddedOnesResolveToOneInstanceEach() {
        // The clock comes from a registrar and the store is passed in directly; the test expects
        // both sources to be resolved together.
        ComponentRegistrar registrar = () -> Collections.<Component<?>>singletonList(clock(false));
        ComponentRuntime runtime = new ComponentRuntime(DIRECT, Collections.singletonList(registrar), store());

        Store store = (Store) runtime.get(Store.class);
        // A second get returns the same object, so the factory ran only once.
        assertSame(store, runtime.get(Store.class));
        assertSame(runtime.get(Clock.class), runtime.getProvider(Clock.class).get());
        assertEquals(1, runtime.setOf(Clock.class).size());
        // A type with no component gives null rather than an exception.
        assertNull(runtime.get(Unknown.class));
    }

    @Test
    public void initializeMakesEagerComponentsInDependencyOrderAndDeliversEventsOnceAfter() {
        // The store is listed first but depends on the clock, so the clock is made first.
        ComponentRuntime runtime = new ComponentRuntime(DIRECT, Collections.<ComponentRegistrar>emptyList(), store(), clock(true));
        List<String> heard = new ArrayList<>();
        ((Subscriber) runtime.get(Subscriber.class)).subscribe(String.class, event -> heard.add(event.getPayload() + " after " + made.size()));

        runtime.initialize(true);

        assertEquals(2, made.size());
        assertEquals("clock", made.get(0));
        assertEquals(Collections.singletonList("clock made after 2"), heard);
        // Calling initialize again must not deliver the event a second time.
        runtime.initialize(true);
        assertEquals(1, heard.size());
    }

    @Test
    public void missingRequiredDependencyOrCycleFailsConstruction() {
        try {
            // The store's required clock is absent, so construction itself throws.
            new ComponentRuntime(DIRECT, Collections.<ComponentRegistrar>emptyList(), store());
            fail("the store's clock is missing");
        } catch (DependencyException expected) {
        }
        // This clock requires the store, which already requires a clock, so the two form a cycle.
        Component<Clock> clockNeedingStore = Component.builder(Clock.class)
                .add(Dependency.required(Store.class)).factory(container -> new Clock() {
                }).build();
        try {
            new ComponentRuntime(DIRECT, Collections.<ComponentRegistrar>emptyList(), store(), clockNeedingStore);
            fail("the clock and the store need each other");
        } catch (DependencyException expected) {
        }
    }
}
