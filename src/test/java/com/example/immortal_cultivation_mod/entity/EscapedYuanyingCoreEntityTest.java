/*
 * Tests the core that a slain dragon leaves behind, all on one static server, level and player
 * made in start(). slay() builds a dragon of the given realm at height 80, kills it with a player
 * attack far above its health, and returns the single core found around the body. Each test works
 * at its own x (0, 50, 100, 150), so cores and dragons from other tests fall outside its search
 * boxes. The tests follow the core through escape and revival, capture with a bottle or crystal,
 * and loading from saved data.
 */
package com.example.immortal_cultivation_mod.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.example.immortal_cultivation_mod.item.ModItems;
import com.mojang.authlib.GameProfile;
import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.*;
import net.minecraft.world.item.*;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.*;

class EscapedYuanyingCoreEntityTest {
    static MinecraftServer server;
    static ServerLevel level;
    static ServerPlayer player;

    @BeforeAll
    static void start() {
        ModLoader.load(Dist.CLIENT);
        server = new MinecraftServer();
        level = server.overworld();
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Hunter"), ClientInformation.createDefault());
    }

    /**
     * Fails the test unless exactly one core appears within 1 block to each side, from y 79 to 84,
     * around the body.
     */
    static EscapedYuanyingCoreEntity slay(int realm, double x) {
        var dragon = ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON.get().create(level);
        dragon.setBeastRealm(realm);
        dragon.moveTo(x, 80, 0, 90, 0);
        level.addFreshEntity(dragon);
        dragon.hurt(player.damageSources().playerAttack(player), 100_000);
        List<EscapedYuanyingCoreEntity> cores = level.getEntitiesOfClass(EscapedYuanyingCoreEntity.class,
                new AABB(x - 1, 79, -1, x + 1, 84, 1), core -> true);
        assertEquals(1, cores.size());
        return cores.getFirst();
    }

    static List<CrimsonSkyFlameFloodDragonEntity> livingDragons(double x) {
        // Only living dragons count, so the slain body is never mistaken for a revived one.
        return level.getEntitiesOfClass(CrimsonSkyFlameFloodDragonEntity.class, new AABB(x - 3, 70, -3, x + 3, 90, 3), d -> d.isAlive());
    }

    @Test
    void aSlainDragonsCoreDriftsUpAndRevivesItWithAFifthOfItsHealth() {
        EscapedYuanyingCoreEntity core = slay(5, 0);
        assertEquals(5, core.coreRealm());
        double startY = core.getY();
        for (int tick = 0; tick < 30; tick++) server.tickServer();
        // After 30 ticks the core has climbed more than a block, and no dragon is alive yet.
        assertTrue(core.getY() > startY + 1.0);
        assertTrue(livingDragons(0).isEmpty());
        // Continues from tick 30 so the total is exactly ESCAPE_TICKS.
        for (int tick = 30; tick < EscapedYuanyingCoreEntity.ESCAPE_TICKS; tick++) server.tickServer();
        assertTrue(core.isRemoved());
        CrimsonSkyFlameFloodDragonEntity revived = livingDragons(0).getFirst();
        // The revived dragon stands at the death height, keeps realm 5, and has 20% of its maximum
        // health within 0.01.
        assertEquals(80.0, revived.getY());
        assertEquals(5, revived.beastRealm());
        assertEquals(revived.getMaxHealth() * 0.2F, revived.getHealth(), 0.01);
        assertEquals(net.minecraft.sounds.SoundEvents.ENDER_DRAGON_GROWL, level.playedSounds.getLast().sound());

        // Killing the revived dragon leaves no new core around it.
        revived.hurt(player.damageSources().playerAttack(player), 100_000);
        assertTrue(level.getEntitiesOfClass(EscapedYuanyingCoreEntity.class, new AABB(-5, 70, -5, 5, 95, 5), c -> true).isEmpty());
    }

    @Test
    void aBottleOrCrystalCapturesTheCoreAsAYaodanOfItsRealm() {
        EscapedYuanyingCoreEntity core = slay(4, 50);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.YUANYING_BEAST_MEAT.get()));
        // Meat is not a capture item, so the core passes and stays.
        assertEquals(InteractionResult.PASS, core.interact(player, InteractionHand.MAIN_HAND));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GLASS_BOTTLE, 2));
        assertEquals(InteractionResult.SUCCESS, core.interact(player, InteractionHand.MAIN_HAND));
        assertTrue(core.isRemoved());
        // Capture takes one bottle from a stack of two and gives one realm-4 yaodan; the removed
        // core then never revives the dragon.
        assertEquals(1, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
        assertEquals(1, player.getInventory().countItem(ModItems.YUANYING_YAODAN.get()));
        for (int tick = 0; tick < EscapedYuanyingCoreEntity.ESCAPE_TICKS; tick++) server.tickServer();
        assertTrue(livingDragons(50).isEmpty());

        core = slay(5, 100);
        // In creative build mode the crystal is kept, and a realm-5 core yields a different yaodan
        // than realm 4; the flag is cleared afterwards because the player is shared.
        player.getAbilities().instabuild = true;
        ItemStack crystal = new ItemStack(com.example.immortal_cultivation_mod.magicritual.item.ModItems.SPIRIT_STORAGE_CRYSTAL.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, crystal);
        core.interact(player, InteractionHand.MAIN_HAND);
        assertEquals(1, crystal.getCount());
        assertEquals(1, player.getInventory().countItem(ModItems.HUASHEN_YAODAN.get()));
        player.getAbilities().instabuild = false;
    }

    @Test
    void loadingClampsTheRealmAndRevivesSoonWithoutACount() {
        var core = ModEntities.ESCAPED_YUANYING_CORE.get().create(level);
        // Starts from the core's own saved tag, then overwrites the realm, the countdown and the
        // revival position.
        CompoundTag tag = core.saveWithoutId(new CompoundTag());
        tag.putInt("BeastRealm", 9);
        tag.putInt("RevivalTicks", 0);
        tag.putDouble("RevivalX", 150);
        tag.putDouble("RevivalY", 80);
        core.load(tag);
        // Realm 9 loads as 5, and no original dragon is linked after loading.
        assertEquals(5, core.coreRealm());
        assertNull(core.originalDragon());
        level.addFreshEntity(core);
        // A zero countdown revives on the first tick, at the saved X, as a realm-5 dragon.
        server.tickServer();
        assertTrue(core.isRemoved());
        assertEquals(5, livingDragons(150).getFirst().beastRealm());
    }
}
