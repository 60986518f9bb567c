package com.example.immortal_cultivation_mod.attachment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/** Cultivation realms and their levels: the mortal level, then early, middle and late stages of each realm. */
public final class CultivationLevels {
    public static final List<String> REALMS = List.of(
            "凡人", "练气", "筑基", "金丹", "元婴", "化神", "炼虚", "合体", "大乘", "渡劫");
    private static final List<String> STAGES = List.of("初期", "中期", "后期");
    private static final Map<String, LevelDef> LEVELS = new LinkedHashMap<>();

    static {
        LEVELS.put(REALMS.getFirst(), new LevelDef(REALMS.getFirst(), 0, 20.0D));
        for (int realm = 1; realm < REALMS.size(); realm++) {
            for (int stage = 0; stage < STAGES.size(); stage++) {
                String name = REALMS.get(realm) + STAGES.get(stage);
                // Each realm multiplies vitality by 1.5; each stage within it adds a tenth.
                LEVELS.put(name, new LevelDef(name, realm, 20.0D * Math.pow(1.5D, realm) * (1.0D + 0.1D * stage)));
            }
        }
    }

    private CultivationLevels() {
    }

    public record LevelDef(String name, int realmIndex, double maxHp) {
    }

    /** Throws for a name that is no level, so a mistyped key cannot silently scale to nothing. */
    public static LevelDef getLevelDef(String level) {
        LevelDef def = LEVELS.get(level);
        if (def == null) throw new IllegalArgumentException("Unknown cultivation level: " + level);
        return def;
    }

    /** The realm index of a realm name or of one of its levels; -1 when it names none. */
    public static int getRealmIndex(String realmOrLevel) {
        LevelDef def = LEVELS.get(realmOrLevel);
        return def != null ? def.realmIndex() : REALMS.indexOf(realmOrLevel);
    }

    public static Component realmDisplayName(String realm) {
        return Component.translatable("realm.immortal_cultivation_mod." + getRealmIndex(realm));
    }
}
