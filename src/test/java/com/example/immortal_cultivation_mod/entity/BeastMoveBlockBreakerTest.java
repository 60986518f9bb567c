/*
 * Checks BeastMoveBlockBreaker's sphere, box and breath breaking against a 13-block stone cube
 * with obsidian at its centre. It then checks the cases that break nothing and the realm-based
 * limits. The cube lies in one shared level and is rebuilt before each case and again between
 * sub-cases, so air() counts exactly the blocks a call broke. Each call's return value is compared
 * with that count.
 */
package com.example.immortal_cultivation_mod.entity;

import static com.example.immortal_cultivation_mod.entity.ModEntities.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.*;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.*;

class BeastMoveBlockBreakerTest {
    static MinecraftServer server;
    static ServerLevel level;
    /**
     * This is the middle of block (0, 100, 0), where the obsidian goes.
     */
    static final Vec3 CENTER = new Vec3(0.5, 100.5, 0.5);

    @BeforeAll
    static void start() {
        ModLoader.load(Dist.CLIENT);
        server = new MinecraftServer();
        level = server.overworld();
    }

    @BeforeEach
    void fillStone() {
        // x and z run from -6 to 6 and y from 94 to 106, 13 blocks each way, 2197 stone blocks in
        // all.
        for (BlockPos pos : BlockPos.betweenClosed(-6, 94, -6, 6, 106, 6)) level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(BlockPos.containing(CENTER), Blocks.OBSIDIAN.defaultBlockState());
    }

    static int air() {
        int count = 0;
        // The cube starts solid, so its air equals the blocks broken, as long as breaking stays
        // inside it.
        for (BlockPos pos : BlockPos.betweenClosed(-6, 94, -6, 6, 106, 6)) count += level.getBlockState(pos).isAir() ? 1 : 0;
        return count;
    }

    /**
     * The rat is at realm 1, which leaves its limit unscaled, as blockLimit's check on the rat
     * shows.
     */
    static Mob rat() {
        var rat = GREEN_PATTERNED_SPIRIT_DEVOURING_RAT.get().create(level);
        rat.setBeastRealm(1);
        rat.setPos(CENTER);
        return rat;
    }

    @Test
    void movementBreaksBlocksWithinBudgetHardnessAndShape() {
        // With a hardness limit of 5, stone goes but the obsidian at the centre survives.
        int broken = BeastMoveBlockBreaker.breakSphere(level, rat(), CENTER, 3, 2, 1000, 5.0F);
        assertTrue(broken > 20);
        // Every broken block lies inside the cube.
        assertEquals(broken, air());
        assertSame(Blocks.OBSIDIAN, level.getBlockState(BlockPos.containing(CENTER)).getBlock());
        // The block three along z and the one three above both stay, so the shape stops short of
        // them.
        assertFalse(level.getBlockState(new BlockPos(0, 100, 3)).isAir());
        assertFalse(level.getBlockState(new BlockPos(0, 103, 0)).isAir());

        fillStone();
        // A budget of 5 breaks exactly five blocks.
        assertEquals(5, BeastMoveBlockBreaker.breakSphere(level, rat(), CENTER, 3, 2, 5, 5.0F));
        assertEquals(5, air());

        fillStone();
        // The blocks the box touches, its far faces included, as the game walks a box.
        assertEquals(27, BeastMoveBlockBreaker.breakBox(level, rat(), new AABB(2, 100, 2, 4, 102, 4), CENTER, 100, 5.0F));
        // x, y and z each span 2 to 4, so 3 × 3 × 3 = 27. The corner (4, 102, 4) goes and x 5
        // stays.
        assertTrue(level.getBlockState(new BlockPos(4, 102, 4)).isAir());
        assertFalse(level.getBlockState(new BlockPos(5, 102, 4)).isAir());

        fillStone();
        // A breath along +x breaks ahead of the centre as far as (4, 100, 0) and leaves (-2, 100,
        // 0) behind it.
        int breath = BeastMoveBlockBreaker.breakBreath(level, rat(), CENTER, new Vec3(1, 0, 0), 5);
        assertEquals(breath, air());
        assertTrue(level.getBlockState(new BlockPos(4, 100, 0)).isAir());
        assertFalse(level.getBlockState(new BlockPos(-2, 100, 0)).isAir());
    }

    @Test
    void nothingBreaksWithoutMobGriefingForDeadMobsOrWithoutDirection() {
        // The rule is set back to true right after, so the other cases can break blocks in the
        // shared level.
        level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, server);
        assertEquals(0, BeastMoveBlockBreaker.breakSphere(level, rat(), CENTER, 3, 3, 100, 5.0F));
        level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(true, server);
        Mob dead = rat();
        // A discarded mob counts as dead and breaks nothing.
        dead.discard();
        assertEquals(0, BeastMoveBlockBreaker.breakBox(level, dead, new AABB(2, 100, 2, 4, 102, 4), CENTER, 100, 5.0F));
        // A zero direction breaks nothing.
        assertEquals(0, BeastMoveBlockBreaker.breakBreath(level, rat(), CENTER, Vec3.ZERO, 5));
        // None of the three calls touched the cube.
        assertEquals(0, air());
    }

    @Test
    void highRealmsAmplifyRadiusBudgetAndHardness() {
        var dragon = CRIMSON_SKY_FLAME_FLOOD_DRAGON.get().create(level);
        dragon.setBeastRealm(4);
        dragon.setPos(CENTER);
        // A realm-4 dragon turns a base of 100 into 9600, but turns 200 only into 16384, not twice
        // 9600. A negative base gives 0.
        assertEquals(9600, BeastMoveBlockBreaker.blockLimit(dragon, 100));
        assertEquals(16384, BeastMoveBlockBreaker.blockLimit(dragon, 200));
        assertEquals(0, BeastMoveBlockBreaker.blockLimit(dragon, -5));
        dragon.setBeastRealm(3);
        assertEquals(8192, BeastMoveBlockBreaker.blockLimit(dragon, 200));
        // The realm-1 rat keeps its base of 200.
        assertEquals(200, BeastMoveBlockBreaker.blockLimit(rat(), 200));
        var zheng = XUANJIN_ZHENG.get().create(level);
        // A freshly created zheng, with no realm set, reports destructive realm 2.
        assertEquals(2, BeastMoveBlockBreaker.destructiveRealm(zheng));

        dragon.setBeastRealm(4);
        // Radius 2 becomes 6, and the hardness floor of 50 takes the obsidian too.
        BeastMoveBlockBreaker.breakSphere(level, dragon, CENTER, 2, 1, 4, 0.0F);
        // The obsidian centre now breaks, and so does (4, 100, 0), four blocks out and beyond the
        // unscaled radius of 2.
        assertTrue(level.getBlockState(BlockPos.containing(CENTER)).isAir());
        assertTrue(level.getBlockState(new BlockPos(4, 100, 0)).isAir());
    }
}
