package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

/**
 * Factories for components that each add one LibraryVersion to the set DefaultUserAgentPublisher
 * reads.
 */
public class LibraryVersionComponent {
    /**
     * Create a component that provides {@link LibraryVersion} for a specific library.
     *
     * @param libraryName    The name of the library.
     * @param libraryVersion The version of the added library.
     */
    public static Component<?> create(String libraryName, String libraryVersion) {
        // The version is fixed when this component is built, not read later.
        return Component.intoSet(LibraryVersion.create(libraryName, libraryVersion), LibraryVersion.class);
    }

    /**
     * Get a {@link Component} that provides {@link LibraryVersion}. The version will be determined
     * using a provided {@link VersionExtractor}.
     *
     * @param libraryName      The name of the library.
     * @param versionExtractor The version extractor to derive values for {@link LibraryVersion}.
     */
    public static Component<?> fromContext(String libraryName,
                                 VersionExtractor<Context> versionExtractor) {
        Component.Builder<LibraryVersion> manifestBuilder = Component.intoSetBuilder(LibraryVersion.class);
        // Context is declared as a required dependency, so the container must be able to provide
        // it.
        manifestBuilder.add(Dependency.required(Context.class));
        // The extractor runs only when the container creates this component, using the container's
        // Context. Calling fromContext() does not read any version.
        manifestBuilder.factory(
                container -> {
                    Context context = container.get(Context.class);
                    // The extractor's result is stored as it is, null included.
                    return LibraryVersion.create(libraryName, versionExtractor.extract(context));
                });

        return manifestBuilder.build();

    }

    /**
     * Extracts version from the context
     */
    public interface VersionExtractor<T> {
        String extract(T context);
    }
}
