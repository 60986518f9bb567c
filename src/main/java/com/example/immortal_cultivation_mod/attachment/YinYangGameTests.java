/*
 * Game tests that check legacy light/dark values (光/暗) become Yang/Yin (阳/阴). They cover player
 * save data, spell and method affinities, NPC profiles, pill element data and random generation.
 * Most tests build old-format data as NBT and pass it through the mod's own codecs or helpers.
 * Each then asserts on the migrated values, and each passing test ends with helper.succeed(). The
 * tests share no state, and only the spell test uses the minimalSave helper.
 */
package com.example.immortal_cultivation_mod.attachment;

import com.example.immortal_cultivation_mod.alchemy.AlchemyChemistry;
import com.example.immortal_cultivation_mod.alchemy.PillData;
import com.example.immortal_cultivation_mod.entity.LianqiCultivatorEntity;
import com.example.immortal_cultivation_mod.entity.ModEntities;
import com.example.immortal_cultivation_mod.entity.NpcProfile;
import com.example.immortal_cultivation_mod.spell.ModSpells;

import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The holder annotation puts these tests under the given namespace. Because the template prefix is
 * turned off, the template "fate_test" is looked up by that exact name rather than prefixed with
 * the class name.
 */
@GameTestHolder("immortal_cultivation_yin_yang")
@PrefixGameTestTemplate(false)
public final class YinYangGameTests {
    /**
     * The class holds only static test methods, so it is never instantiated.
     */
    private YinYangGameTests() {
    }

    @GameTest(template = "fate_test")
    public static void savedPlayerRootsAndBodyMigrateWithoutLosingProgress(GameTestHelper helper) {
        // The old-format save uses distinct values so a wrong mapping shows up. Progress
        // 81,234,567,890 is far above the int limit of about 2.1 billion, so any narrowing of that
        // field to int would fail the check below.
        CompoundTag old = new CompoundTag();
        old.putInt("qi", 317);
        old.putLong("cultivationProgress", 81_234_567_890L);
        old.putString("bodyType", "光灵体");
        old.putString("spiritRootGrade", "天");
        ListTag roots = new ListTag();
        for (String root : List.of("光", "暗", "水")) {
            roots.add(StringTag.valueOf(root));
        }
        old.put("spiritRoots", roots);
        // getOrThrow makes a decode error throw and fail the test instead of yielding partial
        // data.
        ModAttachments.CultivationData data = ModAttachments.CultivationData.CODEC
                .parse(NbtOps.INSTANCE, old)
                .getOrThrow();
        // The expected mapping is 光→阳 and 暗→阴, with 水 unchanged and the list order kept. 光灵体
        // becomes 阳灵体.
        helper.assertTrue(data.spiritRoots().equals(List.of("阳", "阴", "水"))
                        && data.bodyType().equals("阳灵体"),
                "Saved player light/dark values become Yang/Yin");
        helper.assertTrue(data.qi() == 317
                        && data.cultivationProgress() == 81_234_567_890L
                        && data.spiritRootGrade().equals("天"),
                "Migration preserves resource, progress and grade");
        // The migrated record is encoded and parsed again. Equality with the first result shows
        // that re-saving gives the same roots, with none added or rolled again.
        Tag saved = ModAttachments.CultivationData.CODEC
                .encodeStart(NbtOps.INSTANCE, data)
                .getOrThrow();
        helper.assertTrue(ModAttachments.CultivationData.CODEC
                        .parse(NbtOps.INSTANCE, saved)
                        .getOrThrow()
                        .equals(data),
                "Migrated save round trip cannot reroll or duplicate roots");
        // Standalone helpers get the same rules: 暗灵体 becomes 阴灵体, and the rootless marker 无灵根
        // passes through unchanged.
        helper.assertTrue(BodyTypes.sanitize("暗灵体").equals("阴灵体")
                        && SpiritRoots.migrateRootList(List.of("无灵根")).equals(List.of("无灵根")),
                "Old Yin body migrates and rootless players remain rootless");
        helper.succeed();
    }

    @GameTest(template = "fate_test")
    public static void spellAndMethodMatchingKeepsBothAffinities(GameTestHelper helper) {
        // One spell of each new affinity is looked up by id so the bonus checks below have a
        // matching spell for each root.
        ModSpells.SpellDef yang = ModSpells.get("light_beam_attack");
        ModSpells.SpellDef yin = ModSpells.get("absorb_cultivation");
        helper.assertTrue(yang.element().equals("阳") && yin.element().equals("阴"),
                "Spell definitions use new affinities");
        // contains is used instead of equals, so combined affinity strings are also caught if they
        // keep an old name.
        for (ModSpells.SpellDef spell : ModSpells.all()) {
            helper.assertTrue(!spell.element().contains("光")
                            && !spell.element().contains("暗"),
                    "Every spell affinity uses new names");
        }
        for (CultivationMethods.MethodDef method : CultivationMethods.allMethods()) {
            helper.assertTrue(!method.element().contains("光")
                            && !method.element().contains("暗"),
                    "Every method affinity uses new names");
        }
        // The minimal save holds only qi, so the codec must supply every other field. The roots
        // are then set with legacy names and grade 地, so matching has to work on the old
        // spellings.
        ModAttachments.CultivationData data = ModAttachments.CultivationData.CODEC
                .parse(NbtOps.INSTANCE, minimalSave())
                .getOrThrow()
                .withSpiritRoots(List.of("光", "暗"), "地");
        // A matching Yang spell is expected to give a damage multiplier of exactly 2.0. A matching
        // Yin spell should double a 60-tick duration to 120. Both are exact comparisons.
        helper.assertTrue(SpiritRoots.damageMultiplier(data, yang) == 2.0F
                        && SpiritRoots.effectDuration(data, yin, 60) == 120,
                "Renamed roots retain matching spell damage and duration bonuses");
        // The message describes dari_bati_jue's affinity as mixed Fire/Yang, so elementMatches
        // must find 阳 inside a combined element.
        helper.assertTrue(CultivationMethods.get("reincarnation_true_art").element().equals("阴")
                        && SpiritRoots.elementMatches(CultivationMethods.get("dari_bati_jue").element(), "阳"),
                "Yin methods and mixed Fire/Yang methods match new roots");
        // Aliases are accepted on either side: a root of 光 matches spell element 阳, and a root of
        // 阴 matches spell element 暗. The last check keeps 阴 and 阳 incompatible.
        helper.assertTrue(SpiritRoots.matchesAny(List.of("光"), "阳")
                        && SpiritRoots.matchesAny(List.of("阴"), "暗")
                        && !SpiritRoots.matchesAny(List.of("阴"), "阳"),
                "Legacy aliases work without making opposite roots compatible");
        helper.succeed();
    }

    @GameTest(template = "fate_test")
    public static void savedNpcProfileMigratesAndStaysStable(GameTestHelper helper) {
        // The entity is created but not spawned. The first ensure call builds its profile under
        // the persistent-data key read below.
        LianqiCultivatorEntity npc = ModEntities.LIANQI_CULTIVATOR.get().create(helper.getLevel());
        NpcProfile.ensure(npc, "lianqi");
        // The test writes legacy values into this compound and later reads results from it. It
        // therefore relies on getCompound returning the stored tag itself, not a copy.
        CompoundTag profile = npc.getPersistentData()
                .getCompound("ImmortalCultivationNpc");
        ListTag roots = new ListTag();
        roots.add(StringTag.valueOf("暗"));
        roots.add(StringTag.valueOf("光"));
        profile.put("SpiritRoots", roots);
        profile.putString("BodyType", "暗灵体");
        // Progress is recorded before migration so the next ensure call can be shown to leave it
        // unchanged.
        long progress = profile.getLong("CultivationProgress");

        // This second ensure call must migrate the roots to 阴/阳 in their existing order and rename
        // the body type in the same compound.
        NpcProfile.ensure(npc, "lianqi");
        helper.assertTrue(NpcProfile.spiritRootIds(npc, "lianqi").equals(List.of("阴", "阳"))
                        && profile.getString("BodyType").equals("阴灵体"),
                "Existing NPC roots/body migrate");
        helper.assertTrue(profile.getLong("CultivationProgress") == progress,
                "NPC migration preserves progress");
        // A third call must change nothing. The display joins the roots with a slash, giving 阴/阳
        // rather than a new roll.
        NpcProfile.ensure(npc, "lianqi");
        helper.assertTrue(NpcProfile.spiritRootsDisplay(npc, "lianqi").equals("阴/阳"),
                "Repeated profile reads display new names without rerolling");
        helper.succeed();
    }

    @GameTest(template = "fate_test")
    public static void oldPillElementsKeepPotencyAndNewBatchesUseYinYang(GameTestHelper helper) {
        // The formula supplies the effects. The batch carries Yang 8 and Yin 12, and these are the
        // values traced through the save checks.
        AlchemyChemistry.Formula formula = AlchemyChemistry.formula("qingling");
        AlchemyChemistry.Batch batch = new AlchemyChemistry.Batch(
                "qingling",
                1,
                Map.of(
                        AlchemyChemistry.Element.YANG, 8D,
                        AlchemyChemistry.Element.YIN, 12D),
                formula.effects(),
                70D,
                0D,
                "common",
                false);
        ItemStack pill = PillData.create(batch);
        // A freshly created pill must already store the canonical keys YANG and YIN and no legacy
        // keys.
        CompoundTag fresh = PillData.raw(pill).getCompound("Elements");
        helper.assertTrue(fresh.getDouble("YANG") == 8D
                        && fresh.getDouble("YIN") == 12D
                        && !fresh.contains("LIGHT")
                        && !fresh.contains("DARK"),
                "New crafted pills save canonical element names");

        // copyTag returns a copy. The edited tag is written back with CustomData.of to simulate an
        // old save with LIGHT 8 and DARK 12, plus an unrelated key that must survive.
        CompoundTag custom = pill.get(DataComponents.CUSTOM_DATA).copyTag();
        CompoundTag saved = custom.getCompound("CultivationPill")
                .getCompound("Elements");
        saved.remove("YANG");
        saved.remove("YIN");
        saved.putDouble("LIGHT", 8D);
        saved.putDouble("DARK", 12D);
        custom.putString("Unrelated", "preserve");
        pill.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
        // Three identical reads check that reading does not accumulate. Each read must still
        // report 8 and 12 with no legacy keys left in the result.
        for (int i = 0; i < 3; i++) {
            CompoundTag read = PillData.raw(pill).getCompound("Elements");
            helper.assertTrue(read.getDouble("YANG") == 8D
                            && read.getDouble("YIN") == 12D
                            && !read.contains("LIGHT")
                            && !read.contains("DARK"),
                    "Old pills migrate once per copied read without inflating potency");
        }
        helper.assertTrue(PillData.effects(pill).equals(formula.effects())
                        && pill.get(DataComponents.CUSTOM_DATA).copyTag()
                        .getString("Unrelated")
                        .equals("preserve"),
                "Effects and unrelated saved item data remain intact");
        // With Yang 20 and Yin 12, the expected conflict is 12, the smaller of the two opposing
        // amounts in this case.
        helper.assertTrue(AlchemyChemistry.conflict(Map.of(
                        AlchemyChemistry.Element.YANG, 20D,
                        AlchemyChemistry.Element.YIN, 12D)) == 12D,
                "Yang/Yin retain opposing-element alchemy conflict");
        helper.succeed();
    }

    @GameTest(template = "fate_test")
    public static void newRootAndBodyRollsUseOnlyNewNames(GameTestHelper helper) {
        // The fixed seed makes the 2,000 rolls repeatable, so the check that both roots appear
        // gives the same result on every run.
        RandomSource random = RandomSource.create(1_928L);
        boolean yang = false;
        boolean yin = false;
        for (int i = 0; i < 2_000; i++) {
            List<String> roots = SpiritRoots.random(random).roots();
            // The flags are OR-ed across iterations, so each one records whether any roll produced
            // that root.
            yang |= roots.contains("阳");
            yin |= roots.contains("阴");
            helper.assertTrue(!roots.contains("光") && !roots.contains("暗"),
                    "New roots never roll old names");
            String body = BodyTypes.random(random);
            helper.assertTrue(!body.equals("光灵体") && !body.equals("暗灵体"),
                    "New bodies never roll old names");
        }
        // The element list is also required to hold exactly 10 entries.
        helper.assertTrue(yang && yin
                        && SpiritRoots.ALL_ELEMENTS.size() == 10,
                "Both renamed roots keep their place in generation");
        // Cycling from a legacy 光 root with step 1 is expected to give 阴.
        helper.assertTrue(SpiritRoots.nextRootSet(List.of("光"), 1).equals(List.of("阴")),
                "Debug root cycling recognizes legacy saves");
        helper.succeed();
    }

    /**
     * This builds the smallest save that still parses: it holds only qi, and the codec fills in
     * defaults for everything else.
     */
    private static CompoundTag minimalSave() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("qi", 0);
        return tag;
    }
}
