// Stand-in for the host (Minecraft): an entity's synched values, defined once per class and kept per entity.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();
    private final Object[] values;

    private SynchedEntityData(Object[] values) {
        this.values = values;
    }

    /** Ids continue from the superclass's, as in the game, so each class in a chain gets its own slots. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = NEXT_IDS.getOrDefault(owner, 0);
        for (Class<?> type = owner.getSuperclass(); id == 0 && type != null; type = type.getSuperclass()) {
            id = NEXT_IDS.getOrDefault(type, 0);
        }
        NEXT_IDS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        return (T) values[key.id()];
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        values[key.id()] = value;
    }

    public static class Builder {
        private final Object[] values = new Object[256];

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values[key.id()] != null) {
                throw new IllegalStateException("Duplicate id value for " + key.id());
            }
            values[key.id()] = value;
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
