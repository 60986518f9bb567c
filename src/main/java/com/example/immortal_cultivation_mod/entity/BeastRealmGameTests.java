/*
 * Game tests for the unified realm beast species. They check that each wild species has three
 * realm variants sharing one spawn egg, with health and names that scale and survive save/load.
 * They also check that the egg cycles through realms and then back to random, and that legacy fox
 * IDs migrate. Further tests cover drop transmutation, damage scaling, same-realm spawn spacing,
 * and JEI acquisition entries per realm. Each test runs on the fate_test template, and any entity
 * it adds to the world is discarded in a finally block so later tests start clean.
 */
package com.example.immortal_cultivation_mod.entity;

import com.example.immortal_cultivation_mod.compat.jei.AcquisitionCatalog;
import com.example.immortal_cultivation_mod.compat.jei.AcquisitionRecipe;
import com.example.immortal_cultivation_mod.item.BeastSpawnEggItem;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.item.PhantomVeilFurItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("immortal_cultivation_beast_realms")
@PrefixGameTestTemplate(false)
public final class BeastRealmGameTests {
    @GameTest(template = "fate_test")
    public static void everySpeciesHasThreeSavedVariantsWithScaledHealthAndOneEgg(GameTestHelper helper) {
        // The count of 13 is pinned, so adding or removing a species from BeastSpawnRules requires
        // updating this test.
        helper.assertTrue(BeastSpawnRules.rules().size() == 13,
                "One entity registry entry for each wild beast species");
        for (EntityType<?> type : BeastSpawnRules.rules().keySet()) {
            List<Integer> realms = BeastRealms.variants(type);
            helper.assertTrue(realms.size() == 3 && SpawnEggItem.byId(type) instanceof BeastSpawnEggItem,
                    "Species has three realms and one shared egg: " + type);
            // Starts at 0 so the first variant only has to have positive health; each later
            // variant must exceed the one before it.
            double previousHealth = 0.0D;
            for (int realm : realms) {
                Mob beast = (Mob) type.create(helper.getLevel());
                ((RealmBeast) beast).setBeastRealm(realm);
                helper.assertTrue(beast.getMaxHealth() > previousHealth, "Higher variants have greater health: " + type);
                previousHealth = beast.getMaxHealth();
                helper.assertTrue(beast.getName().getString().startsWith("["),
                        "Realm is a bracket prefix before species name");
                // 37% health makes the restored health differ from max, so the check catches a
                // load that resets health to full.
                beast.setHealth(beast.getMaxHealth() * 0.37F);
                CompoundTag saved = new CompoundTag();
                beast.saveWithoutId(saved);
                Mob restored = (Mob) type.create(helper.getLevel());
                restored.load(saved);
                // Loading twice into the same entity catches attribute modifiers that get re-added
                // instead of replaced, which would inflate max health.
                restored.load(saved);
                helper.assertTrue(((RealmBeast) restored).beastRealm() == realm
                                && Math.abs(restored.getMaxHealth() - beast.getMaxHealth()) < 0.01D
                                && Math.abs(restored.getHealth() - beast.getHealth()) < 0.01D,
                        "Repeated load preserves realm, injury and attributes without multiplying modifiers");
            }
        }
        helper.assertTrue(BeastRealms.variants(ModEntities.XUANJIN_ZHENG.get()).isEmpty(),
                "Xuanjin remains excluded");
        helper.succeed();
    }

    @GameTest(template = "fate_test")
    public static void unifiedEggActuallySpawnsSelectedRealmAndCyclesBackToRandom(GameTestHelper helper) {
        EntityType<PhantomVeilFoxEntity> type = ModEntities.PHANTOM_VEIL_FOX.get();
        BeastSpawnEggItem egg = (BeastSpawnEggItem) ModItems.PHANTOM_VEIL_FOX_SPAWN_EGG.get();
        ItemStack stack = new ItemStack(egg);
        for (int realm : BeastRealms.variants(type)) {
            // A fresh egg starts on random, so each cycle lands on the next supported realm in
            // variants order.
            egg.cycleRealm(stack);
            helper.assertTrue(BeastSpawnEggItem.selectedRealm(stack) == realm && egg.getType(stack) == type,
                    "One egg cycles only the species' supported realms");
            PhantomVeilFoxEntity beast = (PhantomVeilFoxEntity) type.spawn(helper.getLevel(), stack, null,
                    helper.absolutePos(new BlockPos(3, 2, 3)), MobSpawnType.SPAWN_EGG, false, false);
            try {
                // The ordinal check requires the fox's first variant to be realm 2, so tier 0
                // corresponds to realm 2.
                helper.assertTrue(beast != null && beast.beastRealm() == realm && beast.getHealth() > 0.0F
                                && beast.realmTier().ordinal() == realm - 2,
                        "Vanilla egg spawn transfers realm data, attributes and fox techniques");
            } finally {
                if (beast != null) {
                    beast.discard();
                }
            }
        }
        egg.cycleRealm(stack);
        helper.assertTrue(BeastSpawnEggItem.selectedRealm(stack) == -1,
                "Egg cycles back to random without duplicate egg IDs");
        // Iteration 0 checks the zhuji ID, which should give realm 2, and iteration 1 checks the
        // jindan ID, which should give realm 3. The expected realm is i + 2.
        for (int i = 0; i < 2; i++) {
            String legacy = (i == 0 ? "zhuji" : "jindan") + "_phantom_veil_fox";
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("immortal_cultivation_mod", legacy);
            helper.assertTrue(BuiltInRegistries.ENTITY_TYPE.get(id) == type
                            && BuiltInRegistries.ITEM.get(id.withPath(legacy + "_spawn_egg")) == egg,
                    "Old entity and egg IDs resolve to the unified species");
            CompoundTag old = new CompoundTag();
            ((PhantomVeilFoxEntity) type.create(helper.getLevel())).saveWithoutId(old);
            old.remove("BeastRealm"); // Simulate a save created by the previous split type.
            old.putString("id", id.toString());
            // The data carries the legacy ID, so the registry alias must resolve it to the unified
            // type and restore the realm that the old type implied.
            Entity migrated = EntityType.loadEntityRecursive(old, helper.getLevel(), entity -> entity);
            helper.assertTrue(migrated instanceof PhantomVeilFoxEntity fox && fox.beastRealm() == i + 2,
                    "Loading old fox IDs preserves their original realm");
        }
        helper.succeed();
    }

    @GameTest(template = "fate_test")
    public static void dropsAndDamageFollowActualRealmAndSpacingUsesVariantRatherThanSpecies(GameTestHelper helper) {
        EntityType<CultivationBestiaryBeastEntity> type = ModEntities.GREEN_PATTERNED_SPIRIT_DEVOURING_RAT.get();
        CultivationBestiaryBeastEntity rat = (CultivationBestiaryBeastEntity) type.create(helper.getLevel());
        BlockPos pos = helper.absolutePos(new BlockPos(3, 2, 3));
        rat.setNoAi(true);
        rat.setBeastRealm(2);
        rat.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
        helper.getLevel().addFreshEntity(rat);
        try {
            // Same-realm separation is checked at the rat's own position: the realm-2 rat there
            // must block realm-2 spawns but allow realm-1 spawns.
            helper.assertTrue(!BeastSpawnRules.hasRealmSeparation(2, helper.getLevel(), pos)
                            && BeastSpawnRules.hasRealmSeparation(1, helper.getLevel(), pos),
                    "Foundation rat blocks Foundation beasts, not Qi Refining beasts");
            // The input tiers differ from the realm on purpose, to show the output depends only on
            // the realm: realm 2 gives zhuji and realm 5 gives huashen.
            helper.assertTrue(BeastRealmEvents.realmDrop(new ItemStack(ModItems.LIANQI_YAODAN.get()), 2)
                            .is(ModItems.ZHUJI_YAODAN.get())
                            && BeastRealmEvents.realmDrop(new ItemStack(ModItems.YUANYING_YAODAN.get()), 5)
                            .is(ModItems.HUASHEN_YAODAN.get()),
                    "Core tiers match the actual variant, including new higher realms");
            helper.assertTrue(BeastRealmEvents.realmDrop(new ItemStack(ModItems.LIANQI_YAODAN.get()), 0).isEmpty(),
                    "Mortal variants have no spiritual beast core");
            ItemStack fur = BeastRealmEvents.realmDrop(new ItemStack(ModItems.PHANTOM_VEIL_FUR.get()), 2);
            helper.assertTrue(PhantomVeilFurItem.realmIndex(fur) == 2
                            && fur.getHoverName().getString().startsWith("["),
                    "Fox fur preserves its forging realm and bracketed name");

            Cow target = (Cow) EntityType.COW.create(helper.getLevel());
            // 2000 health means neither 10-point hit can kill the cow, so the health loss measures
            // the full damage.
            target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(2000.0D);
            target.setHealth(2000.0F);
            target.setNoAi(true);
            helper.getLevel().addFreshEntity(target);
            try {
                rat.setBeastRealm(1);
                target.hurt(rat.damageSources().mobAttack(rat), 10.0F);
                float baseLoss = 2000.0F - target.getHealth();
                // Resetting invulnerableTime stops the second hit being swallowed by the first
                // hit's invulnerability window.
                target.invulnerableTime = 0;
                target.setHealth(2000.0F);
                rat.setBeastRealm(2);
                target.hurt(rat.damageSources().mobAttack(rat), 10.0F);
                // baseLoss was itself scaled at realm 1, so this ratio matches powerScale at realm
                // 2 only if the realm-1 scale is 1.
                helper.assertTrue(baseLoss > 0.0F
                                && Math.abs((2000.0F - target.getHealth()) / baseLoss
                                - BeastRealms.powerScale(rat)) < 0.001D,
                        "Actual server damage, including fixed-damage techniques, scales with realm");
            } finally {
                target.discard();
            }
        } finally {
            rat.discard();
        }
        helper.succeed();
    }

    @GameTest(template = "fate_test")
    public static void jeiShowsRealmSpecificDropsForUnifiedSpecies(GameTestHelper helper) {
        List<AcquisitionRecipe> recipes = AcquisitionCatalog.collect();
        for (int realm : BeastRealms.variants(ModEntities.PHANTOM_VEIL_FOX.get())) {
            // The expected core is built with realmDrop, so JEI must agree with the drop logic for
            // every fox realm.
            ItemStack core = BeastRealmEvents.realmDrop(new ItemStack(ModItems.YUANYING_YAODAN.get()), realm);
            helper.assertTrue(recipes.stream().anyMatch(recipe -> recipe.result().is(core.getItem())
                            && recipe.sourceIcon().is(ModItems.PHANTOM_VEIL_FOX_SPAWN_EGG.get())
                            && BeastSpawnEggItem.selectedRealm(recipe.sourceIcon()) == realm),
                    "JEI core acquisition is discoverable for every unified fox variant");
        }
        // Each realm expands into its own recipe, so duplicate IDs would mean two realms collided.
        helper.assertTrue(recipes.stream().map(AcquisitionRecipe::id).distinct().count() == recipes.size(),
                "Realm-expanded JEI entries keep unique identities");
        helper.succeed();
    }
}
