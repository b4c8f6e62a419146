package push;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the push service (a host these machines lack): it keeps the alias and the tags
 * bound to this device, as the service would for sending to it.
 */
public final class PushService {
    private static String alias;
    private static final Set<String> tags = new LinkedHashSet<>();

    private PushService() {
    }

    public static void bindAlias(String newAlias) {
        alias = newAlias;
    }

    public static void unbindAlias(String oldAlias) {
        if (oldAlias != null && oldAlias.equals(alias)) {
            alias = null;
        }
    }

    public static void addTag(String tag) {
        if (tag != null && !tag.isEmpty()) {
            tags.add(tag);
        }
    }

    public static void deleteTag(String tag) {
        tags.remove(tag);
    }

    public static String getAlias() {
        return alias;
    }

    public static Set<String> getTags() {
        return tags;
    }
}
