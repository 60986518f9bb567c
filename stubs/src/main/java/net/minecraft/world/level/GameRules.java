// Stand-in for the host (Minecraft): the boolean game rules the mod reads, with their defaults.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing", true);
    private final Map<Key<?>, BooleanValue> values = new HashMap<>();

    public <T extends BooleanValue> T getRule(Key<T> key) {
        @SuppressWarnings("unchecked")
        T value = (T) values.computeIfAbsent(key, k -> new BooleanValue(k.defaultValue));
        return value;
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public record Key<T>(String getId, boolean defaultValue) {
    }

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value, MinecraftServer server) {
            // The server is ignored here; Minecraft also runs the rule's change callback with it.
            this.value = value;
        }
    }
}
