package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds one space-separated "name/version" string from every registered LibraryVersion, then
 * appends the entries reported by GlobalLibraryVersionRegistrar.
 */
public class DefaultUserAgentPublisher implements UserAgentPublisher {

    /**
     * Built once in the constructor from the container's set; only the registrar part is rebuilt
     * on each call.
     */
    private final String javaSDKVersionUserAgent;
    /**
     * Read on every getUserAgent() call, so entries added after construction still appear.
     */
    private final GlobalLibraryVersionRegistrar gamesSDKRegistrar;

    DefaultUserAgentPublisher(Set<LibraryVersion> libraryVersions, GlobalLibraryVersionRegistrar gamesSDKRegistrar) {
        this.javaSDKVersionUserAgent = toUserAgent(libraryVersions);
        this.gamesSDKRegistrar = gamesSDKRegistrar;
    }

    /**
     * The component receives all LibraryVersion instances as a set, so each library that registers
     * one adds one entry.
     */
    public static Component<UserAgentPublisher> component() {
        Component.Builder<UserAgentPublisher> builder = Component.builder(UserAgentPublisher.class);
        builder.add(Dependency.setOf(LibraryVersion.class));
        builder.factory(
                container ->
                        new DefaultUserAgentPublisher(
                                container.setOf(LibraryVersion.class),
                                GlobalLibraryVersionRegistrar.getInstance()));
        return builder.build();
    }

    /**
     * Entries are joined as getLibraryName()/getVersion() with one space between and none at the
     * end. Two entries give "x/1 y/2"; an empty set gives an empty string.
     */
    private static String toUserAgent(Set<LibraryVersion> infos) {
        StringBuilder toReturn = new StringBuilder();
        for (Iterator<LibraryVersion> it = infos.iterator(); it.hasNext(); ) {
            LibraryVersion info = it.next();
            toReturn.append(info.getLibraryName()).append('/').append(info.getVersion());
            if (it.hasNext()) {
                toReturn.append(' ');
            }
        }
        return toReturn.toString();
    }


    @Override
    public String getUserAgent() {
        // The space is added only when GlobalLibraryVersionRegistrar has entries, so the result
        // never ends with a space.
        if (gamesSDKRegistrar.getRegisteredVersions().isEmpty()) {
            return javaSDKVersionUserAgent;
        } else {
            // Example: container entries "a/1" and registrar entries "g/2" give "a/1 g/2". With an
            // empty container set the result starts with the space.
            return javaSDKVersionUserAgent + " " + toUserAgent(gamesSDKRegistrar.getRegisteredVersions());
        }
    }
}
