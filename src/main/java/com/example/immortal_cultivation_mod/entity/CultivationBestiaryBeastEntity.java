package com.example.immortal_cultivation_mod.entity;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** One of the bestiary's smaller beasts; its kind follows from its entity type. */
public class CultivationBestiaryBeastEntity extends RealmBeastMonster {
    public CultivationBestiaryBeastEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public BestiaryBeastKind kind() {
        return BestiaryBeastKind.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(getType()).getPath().toUpperCase(Locale.ROOT));
    }

    /**
     * The rat keeps to earth and the scorpion to sand; the deer grazes under open sky by day; the owl needs no
     * perch but hunts at night in the Overworld; the tortoise takes any floor.
     */
    public static boolean checkSpawnRules(EntityType<CultivationBestiaryBeastEntity> type, ServerLevelAccessor level,
            MobSpawnType reason, BlockPos pos, RandomSource random) {
        BestiaryBeastKind kind = BestiaryBeastKind.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath().toUpperCase(Locale.ROOT));
        if (kind == BestiaryBeastKind.EMBER_FEATHER_FIRE_OWL) {
            return level.getLevel().dimension() != Level.OVERWORLD || level.getLevel().isNight();
        }
        if (!Monster.checkAnyLightMonsterSpawnRules(type, level, reason, pos, random)) return false;
        BlockState floor = level.getBlockState(pos.below());
        return switch (kind) {
            case GREEN_PATTERNED_SPIRIT_DEVOURING_RAT -> floor.is(BlockTags.DIRT);
            case RED_BACKED_IRON_SCALE_SCORPION -> floor.is(Blocks.SAND) || floor.is(Blocks.RED_SAND);
            case WIND_FEATHER_CLIFF_DEER -> level.canSeeSky(pos) && !level.getLevel().isNight();
            default -> true;
        };
    }
}
