/*
 * Game tests that check the dragon's packaged geometry and animation JSON against fixed counts and
 * shape rules, then check the live entity's server colliders and breath origin against a
 * forward-kinematics rebuild of the same rig. asset reads the JSON from the classpath, and
 * nativeJoint walks a bone's parent chain to build a Matrix4d from pivots, rest rotations and
 * channels that sampleFrame interpolates linearly between keyframes. Private entity members and
 * constants are reached through reflection, so renaming them fails these tests at run time, not at
 * compile time. Model units become blocks through a factor of 3/16, and X and Z are negated when
 * converting.
 */
package com.example.immortal_cultivation_mod.physics;

import com.example.immortal_cultivation_mod.entity.CrimsonSkyFlameFloodDragonEntity;
import com.example.immortal_cultivation_mod.entity.ModEntities;
import com.example.immortal_cultivation_mod.entity.ModelBonePartEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.joml.Matrix4d;
import org.joml.Vector3d;

/**
 * PrefixGameTestTemplate(false) makes the framework use each template name as written, so every
 * test loads the structure named "fate_test" instead of a class-prefixed name.
 */
@GameTestHolder("immortal_cultivation_dragon_model")
@PrefixGameTestTemplate(false)
public final class CrimsonDragonModelGameTests {
    /**
     * Delegates to DragonLookGameTests so the look checks also run under this holder's namespace.
     */
    @GameTest(template = "fate_test")
    public static void verticalLookRemainsSmooth(GameTestHelper helper) {
        DragonLookGameTests.verticalLookEasesAndReturnsToRest(helper);
    }
    @GameTest(template = "fate_test")
    public static void newNeckMovesRealHeadAndJawCollision(GameTestHelper helper) {
        DragonLookGameTests.lookingMovesHeadAndJawHitboxes(helper);
    }
    @GameTest(template = "fate_test")
    public static void collisionAnchorsMatchPackagedNativeModel(GameTestHelper helper) throws Exception {
        // Only the first geometry entry is inspected; its bones feed the per-cube checks, the
        // parent map and every kinematic calculation below.
        var geometry = asset("geo/entity/crimson_sky_flame_flood_dragon.geo.json")
                .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        JsonArray bones = geometry.getAsJsonArray("bones");
        // The exact bone count is checked first, so adding or removing any bone fails here before
        // the per-bone rules are reached.
        helper.assertTrue(bones.size() == 46, "Rig includes flexible torso, two uncoiling neck hinges and articulated chin/brow whiskers");
        // Running totals that are compared with exact or minimum values after the loop: all cubes,
        // cubes whose Y size lies strictly between 0 and 0.002, the subset of those on leg bones,
        // and cubes centred in the anterior chest box.
        int cubes = 0;
        int pixelPlanes = 0;
        int legFrillPlanes = 0;
        int anteriorChestPlates = 0;
        for (JsonElement value : bones) {
            JsonObject bone = value.getAsJsonObject();
            // Bones without cubes act only as joints; this continue skips every cube check below
            // for them, including the horn and whisker rules.
            if (!bone.has("cubes")) continue;
            cubes += bone.getAsJsonArray("cubes").size();
            String name = bone.get("name").getAsString();
            // Each foot bone needs at least 240 cubes, and every one of them must have a Y size of
            // 0.08 within 0.00002.
            if (name.endsWith("_foot")) {
                helper.assertTrue(bone.getAsJsonArray("cubes").size() >= 240,
                        "Each GLB paw retains separate toe contours and overlapping wrist skin");
                for (JsonElement element : bone.getAsJsonArray("cubes")) {
                    double footThickness = element.getAsJsonObject().getAsJsonArray("size").get(1).getAsDouble();
                    helper.assertTrue(Math.abs(footThickness - 0.08D) < 0.00002D,
                            "Claw carriers stay thin instead of forming oversized toe wedges");
                }
            }
            for (JsonElement element : bone.getAsJsonArray("cubes")) {
                JsonObject cube = element.getAsJsonObject();
                JsonArray origin = cube.getAsJsonArray("origin");
                JsonArray size = cube.getAsJsonArray("size");
                // Centres are origin plus half the size; for example an origin Y of 12 with a Y
                // size of 2 gives a centre Y of 13, which is just outside the exclusive lower
                // bound of the chest box.
                double centerY = origin.get(1).getAsDouble() + size.get(1).getAsDouble() / 2.0D;
                double centerZ = origin.get(2).getAsDouble() + size.get(2).getAsDouble() / 2.0D;
                // The box spans Z from -44 to -40 and Y from 13 to 25, both exclusive. Head and
                // jaw cubes are exempt, and any other cube centred there must belong to neck_1,
                // neck_2 or chest_uncoil.
                if (centerZ > -44.0D && centerZ < -40.0D && centerY > 13.0D && centerY < 25.0D
                        && !name.equals("head") && !name.equals("jaw")) {
                    helper.assertTrue(name.equals("neck_1") || name.equals("neck_2")
                                    || name.equals("chest_uncoil"),
                            "Anterior chest skin must inherit the lower neck, including all look and attack poses");
                    anteriorChestPlates++;
                }
                double thickness = cube.getAsJsonArray("size").get(1).getAsDouble();
                // A cube counts as a pixel plane only when its Y size is above 0 and below 0.002.
                // Zero-thickness cubes and anything thicker skip the plane rules.
                if (thickness <= 0.0D || thickness >= 0.002D) continue;
                pixelPlanes++;
                // Bones whose names end in _upper or _lower are the leg segments, and exactly six
                // of their cubes may be planes.
                if (name.endsWith("_upper") || name.endsWith("_lower")) legFrillPlanes++;
                JsonObject uv = cube.getAsJsonObject("uv");
                // A plane must have exactly two UV faces, up and down, so that both sides of the
                // thin cube are textured.
                helper.assertTrue(uv.size() == 2 && uv.has("up") && uv.has("down"),
                        "Every head, back, side and underside trail is a two-sided plane");
                for (var face : uv.entrySet()) {
                    JsonArray uvSize = face.getValue().getAsJsonObject().getAsJsonArray("uv_size");
                    // Math.abs lets a mirrored face use -64 while still requiring a 64 by 64 UV
                    // area.
                    helper.assertTrue(Math.abs(uvSize.get(0).getAsDouble()) == 64.0D
                                    && Math.abs(uvSize.get(1).getAsDouble()) == 64.0D,
                            "All trail cutouts include the requested additional pixel detail");
                }
            }
            // Body, first neck, tail and leg bones must have every cube textured on exactly two
            // faces. This is checked on all their cubes, not only the thin ones.
            if (name.equals("body_core") || name.equals("neck_1") || name.startsWith("tail_")
                    || name.endsWith("_upper") || name.endsWith("_lower") || name.endsWith("_foot")) {
                for (JsonElement cubeValue : bone.getAsJsonArray("cubes")) {
                    helper.assertTrue(cubeValue.getAsJsonObject().getAsJsonObject("uv").size() == 2,
                            "Body uses the accepted head-style surface facets on both sides");
                }
            }
            // Horns and whiskers must be pixel-thick, two-sided texture planes.
            if (!name.startsWith("horn_") && !name.startsWith("whisker_")) continue;
            // Every horn and whisker cube must pass the pixel-plane test, so all of them are also
            // included in the pixelPlanes total.
            for (JsonElement faceValue : bone.getAsJsonArray("cubes")) {
                JsonObject cube = faceValue.getAsJsonObject();
                helper.assertTrue(cube.getAsJsonObject("uv").size() == 2,
                        "Trail planes have textured front and back faces");
                double thickness = cube.getAsJsonArray("size").get(1).getAsDouble();
                helper.assertTrue(thickness > 0.0D && thickness < 0.002D,
                        "Trails are thin planes rather than stacked blocks");
                for (var uvValue : cube.getAsJsonObject("uv").entrySet()) {
                    JsonArray uvSize = uvValue.getValue().getAsJsonObject().getAsJsonArray("uv_size");
                    helper.assertTrue(Math.abs(uvSize.get(0).getAsDouble()) == 64.0D
                                    && Math.abs(uvSize.get(1).getAsDouble()) == 64.0D,
                            "Trail cutouts use 64 by 64 pixel textures");
                }
            }
        }
        // These totals are exact, so any added or removed cube or plane anywhere in the rig
        // changes them and fails the test.
        helper.assertTrue(cubes == 5408, "Dragon retains solid legs and flat ornaments, with source-colored collars covering both uncoiling neck hinges and the skull connection");
        helper.assertTrue(pixelPlanes == 52, "Pixel planes cover body trails, whiskers and protruding ornaments around all four legs");
        helper.assertTrue(legFrillPlanes == 6, "Only source ornaments become planes; solid lower rear legs stay intact");
        helper.assertTrue(anteriorChestPlates >= 26,
                "Packaged model includes the formerly detached anterior chest plates");
        // The atlas must be 4096 by 4096, which is the resolution the UV coordinates are authored
        // against.
        helper.assertTrue(geometry.getAsJsonObject("description").get("texture_width").getAsInt() == 4096,
                "The GLB color atlas is packaged with the matching UV resolution");
        helper.assertTrue(geometry.getAsJsonObject("description").get("texture_height").getAsInt() == 4096,
                "Shared texture patches include flexible skin and generated whiskers");
        // The animation file is read separately from the geometry file; clip keys are full names
        // such as animation.crimson_sky_flame_flood_dragon.fly.
        JsonObject clips = asset("animations/entity/crimson_sky_flame_flood_dragon.animation.json")
                .getAsJsonObject("animations");
        helper.assertTrue(clips.size() == 8, "Seven accepted gameplay clips plus the airborne flight loop are available");
        JsonObject flightClip = clips.getAsJsonObject("animation.crimson_sky_flame_flood_dragon.fly");
        // The flight clip must loop and last 1.6 seconds, which gives 32 ticks at 20 ticks per
        // second and sets the sampling period below.
        helper.assertTrue(flightClip.get("loop").getAsBoolean()
                        && Math.abs(flightClip.get("animation_length").getAsDouble() - 1.6D) < 0.00001D,
                "Flight continuously loops through the full-body swimming motion");
        // trackSpan calls getAsJsonObject on each channel, so every clip needs keyframed body_core
        // rotation, position and scale. Axis 1 of rotation is yaw in degrees, axis 2 is roll, and
        // axis 1 of position and scale is vertical.
        for (var entry : clips.entrySet()) {
            JsonObject torso = entry.getValue().getAsJsonObject().getAsJsonObject("bones").getAsJsonObject("body_core");
            helper.assertTrue(trackSpan(torso.getAsJsonObject("rotation"), 1) > 5.0D,
                    "Every remade clip turns the torso visibly: " + entry.getKey());
            helper.assertTrue(trackSpan(torso.getAsJsonObject("rotation"), 2) > 2.0D,
                    "Every remade clip transfers weight through torso roll: " + entry.getKey());
            helper.assertTrue(trackSpan(torso.getAsJsonObject("position"), 1) > 0.8D,
                    "Every remade clip moves the whole body vertically: " + entry.getKey());
            helper.assertTrue(trackSpan(torso.getAsJsonObject("scale"), 1) > 0.015D,
                    "Every clip includes visible inherited squash/stretch: " + entry.getKey());
            // The mid and rear torso bones also need more than 4 degrees of yaw travel in every
            // clip.
            for (String segment : new String[] {"body_mid", "body_rear"}) {
                JsonObject channels = entry.getValue().getAsJsonObject().getAsJsonObject("bones").getAsJsonObject(segment);
                helper.assertTrue(trackSpan(channels.getAsJsonObject("rotation"), 1) > 4.0D,
                        "Torso segments bend independently in " + entry.getKey());
            }
        }
        // Confirm the native flight anatomy rather than only the source file contents.
        Map<String, JsonObject> byName = new HashMap<>();
        // Name lookup for parent links and pivots; if two bones shared a name, the later one would
        // replace the earlier.
        for (JsonElement element : bones) {
            JsonObject bone = element.getAsJsonObject();
            byName.put(bone.get("name").getAsString(), bone);
        }
        JsonObject flightTracks = flightClip.getAsJsonObject("bones");
        // These parent links place the two neck hinges in the chain between the chest and the
        // skull, and nativeJoint's recursion depends on them.
        helper.assertTrue(byName.get("neck_2").get("parent").getAsString().equals("chest_uncoil")
                        && byName.get("head").get("parent").getAsString().equals("upper_uncoil"),
                "Both bends of the source neck unfold before the attached skull");
        // Sample the flight loop: the neck centerline must stay straight while
        // the back rises and falls.
        double lowestBack = Double.POSITIVE_INFINITY;
        double highestBack = Double.NEGATIVE_INFINITY;
        // Six sample points on the neck in absolute model coordinates, each paired with the bone
        // that carries it. Both arrays must stay the same length and order.
        String[] neckHosts = {"neck_1", "neck_1", "chest_uncoil", "chest_uncoil", "neck_2", "upper_uncoil"};
        double[][] neckSource = {
                {0.0D, 14.0D, -25.0D}, {0.0D, 14.0D, -36.0D},
                {0.0D, 20.846607D, -38.994109D}, {0.0D, 25.0D, -38.0D},
                {0.0D, 30.0D, -39.0D}, {0.0D, 34.0D, -39.0D}
        };
        // 33 samples cover 0 to 1.6 seconds inclusive in 0.05-second steps, so both ends of the
        // loop are checked.
        for (int sample = 0; sample <= 32; sample++) {
            double time = 1.6D * sample / 32.0D;
            Vector3d[] rendered = new Vector3d[neckHosts.length];
            for (int index = 0; index < neckHosts.length; index++) {
                JsonArray pivot = byName.get(neckHosts[index]).getAsJsonArray("pivot");
                // nativeJoint maps pivot-relative points into model space, so each source point
                // has its host's pivot subtracted first.
                rendered[index] = nativeJoint(neckHosts[index], byName, flightTracks, time)
                        .transformPosition(new Vector3d(
                                neckSource[index][0] - pivot.get(0).getAsDouble(),
                                neckSource[index][1] - pivot.get(1).getAsDouble(),
                                neckSource[index][2] - pivot.get(2).getAsDouble()));
            }
            Vector3d start = rendered[0];
            Vector3d end = rendered[rendered.length - 1];
            for (Vector3d point : rendered) {
                // Each point's fraction along the Z span from the first to the last point gives
                // the Y it would have on the straight chord. The measured Y must stay within 3.5
                // model units of that value.
                double fraction = (point.z - start.z) / (end.z - start.z);
                helper.assertTrue(Math.abs(point.y - (start.y + fraction * (end.y - start.y))) < 3.5D,
                        "Visible source neck centerline is straight in flight, including its former chest bend");
            }
            // Transforming the zero vector yields tail_1's animated pivot position. The spread
            // between its lowest and highest Y over the loop must exceed 14 units.
            double backY = nativeJoint("tail_1", byName, flightTracks, time)
                    .transformPosition(new Vector3d()).y;
            lowestBack = Math.min(lowestBack, backY);
            highestBack = Math.max(highestBack, backY);
        }
        helper.assertTrue(highestBack - lowestBack > 14.0D,
                "Flight carries a pronounced vertical traveling wave through the back");
        JsonArray jawPivot = byName.get("jaw").getAsJsonArray("pivot");
        // Exact double equality is used here, so the pivot must be stored as exactly 0, 29.3 and
        // -59.
        helper.assertTrue(jawPivot.get(0).getAsDouble() == 0.0D
                        && jawPivot.get(1).getAsDouble() == 29.3D
                        && jawPivot.get(2).getAsDouble() == -59.0D,
                "Lower jaw pivots at the source model's mouth corner");
        helper.assertTrue(byName.get("jaw").get("parent").getAsString().equals("head"),
                "Every jaw facet inherits the complete head animation and look pose");
        helper.assertTrue(byName.get("jaw").getAsJsonArray("cubes").size() == 316,
                "Source lower lip and teeth remain; hanging chin ornament becomes pixel whiskers");
        // Four whisker chains are checked: chin roots hang from the jaw and brow roots from the
        // head, and each root is followed by a _mid bone and then a _tip bone.
        for (String side : new String[] {"left", "right"}) {
            for (String kind : new String[] {"chin", "brow"}) {
                String root = kind + "_" + side;
                helper.assertTrue(byName.get(root).get("parent").getAsString().equals(
                                kind.equals("chin") ? "jaw" : "head"),
                        "Whisker root follows its anatomical attachment");
                helper.assertTrue(byName.get(root + "_mid").get("parent").getAsString().equals(root)
                                && byName.get(root + "_tip").get("parent").getAsString().equals(
                                root + "_mid"),
                        "Whisker ends inherit flowing joint motion");
            }
        }
        // With no position or scale channels on the jaw, its only motion is rotation about the
        // pivot checked above.
        for (var entry : clips.entrySet()) {
            JsonObject jaw = entry.getValue().getAsJsonObject().getAsJsonObject("bones").getAsJsonObject("jaw");
            helper.assertTrue(!jaw.has("position") && !jaw.has("scale"),
                    "Jaw rotates about its fixed hinge without translating apart: " + entry.getKey());
        }
        JsonObject breathJaw = clips.getAsJsonObject("animation.crimson_sky_flame_flood_dragon.yan_jiao_tu_xi")
                .getAsJsonObject("bones").getAsJsonObject("jaw").getAsJsonObject("rotation");
        // Takes the largest X rotation across the breath clip's jaw keyframes. An empty keyframe
        // object yields 0 and fails the lower bound.
        double maximumOpening = breathJaw.entrySet().stream()
                .mapToDouble(value -> value.getValue().getAsJsonArray().get(0).getAsDouble())
                .max().orElse(0.0D);
        helper.assertTrue(maximumOpening > 10.0D && maximumOpening <= 16.001D,
                "Breath opens the already posed GLB jaw without excessive rotation");
        // The entity is created but not added to the level. AI and gravity are disabled, so only
        // the poses set by the test move it.
        CrimsonSkyFlameFloodDragonEntity dragon = ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON.get().create(helper.getLevel());
        dragon.setNoAi(true);
        dragon.setNoGravity(true);
        dragon.setPos(helper.absoluteVec(new Vec3(4.0D, 30.0D, 4.0D)));
        dragon.setYRot(0.0F);
        // Private entity members are opened by reflection; their names and parameter types must
        // match the entity exactly.
        Method update = CrimsonSkyFlameFloodDragonEntity.class.getDeclaredMethod("updateBoneHitboxes");
        update.setAccessible(true);
        Method begin = CrimsonSkyFlameFloodDragonEntity.class.getDeclaredMethod("beginAction", byte.class, int.class);
        begin.setAccessible(true);
        Method finish = CrimsonSkyFlameFloodDragonEntity.class.getDeclaredMethod("finishAction");
        finish.setAccessible(true);
        Field ticksField = CrimsonSkyFlameFloodDragonEntity.class.getDeclaredField("ACTION_TICKS");
        ticksField.setAccessible(true);
        // ACTION_TICKS is a static data accessor, so get(null) reads it without an instance.
        @SuppressWarnings("unchecked") EntityDataAccessor<Integer> ticks =
                (EntityDataAccessor<Integer>) ticksField.get(null);
        // Clip suffixes paired by index with tick durations. Attack index i starts action i - 1;
        // for example yan_jiao_tu_xi at index 2 becomes action 1 for 52 ticks, the same pair the
        // flight test asserts as BREATH.
        String[] names = {"idle", "walk", "yan_jiao_tu_xi", "chi_yan_shuai_wei", "yan_lin_bao", "jiao_huo_dun", "fen_tian_nu", "fly"};
        // Actions advance on fixed 20 TPS ticks; locomotion supplies `tickCount`.
        int[] durations = {60, 30, 52, 30, 29, 22, 160, 32};
        for (int index = 0; index < names.length; index++) {
            JsonObject clip = clips.getAsJsonObject("animation.crimson_sky_flame_flood_dragon." + names[index]);
            JsonObject tracks = clip.getAsJsonObject("bones");
            // Idle, walk and fly are locomotion: finishAction clears any action and tickCount
            // drives the clip. The others start an action and drive it through the remaining-tick
            // counter.
            boolean locomotion = index < 2 || index == 7;
            if (locomotion) finish.invoke(dragon); else begin.invoke(dragon, (byte) (index - 1), durations[index]);
            // Idle and walk are sampled on the ground; attacks and flight in the air.
            dragon.setOnGround(index < 2);
            // Only walk gets a velocity, 0.07 along Z, and it is also the only one of the three
            // kept on the ground. That combination selects WALK, as the flight test shows.
            dragon.setDeltaMovement(index == 1 ? new Vec3(0.0D, 0.0D, 0.07D) : Vec3.ZERO);
            // Clip length in ticks, for example 1.6 s × 20 = 32 for fly.
            int lengthTicks = (int) Math.round(clip.get("animation_length").getAsDouble() * 20.0D);
            for (int sample = 0; sample <= 8; sample++) {
                // Nine samples evenly spaced through the clip. The last is clamped to lengthTicks
                // - 1, so for 32 ticks, sample 8 uses 31 rather than 32, and sample 4 uses 16.
                int elapsed = Math.min(lengthTicks - 1, lengthTicks * sample / 8);
                if (locomotion) dragon.tickCount = elapsed;
                else dragon.getEntityData().set(ticks, durations[index] - elapsed);
                double time = elapsed / 20.0D;
                // Colliders are recomputed after the clock is set and before any check reads them.
                update.invoke(dragon);
                // Audit the server collision anchors themselves, not merely the
                // authored animation file, so anatomy follows every posture.
                checkCollisionPose(helper, dragon, byName, tracks, time, names[index]);
                // The breath origin must follow the animated muzzle in every clip.
                Method breath = CrimsonSkyFlameFloodDragonEntity.class.getDeclaredMethod("breathOrigin", Vec3.class);
                breath.setAccessible(true);
                // The muzzle point sits 7 units below and 17.3 units in front of the head pivot in
                // the head's own frame, and it is carried through the full animated chain.
                Vector3d muzzle = nativeJoint("head", byName, tracks, time)
                        .transformPosition(new Vector3d(0.0D, -7.0D, -17.3D));
                double unit = 3.0D / 16.0D;
                // Same unit conversion as the colliders, plus 0.15 blocks on Z, which the entity's
                // origin is expected to include for this forward vector of +Z.
                Vec3 expected = dragon.position().add(-muzzle.x * unit, muzzle.y * unit,
                        -muzzle.z * unit + 0.15D);
                Vec3 actual = (Vec3) breath.invoke(dragon, new Vec3(0.0D, 0.0D, 1.0D));
                helper.assertTrue(actual.distanceTo(expected) < 0.001D,
                        "Breath origin follows full-body motion in " + names[index] + " at " + time);
            }
        }
        // Discarded directly because the entity was never added to the level.
        dragon.discard();
        helper.succeed();
    }
    @GameTest(template = "fate_test")
    public static void flightUsesAirborneLoopAndDoubledSpeed(GameTestHelper helper) throws Exception {
        CrimsonSkyFlameFloodDragonEntity dragon = ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON.get().create(helper.getLevel());
        dragon.setNoAi(true);
        dragon.setNoGravity(true);
        dragon.setPos(helper.absoluteVec(new Vec3(4.0D, 30.0D, 4.0D)));

        // currentSkeletonAnimation's result is compared by identity against static skeleton
        // constants through assertSkeleton.
        var current = CrimsonSkyFlameFloodDragonEntity.class.getDeclaredMethod("currentSkeletonAnimation");
        current.setAccessible(true);
        dragon.setOnGround(true);
        dragon.setDeltaMovement(Vec3.ZERO);
        // On the ground with no velocity the dragon must select IDLE.
        assertSkeleton(helper, dragon, current, "IDLE", "Grounded resting dragon uses idle");

        dragon.setDeltaMovement(0.0D, 0.0D, 0.07D);
        assertSkeleton(helper, dragon, current, "WALK", "Ground movement still uses walk");

        // The same velocity becomes flight as soon as the dragon leaves the ground.
        dragon.setOnGround(false);
        // Only the ground flag changed from the walking case, so leaving the ground alone switches
        // the selection from WALK to FLY.
        assertSkeleton(helper, dragon, current, "FLY", "Airborne travel uses flight rather than walking");

        dragon.setDeltaMovement(Vec3.ZERO);
        helper.assertTrue(dragon.isFlying(), "Stationary hovering is airborne locomotion");
        assertSkeleton(helper, dragon, current, "FLY", "Hovering also plays the continuous flight loop");

        Method begin = CrimsonSkyFlameFloodDragonEntity.class.getDeclaredMethod(
                "beginAction", byte.class, int.class);
        begin.setAccessible(true);
        // Action 1 for 52 ticks is the same pair used for yan_jiao_tu_xi above. Selecting BREATH
        // while airborne shows that an active action outranks locomotion.
        begin.invoke(dragon, (byte) 1, 52);
        assertSkeleton(helper, dragon, current, "BREATH", "Attacks keep priority over airborne locomotion");

        AttributeInstance flight = dragon.getAttribute(Attributes.FLYING_SPEED);
        helper.assertTrue(Math.abs(flight.getBaseValue() - 3.24D) < 0.000001D,
                "New dragon flies at twice the former 1.62 base");
        // The same target 10 blocks along X and 2 up is set before each tick, so the two getSpeed
        // readings differ only by base flying speed.
        dragon.getMoveControl().setWantedPosition(dragon.getX() + 10.0D, dragon.getY() + 2.0D,
                dragon.getZ(), 1.0D);
        dragon.getMoveControl().tick();
        float faster = dragon.getSpeed();
        flight.setBaseValue(1.62D);
        dragon.getMoveControl().setWantedPosition(dragon.getX() + 10.0D, dragon.getY() + 2.0D,
                dragon.getZ(), 1.0D);
        dragon.getMoveControl().tick();
        float previous = dragon.getSpeed();
        // Expected ratio is 3.24 / 1.62 = 2. The positive check on the slower speed avoids passing
        // on a zero or NaN ratio.
        helper.assertTrue(previous > 0.0F && Math.abs(faster / previous - 2.0F) < 0.00001F,
                "Actual FlyingMoveControl consumes the doubled speed during airborne travel");

        CrimsonSkyFlameFloodDragonEntity loaded =
                ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON.get().create(helper.getLevel());
        // At this point the saved dragon holds 1.62, so reading 3.24 back shows that a stored
        // former default is replaced on load.
        loaded.readAdditionalSaveData(dragon.saveWithoutId(new CompoundTag()));
        helper.assertTrue(Math.abs(loaded.getAttribute(Attributes.FLYING_SPEED).getBaseValue()
                        - 3.24D) < 0.000001D,
                "Existing saved dragons using the former default upgrade to the new speed");
        // A non-default value such as 2.1 must load back unchanged.
        flight.setBaseValue(2.1D);
        loaded.readAdditionalSaveData(dragon.saveWithoutId(new CompoundTag()));
        helper.assertTrue(Math.abs(loaded.getAttribute(Attributes.FLYING_SPEED).getBaseValue()
                        - 2.1D) < 0.000001D,
                "Custom saved flying speeds are preserved");
        loaded.discard();
        dragon.discard();
        helper.succeed();
    }
    /**
     * Builds the constant name from the expected label, for example FLY becomes FLY_SKELETON, and
     * passes only if the current skeleton is that same object.
     */
    private static void assertSkeleton(GameTestHelper helper,
                                       CrimsonSkyFlameFloodDragonEntity dragon,
                                       Method current,
                                       String expected, String message) throws Exception {
        Field field = CrimsonSkyFlameFloodDragonEntity.class.getDeclaredField(expected + "_SKELETON");
        field.setAccessible(true);
        helper.assertTrue(current.invoke(dragon) == field.get(null), message);
    }
    /**
     * For eight bones, computes where a fixed bone-local point lands under the clip pose and
     * requires the matching server part's bounding-box centre to sit within 0.001 blocks of it.
     */
    private static void checkCollisionPose(GameTestHelper helper,
                                           CrimsonSkyFlameFloodDragonEntity dragon,
                                           Map<String, JsonObject> byName, JsonObject tracks,
                                           double time, String clip) {
        for (String bone : new String[] {"body_mid", "body_rear", "chest_uncoil", "neck_2", "head", "jaw", "tail_3", "tail_tip"}) {
            // Offsets are pivot-relative model units for the point each collider is centred on.
            // The default branch covers tail_tip.
            double[] offset = switch (bone) {
                case "body_mid" -> new double[] {0.0D, -1.5D, 3.0D};
                case "body_rear" -> new double[] {0.0D, -3.57D, 3.0D};
                case "chest_uncoil" -> new double[] {0.0D, 6.0D, -1.0D};
                case "neck_2" -> new double[] {0.0D, 7.0D, -4.0D};
                case "head" -> new double[] {0.0D, -1.0D, -6.0D};
                case "jaw" -> new double[] {0.0D, -4.5D, -1.7D};
                case "tail_3" -> new double[] {0.0D, 10.7D, 9.5D};
                default -> new double[] {0.0D, 15.0D, 10.0D};
            };
            double unit = 3.0D / 16.0D;
            Vector3d point = nativeJoint(bone, byName, tracks, time).transformPosition(new Vector3d(
                    offset[0], offset[1], offset[2]));
            // Converts model units to blocks at 3/16 per unit, negating X and Z, which agrees with
            // the zero yaw the caller sets.
            Vec3 expected = dragon.position().add(-point.x * unit, point.y * unit, -point.z * unit);
            ModelBonePartEntity<?> found = null;
            // Collider names differ from bone names: the mid and rear torso map to body_core
            // parts, chest_uncoil maps to neck_1, and both tail bones gain a _middle suffix, so
            // tail_tip becomes tail_tip_middle.
            String colliderName = switch (bone) {
                case "body_mid" -> "body_core_middle";
                case "body_rear" -> "body_core_rear";
                case "chest_uncoil" -> "neck_1";
                default -> bone.startsWith("tail_") ? bone + "_middle" : bone;
            };
            // If several parts share the collider name, the last one wins; if none matches, found
            // stays null and the assertion fails.
            for (PartEntity<?> candidate : dragon.getParts()) {
                if (candidate instanceof ModelBonePartEntity<?> part
                        && part.boneName().equals(colliderName)) found = part;
            }
            helper.assertTrue(found != null && found.getBoundingBox().getCenter().distanceTo(expected) < 0.001D,
                    "Server collision follows " + bone + " in " + clip + " at " + time);
        }
    }
    /**
     * Range of one axis across a keyframe object, for example values of -3 and 4 give 7. An empty
     * object returns negative infinity and fails every span check.
     */
    private static double trackSpan(JsonObject track, int axis) {
        double minimum = Double.POSITIVE_INFINITY;
        double maximum = Double.NEGATIVE_INFINITY;
        for (var value : track.entrySet()) {
            double component = value.getValue().getAsJsonArray().get(axis).getAsDouble();
            minimum = Math.min(minimum, component);
            maximum = Math.max(maximum, component);
        }
        return maximum - minimum;
    }

    /**
     * Recurses to the root first, so each bone's matrix starts from its parent's full transform.
     * It then translates by the pivot offset from the parent plus the animated position, rotates
     * and scales, and the result maps pivot-relative points into model space.
     */
    private static Matrix4d nativeJoint(String name, Map<String, JsonObject> byName,
                                        JsonObject animation, double time) {
        JsonObject bone = byName.get(name);
        JsonArray pivot = bone.getAsJsonArray("pivot");
        Matrix4d transform = new Matrix4d();
        double[] parentPivot = {0.0D, 0.0D, 0.0D};
        if (bone.has("parent")) {
            String parent = bone.get("parent").getAsString();
            transform = nativeJoint(parent, byName, animation, time);
            JsonArray value = byName.get(parent).getAsJsonArray("pivot");
            for (int i = 0; i < 3; i++) parentPivot[i] = value.get(i).getAsDouble();
        }
        // Bones with no track in this clip use default channels, so they follow their parent with
        // only their rest rotation.
        JsonObject channels = animation.has(name) ? animation.getAsJsonObject(name) : new JsonObject();
        double[] position = sampleFrame(channels, "position", time);
        double[] rotation = sampleFrame(channels, "rotation", time);
        // The rest rotation from the geometry is added to the sampled rotation before mirroring,
        // so both are negated together on X and Y.
        if (bone.has("rotation")) {
            for (int i = 0; i < 3; i++) rotation[i] += bone.getAsJsonArray("rotation").get(i).getAsDouble();
        }
        // Animated X position and rotations about X and Y are mirrored; rotations
        // apply in Z, Y, X order after translating to the bone pivot.
        transform.translate(pivot.get(0).getAsDouble() - parentPivot[0] - position[0],
                pivot.get(1).getAsDouble() - parentPivot[1] + position[1],
                pivot.get(2).getAsDouble() - parentPivot[2] + position[2]);
        // Scale is applied last, so it affects only points in this bone's frame and its children,
        // not its own pivot position.
        double[] scale = sampleFrame(channels, "scale", time);
        return transform.rotateZ(Math.toRadians(rotation[2]))
                .rotateY(Math.toRadians(-rotation[1]))
                .rotateX(Math.toRadians(-rotation[0]))
                .scale(scale[0], scale[1], scale[2]);
    }

    /**
     * Returns a channel's XYZ at a time: missing channels give identity values, a plain array is a
     * constant, and a keyframe object is linearly interpolated.
     */
    private static double[] sampleFrame(JsonObject channels, String channel, double time) {
        if (!channels.has(channel)) return channel.equals("scale") ? new double[] {1, 1, 1} : new double[] {0, 0, 0};
        JsonElement value = channels.get(channel);
        if (value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            return new double[] {array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble()};
        }
        JsonObject frames = value.getAsJsonObject();
        // Keys are sorted numerically rather than as text, so "10" follows "2"; each key must
        // parse as a double.
        List<String> keys = frames.keySet().stream()
                .sorted(Comparator.comparingDouble(Double::parseDouble)).toList();
        JsonArray first = frames.getAsJsonArray(keys.get(0));
        double beginTime = Double.parseDouble(keys.get(0));
        for (int index = 1; index < keys.size(); index++) {
            double endTime = Double.parseDouble(keys.get(index));
            JsonArray second = frames.getAsJsonArray(keys.get(index));
            // The first segment whose end time reaches the requested time is used. Before the
            // first key the fraction clamps to 0, so the first value is held; for keys 0 and 0.5
            // with values 0 and 10, time 0.2 gives 4.
            if (time <= endTime) {
                double fraction = Math.max(0.0D, Math.min(1.0D, (time - beginTime) / (endTime - beginTime)));
                return new double[] {
                        first.get(0).getAsDouble() + fraction * (second.get(0).getAsDouble() - first.get(0).getAsDouble()),
                        first.get(1).getAsDouble() + fraction * (second.get(1).getAsDouble() - first.get(1).getAsDouble()),
                        first.get(2).getAsDouble() + fraction * (second.get(2).getAsDouble() - first.get(2).getAsDouble())
                };
            }
            first = second;
            beginTime = endTime;
        }
        // Past the last key, or with a single key, the last value is held.
        return new double[] {first.get(0).getAsDouble(), first.get(1).getAsDouble(), first.get(2).getAsDouble()};
    }
    /**
     * Checks the breath origin against the head collider's centre plus an animated muzzle offset,
     * then checks that raising the pitch lifts it.
     */
    @GameTest(template = "fate_test")
    public static void breathStartsAtAnimatedMouth(GameTestHelper helper) throws Exception {
        CrimsonSkyFlameFloodDragonEntity dragon = ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON.get()
                .create(helper.getLevel());
        dragon.setNoAi(true);
        dragon.setNoGravity(true);
        dragon.setPos(helper.absoluteVec(new Vec3(4.0D, 30.0D, 4.0D)));
        dragon.setYRot(0.0F);
        dragon.setXRot(0.0F);
        var update = CrimsonSkyFlameFloodDragonEntity.class
                .getDeclaredMethod("updateBoneHitboxes");
        update.setAccessible(true);
        // Colliders must be refreshed before breathOrigin is read and before the head part's box
        // is used as the reference.
        update.invoke(dragon);
        var breath = CrimsonSkyFlameFloodDragonEntity.class
                .getDeclaredMethod("breathOrigin", Vec3.class);
        breath.setAccessible(true);
        Vec3 forward = new Vec3(0.0D, 0.0D, 1.0D);
        Vec3 origin = (Vec3) breath.invoke(dragon, forward);
        ModelBonePartEntity<?> head = null;
        for (PartEntity<?> candidate : dragon.getParts()) {
            if (candidate instanceof ModelBonePartEntity<?> part
                    && part.boneName().equals("head")) head = part;
        }
        double unit = 3.0D / 16.0D;
        helper.assertTrue(head != null, "Animated head has a collision anchor");
        Map<String, JsonObject> bones = new HashMap<>();
        for (JsonElement element : asset("geo/entity/crimson_sky_flame_flood_dragon.geo.json")
                .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject()
                .getAsJsonArray("bones")) {
            JsonObject bone = element.getAsJsonObject();
            bones.put(bone.get("name").getAsString(), bone);
        }
        JsonObject tracks = asset("animations/entity/crimson_sky_flame_flood_dragon.animation.json")
                .getAsJsonObject("animations")
                .getAsJsonObject("animation.crimson_sky_flame_flood_dragon.fly")
                .getAsJsonObject("bones");
        // transformDirection ignores translation, so only the animated rotation and scale of the
        // head chain at time zero in the flight clip turn this offset, which is then added to the
        // collider centre.
        Vector3d offset = nativeJoint("head", bones, tracks, 0.0D)
                .transformDirection(new Vector3d(0.0D, -6.0D, -11.3D));
        Vec3 expected = head.getBoundingBox().getCenter()
                .add(-offset.x * unit, offset.y * unit, -offset.z * unit + 0.15D);
        helper.assertTrue(origin.distanceTo(expected) < 0.001D,
                "Breath starts at the animated model's muzzle");

        // Looking up must lift the breath origin along with the neck.
        dragon.setXRot(-40.0F);
        // Forty ticks give the eased look time to move the neck before the origin is sampled
        // again; it must rise by more than one block.
        for (int i = 0; i < 40; i++) dragon.tick();
        Vec3 lifted = (Vec3) breath.invoke(dragon, forward);
        helper.assertTrue(lifted.y > origin.y + 1.0D,
                "Breath origin follows the animated neck when looking up");
        dragon.discard();
        helper.succeed();
    }
    /**
     * Places a zombie ten blocks ahead of the breath origin and requires one damageBreathCone call
     * to lower its health.
     */
    @GameTest(template = "fate_test")
    public static void flameBreathReachesAheadOfRemadeMuzzle(GameTestHelper helper) throws Exception {
        CrimsonSkyFlameFloodDragonEntity dragon = ModEntities.CRIMSON_SKY_FLAME_FLOOD_DRAGON.get()
                .create(helper.getLevel());
        dragon.setNoAi(true);
        dragon.setNoGravity(true);
        dragon.setPos(helper.absoluteVec(new Vec3(4.0D, 30.0D, 4.0D)));
        dragon.setYRot(0.0F);
        var update = CrimsonSkyFlameFloodDragonEntity.class
                .getDeclaredMethod("updateBoneHitboxes");
        update.setAccessible(true);
        update.invoke(dragon);
        var breath = CrimsonSkyFlameFloodDragonEntity.class
                .getDeclaredMethod("breathOrigin", Vec3.class);
        breath.setAccessible(true);
        Vec3 forward = new Vec3(0.0D, 0.0D, 1.0D);
        Vec3 origin = (Vec3) breath.invoke(dragon, forward);
        Zombie target = (Zombie) EntityType.ZOMBIE.create(helper.getLevel());
        target.setNoAi(true);
        target.setNoGravity(true);
        // Place the target ten blocks ahead of the muzzle, centered on its height.
        target.setPos(origin.add(0.0D, -target.getBbHeight() * 0.5D, 10.0D));
        // Only the target is added to the level; the dragon stays unregistered and is passed to
        // the damage call directly.
        helper.getLevel().addFreshEntity(target);
        var damage = CrimsonSkyFlameFloodDragonEntity.class
                .getDeclaredMethod("damageBreathCone", ServerLevel.class, Vec3.class);
        damage.setAccessible(true);
        // The checks wait two ticks after the target is added. The first two assertions show the
        // target is in range and visible, so a health failure points to the cone itself.
        helper.runAfterDelay(2L, () -> {
            helper.assertTrue(helper.getLevel().getEntitiesOfClass(LivingEntity.class,
                            new AABB(origin, origin).inflate(14.0D))
                    .contains(target), "The forward test target is registered in the muzzle search area");
            helper.assertTrue(dragon.hasLineOfSight(target),
                    "The test target has an unobstructed flame path");
            float health = target.getHealth();
            try {
                // Reflective failures are wrapped in RuntimeException because the lambda cannot
                // throw checked exceptions.
                damage.invoke(dragon, helper.getLevel(), forward);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            helper.assertTrue(target.getHealth() < health,
                    "Breath finds targets in front of the muzzle rather than only near the torso");
            target.discard();
            dragon.discard();
            helper.succeed();
        });
    }
    /**
     * Loads a JSON object from the mod's asset folder on the classpath. A missing resource raises
     * an AssertionError naming the path, and try-with-resources closes the reader and its stream.
     */
    private static JsonObject asset(String relative) throws Exception {
        InputStream input = CrimsonDragonModelGameTests.class.getResourceAsStream(
                "/assets/immortal_cultivation_mod/" + relative);
        if (input == null) throw new AssertionError("Missing dragon asset: " + relative);
        try (InputStreamReader reader =
                     new InputStreamReader(input, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
    /**
     * Private constructor: the tests are static methods and the class is never instantiated.
     */
    private CrimsonDragonModelGameTests() {}
}
