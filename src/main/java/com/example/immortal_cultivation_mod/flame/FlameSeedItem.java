package com.example.immortal_cultivation_mod.flame;

import net.minecraft.world.item.Item;

/** The seed of one kind of special flame. */
public class FlameSeedItem extends Item {
    private final FlameKind kind;

    public FlameSeedItem(FlameKind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public FlameKind kind() {
        return kind;
    }
}
