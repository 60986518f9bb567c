package com.example.immortal_cultivation_mod.system;

/**
 * The systems a player can be bound to. Every value can be rolled, so adding one changes the roll.
 */
public enum OuterSystemType {
    DAILY_SIGN_IN,
    DIVINE_GACHA,
    KILL_GROWTH,
    LIFE_SIMULATION,
    SYSTEM_SHOP;

    public String id() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public String translationKey() {
        return "system.immortal_cultivation_mod.type." + id();
    }

    /**
     * Unknown or empty ids fall back to the first type, so a missing save still names a system.
     */
    public static OuterSystemType byId(String id) {
        for (OuterSystemType type : values()) {
            if (type.id().equals(id)) {
                return type;
            }
        }
        return DAILY_SIGN_IN;
    }
}
