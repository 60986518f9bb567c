/*
 * Declares the mod's blocks in one deferred register: an ore, one spell scroll block per realm,
 * the restriction table, and three dings that differ in collision floor and hardness. The
 * suppliers build blocks only when the register fires. ModBlockEntities reads the scroll map and
 * the table holder from here to bind its block entities to them.
 */
package com.example.immortal_cultivation_mod.block;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    /**
     * Attached to the mod bus by the mod's constructor; the holders here resolve only after this
     * register has fired.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("immortal_cultivation_mod");

    public static final DeferredBlock<Block> SPIRIT_STONE_ORE = BLOCKS.register("spirit_stone_ore",
            () -> new Block(BlockBehaviour.Properties.of().strength(3F)));

    /** One spell scroll block per realm, named like lianqi_spell_scroll. */
    public static final Map<RealmSpellScrollBlock.Realm, DeferredBlock<RealmSpellScrollBlock>> REALM_SPELL_SCROLLS =
            new EnumMap<>(RealmSpellScrollBlock.Realm.class);

    static {
        // The enum map keeps realm order, and each realm name is lowercased into an id, so LIANQI
        // becomes lianqi_spell_scroll.
        for (RealmSpellScrollBlock.Realm realm : RealmSpellScrollBlock.Realm.values()) {
            // The loop variable is fresh on each pass, so each supplier captures its own realm.
            REALM_SPELL_SCROLLS.put(realm, BLOCKS.register(realm.name().toLowerCase(Locale.ROOT) + "_spell_scroll",
                    () -> new RealmSpellScrollBlock(realm, BlockBehaviour.Properties.of().strength(0.5F))));
        }
    }

    public static final DeferredBlock<Block> RESTRICTION_TABLE = BLOCKS.register("restriction_table",
            () -> new RestrictionTableBlock(BlockBehaviour.Properties.of().strength(3.5F)));

    /**
     * Each ding takes its floor shape from DingSealedFloorShapes; hardness rises from 3 for iron
     * to 4 for bronze to 5 for sanyang.
     */
    public static final DeferredBlock<Block> CU_TIE_XIAODING = BLOCKS.register("cu_tie_xiaoding",
            () -> new DingBlock(DingSealedFloorShapes.iron(), BlockBehaviour.Properties.of().strength(3F)));
    public static final DeferredBlock<Block> QINGTONG_YINHUO_DING = BLOCKS.register("qingtong_yinhuo_ding",
            () -> new DingBlock(DingSealedFloorShapes.bronze(), BlockBehaviour.Properties.of().strength(4F)));
    public static final DeferredBlock<Block> CHI_JIN_SANYANG_DING = BLOCKS.register("chi_jin_sanyang_ding",
            () -> new DingBlock(DingSealedFloorShapes.sanyang(), BlockBehaviour.Properties.of().strength(5F)));

    private ModBlocks() {
    }
}
