package com.google.firebase.platforminfo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The publisher component of DefaultUserAgentPublisher joins the "name/version" entries that the
 * LibraryVersionComponent components put in the set, in a firebase-components runtime (nothing
 * registers with the global GlobalLibraryVersionRegistrar). The set has no order, so the entries
 * are compared sorted.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformInfoComponentsTest {

    private static String joined(Component<?>... libraries) {
        // copyOf adds two null slots, filled next with the Context and the publisher.
        Component<?>[] components = Arrays.copyOf(libraries, libraries.length + 2);
        // fromContext entries read the package name from this Context component.
        components[libraries.length] = Component.of(RuntimeEnvironment.getApplication(), Context.class);
        components[libraries.length + 1] = DefaultUserAgentPublisher.component();
        // Runnable::run does any eager work on the calling thread; no registrars, so only the
        // listed components exist.
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run,
                Collections.<ComponentRegistrar>emptyList(), components);
        return runtime.get(UserAgentPublisher.class).getUserAgent();
    }

    @Test
    public void joinsTheRegisteredLibrariesOrNone() {
        String two = joined(LibraryVersionComponent.create("fire-core", "20.1.0"),
                LibraryVersionComponent.fromContext("fire-android", context -> context.getPackageName()));
        // Entries are joined by single spaces.
        List<String> entries = Arrays.asList(two.split(" "));
        Collections.sort(entries);
        assertEquals(Arrays.asList("fire-android/" + RuntimeEnvironment.getApplication().getPackageName(),
                "fire-core/20.1.0"), entries);

        // With no library components the user agent is the empty string.
        assertEquals("", joined());
    }
}
