package app.version;

import android.content.Context;

import k4.ComponentDependency;
import k4.ComponentSpec;

/**
 * Factories for library version components.
 */
public abstract class ComponentRegistrations {

    /**
     * Registers a {@link LibraryVersion} value in the component container.
     * Version can be provided in any format.
     *
     * @param name name of a component (e.g. some library / sdk name)
     * @param version any string containing version information
     * @return component which represents version information
     */
    public static ComponentSpec versionComponent(String name, String version) {
        // Name and version are fixed now and added to the LibraryVersion set that UserAgent
        // collects.
        return ComponentSpec.intoSet(LibraryVersion.create(name, version), LibraryVersion.class);
    }

    /**
     * Extracts a version from the provided {@link Context} (using the passed {@link ContextVersionSource} strategy)
     * and registers it in the component container.
     *
     * @param name name of a component to register (e.g. some library / sdk name)
     * @param source extraction strategy — the source of the version string for a target component
     * @return component which represents version information
     * @see ContextVersionSource
     * @see #versionComponent(String, String)
     */
    public static ComponentSpec contextComponent(final String name, final ContextVersionSource source) {
        // The version is read only when the container runs this factory. The required Context
        // dependency supplies the argument to source.getValue.
        return ComponentSpec.intoSetBuilder(LibraryVersion.class)
                .add(ComponentDependency.required(Context.class))
                .factory(container ->
                        LibraryVersion.create(name, source.getValue(container.get(Context.class))))
                .build();
    }

    /**
     * Strategy interface for extracting a version from a Context.
     */
    public interface ContextVersionSource {
        /**
         * The argument is the container's Context, passed as Object, so implementations cast it
         * themselves.
         */
        String getValue(Object context);
    }
}
