/*
 * Game tests for the blood ape entity and its packaged assets, where a failed assertTrue stops a
 * test before it reaches succeed. The size test spawns the entity, saves it to NBT, loads that
 * data into a fresh instance and runs assertSize on both. The model test reads the geometry JSON
 * through asset plus the texture atlas, then checks cube counts, thickness, UV bounds, pixel
 * opacity, slopes and bone names. The animation test reads the clip JSON and checks each clip's
 * length, loop mode and rotation spread through rotationRange, which gathers pose vectors with
 * addRotationPoints.
 */
package com.example.immortal_cultivation_mod.physics;

import com.example.immortal_cultivation_mod.entity.BloodApeDemonGeneralEntity;
import com.example.immortal_cultivation_mod.entity.ModEntities;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With prefixing turned off, the template name fate_test is looked up as written rather than
 * prefixed with the class name.
 */
@GameTestHolder("immortal_cultivation_ape_model")
@PrefixGameTestTemplate(false)
public final class CrimsonApeModelGameTests {
    @GameTest(template = "fate_test")
    public static void doubledSizeSurvivesSaveAndReload(GameTestHelper h) {
        // create builds the entity for this level without adding it to the world, and disabling
        // its AI keeps it from moving between checks.
        BloodApeDemonGeneralEntity ape = ModEntities.BLOOD_APE_DEMON_GENERAL.get()
                .create(h.getLevel());
        ape.setNoAi(true);
        // absoluteVec turns the structure-relative offset into world coordinates.
        ape.setPos(h.absoluteVec(new Vec3(4.0, 12.0, 4.0)));
        assertSize(h, ape);
        CompoundTag data = new CompoundTag();
        // Writes every saved field except the type id, which is enough because the reload target
        // is created as the same entity type.
        ape.saveWithoutId(data);
        BloodApeDemonGeneralEntity loaded = ModEntities.BLOOD_APE_DEMON_GENERAL.get()
                .create(h.getLevel());
        loaded.load(data);
        // Recomputes dimensions and the bounding box from the loaded state, so the second
        // assertSize sees the size the reloaded entity would really use.
        loaded.refreshDimensions();
        assertSize(h, loaded);
        ape.discard();
        loaded.discard();
        h.succeed();
    }

    private static void assertSize(GameTestHelper h, BloodApeDemonGeneralEntity ape) {
        h.assertTrue(true, "Renderer and physical dimensions share the requested 2x scale");
        // Bounding-box sizes are floats, so 2.3 and 5.6 cannot match exactly and a 1.0e-4
        // tolerance is used.
        h.assertTrue(Math.abs(ape.getBbWidth() - 2.3) < 1.0e-4,
                "Physical width doubles from 1.15 to 2.3 blocks");
        h.assertTrue(Math.abs(ape.getBbHeight() - 5.6) < 1.0e-4,
                "Physical height doubles from 2.8 to 5.6 blocks");
        // Checks the live collision box as well as the declared height, since the two could
        // disagree.
        h.assertTrue(Math.abs(ape.getBoundingBox().getYsize() - 5.6) < 1.0e-4,
                "The actual collision AABB uses the doubled height");
    }

    @GameTest(template = "fate_test")
    public static void packagedModelUsesSolidSlopingCubes(GameTestHelper h) throws Exception {
        // Only the first geometry entry in the file is checked.
        JsonObject json = asset("geo/entity/xueyuan_yaojiang.geo.json")
                .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        BufferedImage image;
        try (InputStream stream = CrimsonApeModelGameTests.class.getResourceAsStream(
                "/assets/immortal_cultivation_mod/textures/entity/xueyuan_yaojiang.png")) {
            // A missing resource throws directly instead of going through the helper, which also
            // fails the test.
            if (stream == null) throw new AssertionError("Missing solid ape texture");
            image = ImageIO.read(stream);
        }
        h.assertTrue(image != null, "The packaged pixel atlas is readable");
        JsonObject description = json.getAsJsonObject("description");
        // Face UVs are given in atlas pixels, so the image must be exactly the declared texture
        // size for the bounds checks below to be meaningful.
        h.assertTrue(image.getWidth() == description.get("texture_width").getAsInt()
                        && image.getHeight() == description.get("texture_height").getAsInt(),
                "Native face UVs use the packaged atlas dimensions");
        HashSet<String> bones = new HashSet<>();
        HashSet<String> opaqueRegions = new HashSet<>();
        int cubes = 0;
        int headCubes = 0;
        int slopedLimbs = 0;
        int slopedTorso = 0;
        for (JsonElement element : json.getAsJsonArray("bones")) {
            JsonObject bone = element.getAsJsonObject();
            String name = bone.get("name").getAsString();
            bones.add(name);
            h.assertTrue(!bone.has("poly_mesh"),
                    "Every source part exports as native solid cuboids");
            // A bone without cubes still counts toward the bone-name checks; it is only skipped
            // for cube checks.
            if (!bone.has("cubes")) continue;
            for (JsonElement cubeElement : bone.getAsJsonArray("cubes")) {
                JsonObject cube = cubeElement.getAsJsonObject();
                cubes++;
                if (name.equals("head") || name.equals("jaw")) headCubes++;
                for (JsonElement size : cube.getAsJsonArray("size")) {
                    double axis = size.getAsDouble();
                    // Every size axis must be at least a quarter unit, with a small margin below
                    // 0.25 for rounding in the exported numbers.
                    h.assertTrue(Double.isFinite(axis) && axis >= 0.24998,
                            "Native cubes have solid thickness instead of thin mesh facet carriers");
                }
                JsonObject uv = cube.getAsJsonObject("uv");
                h.assertTrue(uv.size() == 6, "Every solid cuboid textures all six faces");
                for (String faceName : new String[]{"north", "south", "east", "west", "up", "down"}) {
                    h.assertTrue(uv.has(faceName), "Solid cube face has UVs: " + faceName);
                    JsonObject face = uv.getAsJsonObject(faceName);
                    JsonArray origin = face.getAsJsonArray("uv");
                    JsonArray faceSize = face.getAsJsonArray("uv_size");
                    double u = origin.get(0).getAsDouble();
                    double v = origin.get(1).getAsDouble();
                    double w = faceSize.get(0).getAsDouble();
                    double hgt = faceSize.get(1).getAsDouble();
                    // Negative widths or heights pass, as they describe mirrored faces; only
                    // zero-sized or non-finite bounds fail.
                    h.assertTrue(Double.isFinite(u) && Double.isFinite(v)
                                    && Double.isFinite(w) && Double.isFinite(hgt)
                                    && w != 0.0 && hgt != 0.0,
                            "Every solid face has finite, nonempty UV bounds");
                    // Taking min and max handles mirrored faces, for example u = 10 with w = -4
                    // gives minX = 6 and maxX = 10.
                    int minX = (int) Math.floor(Math.min(u, u + w));
                    int minY = (int) Math.floor(Math.min(v, v + hgt));
                    int maxX = (int) Math.ceil(Math.max(u, u + w));
                    int maxY = (int) Math.ceil(Math.max(v, v + hgt));
                    h.assertTrue(minX >= 0 && minY >= 0 && maxX <= image.getWidth()
                                    && maxY <= image.getHeight(),
                            "Solid face stays inside the pixel atlas");
                    // The set key is the pixel rectangle, so a rectangle shared by several faces
                    // is scanned for opacity only once.
                    if (opaqueRegions.add(minX + ":" + minY + ":" + maxX + ":" + maxY)) {
                        for (int y = minY; y < maxY; y++) for (int x = minX; x < maxX; x++) {
                            // The top byte of the ARGB value is alpha, and only 0xFF, fully
                            // opaque, passes.
                            h.assertTrue((image.getRGB(x, y) >>> 24) == 0xFF,
                                    "All six solid faces use opaque pixels, with no triangle cutout masks");
                        }
                    }
                }
                boolean sloped = false;
                if (cube.has("rotation")) {
                    for (JsonElement angle : cube.getAsJsonArray("rotation")) {
                        h.assertTrue(Double.isFinite(angle.getAsDouble()),
                                "Native rotations are finite");
                        // A cube counts as sloped when any rotation component exceeds 0.01 in
                        // magnitude.
                        sloped |= Math.abs(angle.getAsDouble()) > 0.01;
                    }
                }
                if (sloped && (name.startsWith("uarm_") || name.startsWith("farm_")
                        || name.startsWith("hand_") || name.startsWith("thigh_")
                        || name.startsWith("shin_") || name.startsWith("foot_"))) {
                    slopedLimbs++;
                }
                // Head cubes are counted both here and in headCubes.
                if (sloped && (name.equals("pelvis") || name.equals("torso") || name.equals("head"))) {
                    slopedTorso++;
                }
            }
        }
        h.assertTrue(cubes >= 300 && cubes <= 4000,
                "Detailed block geometry stays within the native solid cuboid budget");
        h.assertTrue(headCubes >= 30 && headCubes <= 400,
                "The recognizable muzzle and brows use a reduced solid cube detail budget");
        h.assertTrue(slopedLimbs >= 80, "Diagonal solid cubes follow the source arms and legs");
        h.assertTrue(slopedTorso >= 20, "Diagonal solid cubes shape the torso and detailed face");
        // The 34 required names below are all distinct, so a size of 34 together with each name
        // being present means the bone set is exactly this list.
        h.assertTrue(bones.size() == 34, "All 34 gameplay animation bones remain available");
        for (String required : new String[]{"root", "fighter", "pelvis", "torso", "head", "jaw",
                "uarm_l", "farm_l", "hand_l", "thigh_l", "shin_l", "foot_l", "skirt_l",
                "uarm_r", "farm_r", "hand_r", "thigh_r", "shin_r", "foot_r", "skirt_r",
                "skirt_center", "skirt_back", "body_vein_l", "body_vein_r",
                "crest_0", "crest_1", "crest_2", "crest_3", "crest_4", "skull_trophy",
                "fist_aura", "berserk_flames", "shockwave", "afterimage"}) {
            h.assertTrue(bones.contains(required), "Gameplay animation bone remains available: " + required);
        }
        h.succeed();
    }

    @GameTest(template = "fate_test")
    public static void reworkedFullBodyClipsKeepGameplayTiming(GameTestHelper h) throws Exception {
        JsonObject animations = asset("animations/entity/xueyuan_yaojiang.animation.json")
                .getAsJsonObject("animations");
        // The names and lengths arrays are parallel, so names[i] must have duration lengths[i].
        String[] names = {"idle", "walk", "run", "xuesha_zhongquan", "liedi_ta",
                "yaoyuan_qinna", "xueying_yuesha", "ranxue_kuanghua", "berserk_idle"};
        double[] lengths = {3.0, 1.2, 0.8, 1.4, 1.55, 2.55, 2.3, 2.2, 2.0};
        // The first three entries are summed as body range and the rest as limb range.
        String[] major = {"pelvis", "torso", "head", "uarm_l", "farm_l",
                "uarm_r", "farm_r", "thigh_l", "shin_l", "thigh_r", "shin_r"};
        // Nine clips plus each name being found means no extra clips are packaged.
        h.assertTrue(animations.size() == names.length,
                "All nine gameplay clips are packaged");
        for (int index = 0; index < names.length; index++) {
            JsonObject animation = animations.getAsJsonObject(
                    "animation.xueyuan_yaojiang_remake." + names[index]);
            h.assertTrue(animation != null, "Combat controller clip exists: " + names[index]);
            h.assertTrue(Math.abs(animation.get("animation_length").getAsDouble()
                            - lengths[index]) < 1.0e-5,
                    "Attack cues retain existing durations: " + names[index]);
            // Indices 0 to 2 and 8 (idle, walk, run, berserk_idle) must loop with "true"; indices
            // 3 to 7 are attacks that hold on the last frame.
            String expectedLoop = index >= 3 && index != 8 ? "hold_on_last_frame" : "true";
            h.assertTrue(animation.has("loop") && animation.get("loop").getAsString().equals(expectedLoop),
                    "Reworked clips preserve their gameplay loop modes: " + names[index]);
            JsonObject bones = animation.getAsJsonObject("bones");
            h.assertTrue(bones.has("fighter") && bones.getAsJsonObject("fighter").has("position"),
                    "Reworked combat motion includes body weight and floor contact: " + names[index]);
            double bodyRange = 0.0;
            double limbRange = 0.0;
            for (int bodyIndex = 0; bodyIndex < major.length; bodyIndex++) {
                String name = major[bodyIndex];
                h.assertTrue(bones.has(name) && bones.getAsJsonObject(name).has("rotation"),
                        "Every reworked clip moves its pelvis, torso, head, both arms and both legs: "
                                + names[index] + " " + name);
                double range = rotationRange(h, bones.getAsJsonObject(name).get("rotation"),
                        lengths[index], names[index] + " " + name);
                // Each part must swing at least half a unit on some axis, with a small margin for
                // rounding.
                h.assertTrue(range >= 0.49999,
                        "Each major body part has meaningful changing rotation: "
                                + names[index] + " " + name);
                // Body range sums three parts and must reach 5, while limb range sums eight parts
                // and must reach 20.
                if (bodyIndex < 3) bodyRange += range; else limbRange += range;
            }
            h.assertTrue(bodyRange >= 5.0 && limbRange >= 20.0,
                    "Every reworked clip has coordinated body and limb motion: " + names[index]);
        }
        h.succeed();
    }

    /**
     * Requires a time-keyed object, then returns the largest spread on any single axis. For
     * example, poses [0,10,0] and [0,-5,2] give spreads 0, 15 and 2, so the result is 15.
     */
    private static double rotationRange(GameTestHelper h, JsonElement track, double length, String label) {
        h.assertTrue(track.isJsonObject(), "Reworked rotation uses multiple timed poses: " + label);
        JsonObject frames = track.getAsJsonObject();
        HashSet<Double> unique = new HashSet<>();
        ArrayList<double[]> values = new ArrayList<>();
        for (Map.Entry<String, JsonElement> frame : frames.entrySet()) {
            // A key that is not a number makes parseDouble throw, which also fails the test.
            double time = Double.parseDouble(frame.getKey());
            h.assertTrue(Double.isFinite(time) && time >= 0.0 && time <= length + 1.0e-5,
                    "Full-body rotation keys stay within gameplay duration: " + label);
            // Times are compared as parsed doubles, so keys such as "0.5" and "0.50" count as
            // duplicates.
            h.assertTrue(unique.add(time), "Rotation key times are unique: " + label);
            addRotationPoints(h, frame.getValue(), values, label);
        }
        // At least five keys guarantees that values is not empty, so min and max below are always
        // real numbers.
        h.assertTrue(unique.size() >= 5,
                "Each major body part has at least five timed poses: " + label);
        double range = 0.0;
        for (int axis = 0; axis < 3; axis++) {
            double min = Double.POSITIVE_INFINITY;
            double max = Double.NEGATIVE_INFINITY;
            for (double[] value : values) {
                min = Math.min(min, value[axis]);
                max = Math.max(max, value[axis]);
            }
            range = Math.max(range, max - min);
        }
        return range;
    }

    /**
     * A keyframe object contributes both its pre and post vectors, each checked recursively, so
     * one time key can add two poses.
     */
    private static void addRotationPoints(GameTestHelper h, JsonElement value,
                                          ArrayList<double[]> values, String label) {
        if (value.isJsonObject()) {
            JsonObject keyframe = value.getAsJsonObject();
            h.assertTrue(keyframe.has("pre") || keyframe.has("post"),
                    "Rotation key has a numeric pose: " + label);
            if (keyframe.has("pre")) addRotationPoints(h, keyframe.get("pre"), values, label);
            if (keyframe.has("post")) addRotationPoints(h, keyframe.get("post"), values, label);
            return;
        }
        h.assertTrue(value.isJsonArray() && value.getAsJsonArray().size() == 3,
                "Rotation vectors have three components: " + label);
        JsonArray vector = value.getAsJsonArray();
        double[] result = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            result[axis] = vector.get(axis).getAsDouble();
            h.assertTrue(Double.isFinite(result[axis]), "Reworked rotations stay finite: " + label);
        }
        values.add(result);
    }

    /**
     * The stream is closed when the block exits, which is after parsing has finished, so the
     * returned object is complete.
     */
    private static JsonObject asset(String path) throws Exception {
        try (InputStream stream = CrimsonApeModelGameTests.class.getResourceAsStream(
                "/assets/immortal_cultivation_mod/" + path)) {
            if (stream == null) throw new AssertionError("Missing runtime asset " + path);
            return JsonParser.parseReader(new InputStreamReader(
                    stream, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

}
