/*
 * Checks BeastRealms and the realm beasts built on it. Natural spawns take the realm naturalRealm
 * gives for their spot, names carry a bracketed realm prefix, and maximum health scales by
 * powerScale or, for the fox, by its tier. Spawn eggs cycle through a species' realm variants and
 * back to random. Loading clamps saved realms, reapplies attributes without stacking and keeps
 * health, while savedRealm maps a legacy fox id to its realm.
 */
package com.example.immortal_cultivation_mod.entity;

import static com.example.immortal_cultivation_mod.entity.ModEntities.BLOOD_APE_DEMON_GENERAL;
import static com.example.immortal_cultivation_mod.entity.ModEntities.CRIMSON_SCALE_FLAME_LIZARD;
import static com.example.immortal_cultivation_mod.entity.ModEntities.GREEN_PATTERNED_SPIRIT_DEVOURING_RAT;
import static com.example.immortal_cultivation_mod.entity.ModEntities.PHANTOM_VEIL_FOX;
import static com.example.immortal_cultivation_mod.entity.ModEntities.XUANJIN_ZHENG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.item.BeastSpawnEggItem;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BeastRealmsTest {
    static ServerLevel level;
    static ServerPlayer player;

    @BeforeAll
    static void start() {
        ModLoader.load(Dist.CLIENT);
        level = new MinecraftServer().overworld();
        player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "hatcher"), ClientInformation.createDefault());
    }

    @Test
    void everySpeciesSpawnsNaturallyOrByItsCycledEggWithItsRealmNameAndScaledAttributes() {
        // Every species with spawn rules is checked at the same spot.
        for (var type : BeastSpawnRules.rules().keySet()) {
            BlockPos pos = new BlockPos(40, 70, -12);
            // This is a natural spawn with no egg stack and no player.
            var natural = (RealmBeastMonster) type.spawn(level, null, null, pos, MobSpawnType.NATURAL, false, false);
            // naturalRealm must give the same realm for this type, level and spot as the spawn
            // did.
            int realm = BeastRealms.naturalRealm(type, level, pos);
            assertEquals(realm, natural.beastRealm(), type.toString());
            assertTrue(natural.getName().getString().startsWith("["), type.toString());
            // A freshly created beast holds the unscaled maximum health to compare against.
            var base = (RealmBeastMonster) type.create(level);
            // The fox's scale is the ratio of its tier's maximum health to its base; other species
            // use powerScale.
            double scale = natural instanceof PhantomVeilFoxEntity fox ? fox.realmTier().maxHealth() / base.getMaxHealth()
                    : BeastRealms.powerScale(natural);
            assertEquals(base.getMaxHealth() * scale, natural.getMaxHealth(), 0.01, type.toString());
            // A spawned beast starts at its full scaled health.
            assertEquals(natural.getMaxHealth(), natural.getHealth(), 0.01);

            // Each use in the air moves the egg on from random through the species' realms, then back to random.
            ItemStack egg = new ItemStack(SpawnEggItem.byId(type));
            // The egg goes in the main hand so that use() acts on it.
            player.setItemInHand(InteractionHand.MAIN_HAND, egg);
            for (int variant : BeastRealms.variants(type)) {
                egg.getItem().use(level, player, InteractionHand.MAIN_HAND);
                assertEquals(variant, BeastSpawnEggItem.selectedRealm(egg));
            }
            // After the loop the egg rests on the last variant, which the hatched beast must take.
            int chosen = BeastRealms.variants(type).getLast();
            var hatched = (RealmBeastMonster) type.spawn(level, egg, null, pos, MobSpawnType.SPAWN_EGG, false, false);
            assertEquals(chosen, hatched.beastRealm());
            egg.getItem().use(level, player, InteractionHand.MAIN_HAND);
            // One more use wraps to -1, which stands for a random realm.
            assertEquals(-1, BeastSpawnEggItem.selectedRealm(egg));
            var random = (RealmBeastMonster) type.spawn(level, egg, null, pos, MobSpawnType.SPAWN_EGG, false, false);
            // A random egg still picks one of the species' variants.
            assertTrue(BeastRealms.variants(type).contains(random.beastRealm()));
        }
        // Realm 3 gives the Golden Core prefix.
        assertEquals("[Golden Core] Phantom Veil Fox", BeastRealms.prefix(3, PHANTOM_VEIL_FOX.get().getDescription()).getString());
    }

    @Test
    void loadingClampsTheSavedRealmAndReappliesAttributesWithoutStacking() {
        var rat = GREEN_PATTERNED_SPIRIT_DEVOURING_RAT.get().create(level);
        rat.setBeastRealm(2);
        // The rat is set to half health, so the check covers current health and not only the
        // maximum.
        rat.setHealth(rat.getMaxHealth() * 0.5F);
        CompoundTag saved = rat.saveWithoutId(new CompoundTag());
        // The saved realm is overwritten with 9, outside the rat's range.
        saved.putInt("BeastRealm", 9);
        var loaded = (RealmBeastMonster) rat.getType().create(level);
        loaded.load(saved);
        // Loading twice checks that the realm modifiers replace each other rather than add up.
        loaded.load(saved);
        // The 9 is clamped to 2, so the maximum health matches the realm-2 rat.
        assertEquals(2, loaded.beastRealm());
        assertEquals(rat.getMaxHealth(), loaded.getMaxHealth(), 0.01);
        assertEquals(rat.getHealth(), loaded.getHealth(), 0.01);
        // Armour scales by the square root of the health ratio.
        assertEquals(1.0 * Math.sqrt(BeastRealms.powerScale(loaded)), loaded.getAttributeValue(Attributes.ARMOR), 1e-9);
    }

    @Test
    void aHurtBeastSavedAndLoadedKeepsItsHealthAndMaximum() {
        // A realm-4 lizard, a realm-0 rat and a realm-3 fox are each hurt to 37% before saving.
        var realms = java.util.Map.of(CRIMSON_SCALE_FLAME_LIZARD.get(), 4, GREEN_PATTERNED_SPIRIT_DEVOURING_RAT.get(), 0, PHANTOM_VEIL_FOX.get(), 3);
        realms.forEach((type, realm) -> {
            var beast = type.create(level);
            beast.setBeastRealm(realm);
            beast.setHealth(beast.getMaxHealth() * 0.37F);
            CompoundTag saved = beast.saveWithoutId(new CompoundTag());
            // saveWithoutId leaves out the entity id, which loadEntityRecursive needs to pick the
            // type.
            saved.putString("id", net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
            // The identity callback returns the loaded entity as it is.
            var loaded = (RealmBeastMonster) net.minecraft.world.entity.EntityType.loadEntityRecursive(saved, level, e -> e);
            assertEquals(beast.getMaxHealth(), loaded.getMaxHealth(), 0.01, type.toString());
            assertEquals(beast.getHealth(), loaded.getHealth(), 0.01, type.toString());
        });
    }

    @Test
    void realmRules() {
        var fox = PHANTOM_VEIL_FOX.get();
        // The fox's variants are realms 2, 3 and 4.
        assertEquals(java.util.List.of(2, 3, 4), BeastRealms.variants(fox));
        assertTrue(BeastRealms.variants(XUANJIN_ZHENG.get()).isEmpty());
        // A species with no variants cannot be clamped.
        assertThrows(IllegalArgumentException.class, () -> BeastRealms.clamp(XUANJIN_ZHENG.get(), 1));
        // A realm below the range clamps to the lowest variant, 2.
        assertEquals(2, BeastRealms.clamp(fox, -3));
        assertEquals("渡劫中期", BeastRealms.level(12));
        CompoundTag legacy = new CompoundTag();
        legacy.putString("id", "immortal_cultivation_mod:jindan_phantom_veil_fox");
        // The legacy jindan fox id maps to realm 3, and loading the legacy tag gives a fox at that
        // realm.
        assertEquals(3, BeastRealms.savedRealm(fox, legacy));
        var migrated = (PhantomVeilFoxEntity) net.minecraft.world.entity.EntityType.loadEntityRecursive(legacy, level, e -> e);
        assertEquals(3, migrated.beastRealm());
        // The legacy jindan egg id resolves to the current fox egg.
        assertSame(ModItems.PHANTOM_VEIL_FOX_SPAWN_EGG.get(), net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                ModItems.PHANTOM_VEIL_FOX_SPAWN_EGG.getId().withPath("jindan_phantom_veil_fox_spawn_egg")));
        legacy.putInt("BeastRealm", 7);
        // An explicit BeastRealm of 7 wins over the id's realm 3 and clamps to the top variant, 4.
        assertEquals(4, BeastRealms.savedRealm(fox, legacy));
        // With nothing saved, the blood ape gets realm 4.
        assertEquals(4, BeastRealms.savedRealm(BLOOD_APE_DEMON_GENERAL.get(), new CompoundTag()));

        var foxEntity = fox.create(level);
        // At realm 2, the fox takes its ZHUJI tier's health and armour directly.
        foxEntity.setBeastRealm(2);
        assertEquals(PhantomVeilFoxTier.ZHUJI.maxHealth(), foxEntity.getMaxHealth(), 1e-6);
        assertEquals(PhantomVeilFoxTier.ZHUJI.armor(), foxEntity.getAttributeValue(Attributes.ARMOR), 1e-6);
    }
}
