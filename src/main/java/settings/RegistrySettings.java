package settings;

/** Settings for a ListenerRegistry. */
public final class RegistrySettings {
}
