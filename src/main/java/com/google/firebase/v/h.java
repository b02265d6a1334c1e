package com.google.firebase.v;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class h {
    /**
     * Create a component that provides {@link g} for a specific library.
     *
     * @param libraryName    The name of the library.
     * @param libraryVersion The version of the added library.
     */
    public static Component<?> a(String libraryName, String libraryVersion) {
        // The version is fixed when this component is built, not read later.
        return Component.intoSet(g.a(libraryName, libraryVersion), g.class);
    }

    /**
     * Get a {@link Component} that provides {@link g}. The version will be determined
     * using a provided {@link a_2}.
     *
     * @param libraryName      The name of the library.
     * @param versionExtractor The version extractor to derive values for {@link g}.
     */
    public static Component<?> b(String libraryName,
                                 a_2<Context> versionExtractor) {
        Component.Builder<g> manifestBuilder = Component.intoSetBuilder(g.class);
        manifestBuilder.add(Dependency.required(Context.class));
        // The extractor runs only when the container creates this component, using the container's
        // Context. Calling b() does not read any version.
        manifestBuilder.factory(
                container -> {
                    Context context = container.get(Context.class);
                    return g.a(libraryName, versionExtractor.a(context));
                });

        return manifestBuilder.build();

    }

    /**
     * Extracts version from the context
     */
    public interface a_2<T> {
        String a(T context);
    }
}
