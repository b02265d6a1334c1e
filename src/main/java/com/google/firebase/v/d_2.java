package com.google.firebase.v;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds one space-separated "name/version" string from every registered g, then appends the
 * entries reported by e_2.
 */
public class d_2 implements i {

    private final String a;
    private final e_2 b;

    d_2(Set<g> versionInfos, e_2 heartbeatController) {
        this.a = d(versionInfos);
        this.b = heartbeatController;
    }

    /**
     * The component receives all g instances as a set, so each library that registers a g adds one
     * entry.
     */
    public static Component<i> b() {
        Component.Builder<i> builder = Component.builder(i.class);
        builder.add(Dependency.setOf(g.class));
        builder.factory(
                container ->
                        new d_2(
                                container.setOf(g.class),
                                e_2.a()));
        return builder.build();
    }

    /**
     * Entries are joined as b()/c() with one space between and none at the end. Two entries give
     * "x/1 y/2"; an empty set gives an empty string.
     */
    private static String d(Set<g> infos) {
        StringBuilder toReturn = new StringBuilder();
        for (Iterator<g> it = infos.iterator(); it.hasNext(); ) {
            g info = it.next();
            toReturn.append(info.b()).append('/').append(info.c());
            if (it.hasNext()) {
                toReturn.append(' ');
            }
        }
        return toReturn.toString();
    }


    @Override
    public String a() {
        // The space is added only when e_2 has entries, so the result never ends with a space.
        if (b.b().isEmpty()) {
            return a;
        } else {
            return a + " " + d(b.b());
        }
    }
}
