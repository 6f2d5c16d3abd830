/*
 * Builds a User-Agent string of space-separated name/version pairs. The injected LibraryVersion
 * set is formatted once in the constructor, and the registry versions are formatted again on each
 * userAgent call.
 */
package app.version;

import java.util.Iterator;
import java.util.Set;

import k4.ComponentDependency;
import k4.ComponentSpec;

/**
 * Builds the User-Agent value from the registered library versions,
 * written as "name/version" pairs separated by spaces.
 */
public class UserAgent implements UserAgentProvider {

    private final String userAgent;
    private final VersionRegistry versions;

    UserAgent(Set set, VersionRegistry versions) {
        this.userAgent = formatAgents(set);
        this.versions = versions;
    }

    public static ComponentSpec component() {
        return ComponentSpec.builder(UserAgentProvider.class)
                .add(ComponentDependency.setOf(LibraryVersion.class))
                .factory(container -> new UserAgent(container.setOf(LibraryVersion.class), VersionRegistry.getInstance()))
                .build();
    }

    /**
     * Order follows set iteration, so {a→1, b→2} gives "a/1 b/2" with no trailing space, and an
     * empty set gives "".
     */
    private static String formatAgents(Set components) {
        StringBuilder builder = new StringBuilder();

        for (Iterator i = components.iterator(); i.hasNext(); ) {
            LibraryVersion component = (LibraryVersion) i.next();

            builder.append(component.getName())
                    .append('/')
                    .append(component.getVersion());
            if (i.hasNext()) {
                builder.append(' ');
            }
        }

        return builder.toString();
    }

    @Override
    public String userAgent() {
        // The registry is read on every call, so versions added to it later still appear, joined
        // by a single space.
        if (versions.getVersions().isEmpty()) {
            return userAgent;
        }
        return userAgent + " " + formatAgents(versions.getVersions());
    }
}
