/*
 * Holds a fixed list of spell ids, each paired with the cultivation level a learner needs. Both
 * lookups walk the list in order, so get returns the first entry with a given id and ids lists
 * every id in declaration order.
 */
package com.example.immortal_cultivation_mod.spell;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** The spells that scrolls teach, each with the cultivation level needed to learn it. */
public final class ModSpells {
    public record SpellDef(String id, String requiredLevel) {
    }

    /**
     * Entries are listed from the lowest required level to the highest. List.of makes the list
     * unmodifiable.
     */
    private static final List<SpellDef> SPELLS = List.of(
            new SpellDef("fireball", "练气一层"),
            new SpellDef("qi_gathering", "练气一层"),
            new SpellDef("wind_blade", "练气三层"),
            new SpellDef("lingbeng", "筑基初期"),
            new SpellDef("earth_escape", "筑基中期"),
            new SpellDef("yufeng_jue", "筑基后期"),
            new SpellDef("dielang_shield", "金丹初期"),
            new SpellDef("zhenshan_palm", "金丹中期"),
            new SpellDef("dingshen", "金丹后期"),
            new SpellDef("wulei_zhengfa", "元婴初期"),
            new SpellDef("chiyan_longjuan", "元婴中期"),
            new SpellDef("tianguang_guansha", "化神初期"),
            new SpellDef("xuying_ta", "炼虚初期"),
            new SpellDef("shanbeng_yin", "合体初期"),
            new SpellDef("liuguang_jianying", "大乘初期"),
            new SpellDef("wulei_hongding", "渡劫初期")
    );

    private ModSpells() {
    }

    /** Null for an unknown id. */
    @Nullable
    public static SpellDef get(String id) {
        // A linear scan. A null id yields null, because a non-null id never equals null.
        return SPELLS.stream().filter(spell -> spell.id().equals(id)).findFirst().orElse(null);
    }

    public static List<String> ids() {
        return SPELLS.stream().map(SpellDef::id).toList();
    }
}
