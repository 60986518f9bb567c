/*
 * Checks a realm beast's attack and death against one shared server player. The player's maximum
 * health is 1000, so no hit kills it and damage reads as health lost. Melee damage scales with
 * realm through BeastRealms.powerScale, except for the fox, which deals its tier's damage. Killing
 * a beast drops meat, a yaodan and a material of its realm, and realmDrop turns base drops into
 * their realm versions.
 */
package com.example.immortal_cultivation_mod.entity;

import static com.example.immortal_cultivation_mod.entity.ModEntities.*;
import static org.junit.jupiter.api.Assertions.*;

import com.example.immortal_cultivation_mod.item.*;
import com.mojang.authlib.GameProfile;
import java.util.*;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.*;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.*;

class BeastRealmEventsTest {
    static ServerLevel level;
    static ServerPlayer player;

    @BeforeAll
    static void start() {
        ModLoader.load(Dist.CLIENT);
        MinecraftServer server = new MinecraftServer();
        level = server.overworld();
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Target"), ClientInformation.createDefault());
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        level.addFreshEntity(player);
    }

    static float hit(Mob attacker) {
        player.setHealth(1000);
        // Clearing the hurt cooldown lets consecutive hits land in full.
        player.invulnerableTime = 0;
        attacker.doHurtTarget(player);
        // The damage taken equals the health the hit removed from 1000.
        return 1000 - player.getHealth();
    }

    @Test
    void realmBeastsHitPlayersWithRealmScaledDamageExceptTheFox() {
        var badger = THUNDERHORN_ROCK_BADGER.get().create(level);
        badger.setBeastRealm(2);
        float base = hit(badger);
        // A realm-2 badger hits for 7.
        assertEquals(7.0F, base, 1e-4);
        badger.setBeastRealm(3);
        // At realm 3, the hit is the realm-2 damage times the scale read after the realm change.
        assertEquals(base * BeastRealms.powerScale(badger), hit(badger), 1e-3);

        var fox = PHANTOM_VEIL_FOX.get().create(level);
        fox.setBeastRealm(3);
        // Realm 3 matches the fox's JINDAN tier.
        assertEquals(PhantomVeilFoxTier.JINDAN.attackDamage(), hit(fox), 1e-4);
    }

    static List<ItemStack> killAndCollect(RealmBeastMonster beast) {
        // Every beast dies at the same spot, and the box below is drawn around it.
        beast.moveTo(100, 64, 100, 0, 0);
        level.addFreshEntity(beast);
        // Player-attack damage of 10,000 kills the beast, and hurt must report that it applied.
        assertTrue(beast.hurt(player.damageSources().playerAttack(player), 10_000));
        // Each item entity is discarded as it is read, so the next kill at this spot collects only
        // its own drops.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(99, 63, 99, 101, 66, 101), e -> true)
                .stream().map(item -> { item.discard(); return item.getItem(); }).toList();
    }

    @Test
    void aKilledBeastDropsMeatYaodanAndMaterialOfItsRealm() {
        var lizard = CRIMSON_SCALE_FLAME_LIZARD.get().create(level);
        lizard.setBeastRealm(4);
        List<ItemStack> drops = killAndCollect(lizard);
        // The realm-4 lizard drops three stacks: yuanying meat, a yuanying yaodan and a beast
        // material.
        assertEquals(3, drops.size());
        assertTrue(drops.stream().anyMatch(stack -> stack.is(ModItems.YUANYING_BEAST_MEAT.get())));
        assertTrue(drops.stream().anyMatch(stack -> stack.is(ModItems.YUANYING_YAODAN.get())));
        ItemStack scale = drops.stream().filter(stack -> stack.getItem() instanceof com.example.immortal_cultivation_mod.item.BeastMaterialItem)
                .findFirst().orElseThrow();
        // The material records realm 4 under BeastRealm in its custom data.
        assertEquals(4, scale.get(DataComponents.CUSTOM_DATA).copyTag().getInt("BeastRealm"));

        var mortalRat = GREEN_PATTERNED_SPIRIT_DEVOURING_RAT.get().create(level);
        mortalRat.setBeastRealm(0);
        drops = killAndCollect(mortalRat);
        // At realm 0, the rat drops two stacks and no yaodan.
        assertEquals(2, drops.size());
        assertTrue(drops.stream().noneMatch(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().endsWith("_yaodan")));
        // Realm 0 gives the LIANQI meat item, named with the Mortal prefix.
        assertEquals("[Mortal] Mortal Beast Meat", drops.stream().filter(stack -> stack.is(ModItems.LIANQI_BEAST_MEAT.get()))
                .findFirst().orElseThrow().getHoverName().getString());
    }

    @Test
    void realmDropRules() {
        // A zhuji yaodan at realm 12 becomes a dujie yaodan.
        assertTrue(BeastRealmEvents.realmDrop(new ItemStack(ModItems.ZHUJI_YAODAN.get(), 3), 12).is(ModItems.DUJIE_YAODAN.get()));
        // A zhuji meat at realm 1 becomes lianqi meat.
        assertTrue(BeastRealmEvents.realmDrop(new ItemStack(ModItems.ZHUJI_BEAST_MEAT.get()), 1).is(ModItems.LIANQI_BEAST_MEAT.get()));
        ItemStack stone = new ItemStack(Items.STONE);
        // A stack with no realm form comes back as the same instance.
        assertSame(stone, BeastRealmEvents.realmDrop(stone, 3));
        // Phantom veil fur takes the realm as its index and a matching name prefix.
        ItemStack fur = BeastRealmEvents.realmDrop(new ItemStack(ModItems.PHANTOM_VEIL_FUR.get()), 3);
        assertEquals(3, PhantomVeilFurItem.realmIndex(fur));
        assertEquals("[Golden Core] Phantom Veil Fur", fur.getHoverName().getString());
        ItemStack fist = new ItemStack(ModItems.YAOYUAN_FIST_BONE.get());
        var tag = new net.minecraft.nbt.CompoundTag();
        tag.putString("Kept", "yes");
        fist.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // Existing custom data survives, and BeastRealm is added beside it.
        var data = BeastRealmEvents.realmDrop(fist, 5).get(DataComponents.CUSTOM_DATA).copyTag();
        assertEquals("yes", data.getString("Kept"));
        assertEquals(5, data.getInt("BeastRealm"));
    }
}
