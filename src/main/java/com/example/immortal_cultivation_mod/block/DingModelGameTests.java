/*
 * Runs NeoForge game tests against three ding blocks placed at relative position (3, 2, 3) in the
 * "fate_test" structure. The tests cover sneak-use handling of scale versus lid, collision and
 * selection shapes at every facing and scale, and how displayed materials are piled and clipped
 * inside the basin. They also cover GeckoLib animation sequencing with lava below as heat, slot
 * capacity and recipe limits, and lid and display-item synchronization through update tags. Each
 * test is a self-contained static method that drives block, block-entity, menu and layout calls
 * directly and finishes by calling succeed or failing on an assertion.
 */
package com.example.immortal_cultivation_mod.block;

import com.example.immortal_cultivation_mod.item.ForgingSystem;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.screen.DingMenu;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Tests are registered under this namespace, and PrefixGameTestTemplate(false) keeps template
 * names unprefixed, so every test loads the structure literally named "fate_test".
 */
@GameTestHolder("immortal_cultivation_ding_models")
@PrefixGameTestTemplate(false)
public final class DingModelGameTests {
    /**
     * For both lidded dings and both starting lid states, the test checks the following with Debug
     * Eye on and sneaking. An empty hand moves SCALE from 1 to 2. An iron ingot keeps advancing it
     * through 3, 4, 5 and wraps back to 1, and the lid never changes. With the flag off, the same
     * use leaves SCALE at 1 and only flips the lid.
     */
    @GameTest(template = "fate_test")
    public static void debugEyeScalingTakesPriorityOverLidsWithAnyHeldItem(GameTestHelper h) {
        BlockPos local = new BlockPos(3, 2, 3);
        BlockPos pos = h.absolutePos(local);
        // The anonymous subclass grants permission checks at level 2 or below and refuses higher
        // ones, so any path gated above level 2 stays closed to this player.
        FakePlayer player = new FakePlayer(
                h.getLevel(),
                new GameProfile(UUID.randomUUID(), "ding-scale-priority")
        ) {
            @Override
            public boolean hasPermissions(int level) {
                return level <= 2;
            }
        };
        // Sneaking stays on for the whole test. Only the Debug Eye flag is switched off and on
        // again inside the loop.
        player.setShiftKeyDown(true);
        player.getPersistentData().putBoolean("ImmortalCultivationDebugEyeEnabled", true);
        // One hit result, centered on the block and hitting its top face, is reused for every
        // interaction below.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);

        for (Block ding : new Block[]{
                ModBlocks.QINGTONG_YINHUO_DING.get(),
                ModBlocks.CHI_JIN_SANYANG_DING.get()
        }) {
            DingBlock block = (DingBlock) ding;
            for (boolean lidOpen : new boolean[]{false, true}) {
                // Placing a fresh state on every pass resets SCALE to 1. The block entity is
                // looked up only afterwards, so the lid state set next belongs to the entity that
                // the interactions act on.
                h.setBlock(local, ding.defaultBlockState().setValue(DingBlock.SCALE, 1));
                DingBlockEntity be = (DingBlockEntity) h.getLevel().getBlockEntity(pos);
                be.setLidOpen(lidOpen);

                // Scaling takes priority regardless of the held stack or the lid state.
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                // useWithoutItem is called directly rather than through the player's use dispatch.
                // The block state is re-read from the level because each call may replace it.
                block.useWithoutItem(h.getLevel().getBlockState(pos), h.getLevel(), pos, player, hit);
                h.assertTrue(
                        h.getLevel().getBlockState(pos).getValue(DingBlock.SCALE) == 2
                                && be.isLidOpen() == lidOpen,
                        "Empty-handed Debug Eye scale change takes priority over either lid state"
                );

                // Starting from scale 2, four uses with an ingot must give 3, 4, 5 and then 1.
                // This proves the cycle wraps after 5 and that an ordinary held material doesn't
                // divert the use into the lid path.
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_INGOT));
                for (int expectedScale : new int[]{3, 4, 5, 1}) {
                    block.useItemOn(
                            player.getMainHandItem(), h.getLevel().getBlockState(pos), h.getLevel(),
                            pos, player, InteractionHand.MAIN_HAND, hit
                    );
                    h.assertTrue(
                            h.getLevel().getBlockState(pos).getValue(DingBlock.SCALE) == expectedScale
                                    && be.isLidOpen() == lidOpen,
                            "Holding ordinary materials still scales through the full cycle without toggling the lid"
                    );
                }

                // With Debug Eye off the scale must stay at 1, where the cycle ended, while the
                // lid flips to the opposite of its starting state.
                player.getPersistentData().putBoolean("ImmortalCultivationDebugEyeEnabled", false);
                block.useItemOn(
                        player.getMainHandItem(), h.getLevel().getBlockState(pos), h.getLevel(),
                        pos, player, InteractionHand.MAIN_HAND, hit
                );
                h.assertTrue(
                        h.getLevel().getBlockState(pos).getValue(DingBlock.SCALE) == 1
                                && be.isLidOpen() != lidOpen,
                        "With Debug Eye disabled, sneak-right-click toggles only the lid"
                );
                // The flag is turned back on so that the next pass of the loop starts in debug
                // mode again.
                player.getPersistentData().putBoolean("ImmortalCultivationDebugEyeEnabled", true);
            }
        }
        h.succeed();
    }

    /**
     * Reads each ding's GeckoLib geometry and checks, at every facing and scale, that the
     * collision shape supports the top surface of each cube in the "body" bone. Three points are
     * sampled along each cube's X width, at 1%, 50% and 99%, on the Z midline and just under the
     * cube's top face.
     */
    @GameTest(template = "fate_test")
    public static void sealedFloorsSupportTheModelAtEveryFacingAndScale(GameTestHelper h) throws Exception {
        BlockPos local = new BlockPos(3, 2, 3);
        for (Block ding : new Block[]{
                ModBlocks.CU_TIE_XIAODING.get(),
                ModBlocks.QINGTONG_YINHUO_DING.get(),
                ModBlocks.CHI_JIN_SANYANG_DING.get()
        }) {
            h.setBlock(local, ding);
            DingBlockEntity be = (DingBlockEntity) h.getLevel()
                    .getBlockEntity(h.absolutePos(local));
            // try-with-resources closes the reader even when an assertion inside throws. The file
            // name comes from the block entity's modelName, so the model and its geometry file
            // must keep matching names.
            try (InputStreamReader reader = new InputStreamReader(
                    DingModelGameTests.class.getResourceAsStream(
                            "/assets/immortal_cultivation_mod/geo/block/" + be.modelName() + ".geo.json"),
                    StandardCharsets.UTF_8)) {
                // Only the first geometry entry in the file is checked.
                JsonObject geometry = JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
                JsonArray bones = geometry.getAsJsonArray("bones");
                for (JsonElement boneElement : bones) {
                    JsonObject bone = boneElement.getAsJsonObject();
                    // Cubes of every other bone are ignored, so only "body" needs supporting
                    // collision.
                    if (!bone.get("name").getAsString().equals("body")) continue;
                    JsonArray cubes = bone.getAsJsonArray("cubes");
                    for (Direction facing : Direction.Plane.HORIZONTAL) {
                        for (int scale = 1; scale <= 5; scale++) {
                            BlockState state = ding.defaultBlockState()
                                    .setValue(DingBlock.FACING, facing)
                                    .setValue(DingBlock.SCALE, scale);
                            // The collision shape is split into boxes once per facing and scale
                            // and then reused for every cube and sample point.
                            List<AABB> parts = state.getCollisionShape(
                                    h.getLevel(), h.absolutePos(local)
                            ).toAabbs();
                            for (JsonElement cubeElement : cubes) {
                                JsonObject cube = cubeElement.getAsJsonObject();
                                JsonArray origin = cube.getAsJsonArray("origin");
                                JsonArray size = cube.getAsJsonArray("size");
                                for (double xProgress : new double[]{0.01, 0.5, 0.99}) {
                                    // Geometry is in pixels, so dividing by 16 converts to block
                                    // units around the model's origin. For example, a cube with
                                    // origin x -4 and size 8 sampled at 0.5 gives (-4 + 4) / 16 =
                                    // 0.
                                    double x = (origin.get(0).getAsDouble()
                                            + size.get(0).getAsDouble() * xProgress) / 16.0;
                                    double z = (origin.get(2).getAsDouble()
                                            + size.get(2).getAsDouble() / 2.0) / 16.0;
                                    // The facing rotates the sample about the vertical axis in
                                    // quarter turns: EAST maps (x, z) to (-z, x), SOUTH to (-x,
                                    // -z), WEST to (z, -x), and NORTH leaves it unchanged.
                                    double rotatedX = switch (facing) {
                                        case EAST -> -z;
                                        case SOUTH -> -x;
                                        case WEST -> z;
                                        default -> x;
                                    };
                                    double rotatedZ = switch (facing) {
                                        case EAST -> x;
                                        case SOUTH -> -z;
                                        case WEST -> -x;
                                        default -> z;
                                    };
                                    // X and Z are scaled about the block center at 0.5, while Y is
                                    // scaled from the block's bottom. Taking 0.01 pixel off the
                                    // top keeps the point inside the box. For example, a cube with
                                    // origin y 1 and height 2 at scale 2 gives (1 + 2 - 0.01) / 16
                                    // * 2 = 0.37375.
                                    Vec3 floor = new Vec3(
                                            0.5 + rotatedX * scale,
                                            (origin.get(1).getAsDouble()
                                                    + size.get(1).getAsDouble() - 0.01)
                                                    / 16.0 * scale,
                                            0.5 + rotatedZ * scale
                                    );
                                    h.assertTrue(
                                            parts.stream().anyMatch(part -> part.contains(floor)),
                                            "Sealed floor has physical support at "
                                                    + be.modelName() + " / " + facing + " / " + scale
                                    );
                                }
                            }
                        }
                    }
                }
            }
        }
        h.succeed();
    }

    /**
     * Checks the material pile for every model and scale. The item box is 0.5 wide and 0.25 tall,
     * centered on the origin. Each of 100 placements must be reproducible, keep the box's size,
     * and stay inside the basin volume. The first four must spread to +X, +Z, -X and -Z, and the
     * pile's top must stay low.
     */
    @GameTest(template = "fate_test")
    public static void materialsSpreadInFourDirectionsWithoutGrowingPastTheBasin(GameTestHelper h) {
        AABB itemModel = new AABB(-0.25, -0.125, -0.25, 0.25, 0.125, 0.25);
        for (String model : new String[]{
                "cu_tie_xiaoding", "qingtong_yinhuo_ding", "chi_jin_sanyang_ding"
        }) {
            for (int scale = 1; scale <= 5; scale++) {
                DingPileLayout layout = DingPileLayout.forModel(model, scale);
                // Both layouts receive the identical sequence of place calls with the same seeds,
                // so matching results show placement depends only on those inputs.
                DingPileLayout samePilePosition = DingPileLayout.forModel(model, scale);
                ArrayList<AABB> placed = new ArrayList<>();
                for (int index = 0; index < 100; index++) {
                    Vec3 position = layout.place(itemModel, index * 7919L);
                    h.assertTrue(
                            position.equals(samePilePosition.place(itemModel, index * 7919L)),
                            "Pile positions do not jitter when rebuilt with unchanged contents"
                    );
                    // place returns an offset, and moving the box by it gives the item's
                    // world-space box, so its size must stay 0.5 by 0.25.
                    AABB actual = itemModel.move(position);
                    h.assertTrue(
                            Math.abs(actual.getXsize() - 0.5) < 1.0E-6
                                    && Math.abs(actual.getYsize() - 0.25) < 1.0E-6,
                            "Material retains native size even in an enlarged ding"
                    );
                    h.assertTrue(
                            layout.volume().contains(actual),
                            "Normal material remains completely inside the basin"
                    );
                    placed.add(actual);
                }

                // Four successive pieces visit +X, +Z, -X, and -Z.
                h.assertTrue(
                        placed.get(0).getCenter().x > 0.0
                                && placed.get(1).getCenter().z > 0.0
                                && placed.get(2).getCenter().x < 0.0
                                && placed.get(3).getCenter().z < 0.0,
                        "Materials spread toward all four sides instead of only upward"
                );
                // The height cap is the basin floor plus 22% of its depth plus one item height.
                // For a floor at 0.4 and a depth of 0.5, the top may reach 0.4 + 0.11 + 0.25 =
                // 0.76.
                double rest = layout.volume().bounds().minY;
                double depth = layout.volume().bounds().getYsize();
                // Quantity cannot build a tall tower: the pile height stays bounded.
                h.assertTrue(
                        layout.bounds().maxY <= rest + depth * 0.22 + itemModel.getYsize() + 1.0E-6,
                        "Large inventories cannot build a tall tower"
                );
            }
        }
        // A crowded basin may overlap pieces but never grows upward or beyond its basin bounds.
        AABB widerItemModel = new AABB(-1.0, 0.0, -1.0, 1.0, 0.5, 1.0);
        // The assertions below treat 0.65 as the floor that items rest on and 1.36 as the top
        // limit of the visible bounds.
        DingPileLayout narrowDing = new DingPileLayout(0.42, 0.63, 0.65, 1.36);
        // Seeds 0 and 1 in this narrow basin must give intersecting boxes, so crowding is resolved
        // by overlap rather than by stacking.
        AABB firstCrowded = itemModel.move(narrowDing.place(itemModel, 0L));
        AABB secondCrowded = itemModel.move(narrowDing.place(itemModel, 1L));
        h.assertTrue(
                firstCrowded.intersects(secondCrowded),
                "A crowded basin allows model overlap instead of tall stacks"
        );
        // The wide box has minY 0, so its moved minY equals the returned Y offset. It must be
        // exactly 0.65, and its 2.0 width must survive even though it is wider than the basin.
        AABB wide = widerItemModel.move(narrowDing.place(widerItemModel, 42L));
        h.assertTrue(
                wide.getXsize() == 2.0 && wide.minY == 0.65,
                "Oversized material keeps native dimensions and rests on the floor before visual cropping"
        );
        // The layout's bounds accumulate over the place calls above. They must stay within 1.36 in
        // height and 1.26 in width even after the 2.0-wide item was placed.
        h.assertTrue(
                narrowDing.bounds().maxY <= 1.36
                        && narrowDing.bounds().getXsize() <= 1.26,
                "Visible bounds exclude oversized protrusions"
        );
        // Visible copies grow with stack size up to a cap.
        h.assertTrue(
                DingPileLayout.visibleCopies(0) == 0
                        && DingPileLayout.visibleCopies(3) == 3
                        && DingPileLayout.visibleCopies(64) == 5,
                "Stack quantity adds visible pieces with a bounded draw cost"
        );
        h.succeed();
    }

    /**
     * For every model and scale, a 20-by-20 horizontal square at the basin's center height and a
     * thin vertical strip from y -10 to 20 are each clipped to the basin. Each result must keep at
     * least three vertices, enough for a polygon, and every vertex must lie inside the volume. The
     * same square raised by 20 lies wholly outside and must clip to an empty list.
     */
    @GameTest(template = "fate_test")
    public static void oversizedMaterialFacesAreCroppedInsideEveryDing(GameTestHelper h) {
        for (String model : new String[]{
                "cu_tie_xiaoding", "qingtong_yinhuo_ding", "chi_jin_sanyang_ding"
        }) {
            for (int scale = 1; scale <= 5; scale++) {
                DingBasinVolume volume = DingPileLayout.forModel(model, scale).volume();
                // Sample at the basin's own center height.
                double y = volume.bounds().getCenter().y;
                List<Vec3> oversizedFace = List.of(
                        new Vec3(-10.0, y, -10.0),
                        new Vec3(10.0, y, -10.0),
                        new Vec3(10.0, y, 10.0),
                        new Vec3(-10.0, y, 10.0)
                );
                // clip is generic over the vertex type. It takes the vertex list, a function
                // giving each vertex's position, and an interpolator used to create new vertices
                // where edges cross the boundary. Plain Vec3 vertices need only the identity
                // function and Vec3::lerp.
                List<Vec3> inside = volume.clip(oversizedFace, vertex -> vertex, Vec3::lerp);
                h.assertTrue(inside.size() >= 3, "Oversized item faces retain their visible interior");
                for (Vec3 vertex : inside) {
                    h.assertTrue(volume.contains(vertex), "No item vertex sticks through a wall");
                }

                List<Vec3> tallFace = List.of(
                        new Vec3(-0.1, -10.0, 0.0),
                        new Vec3(0.1, -10.0, 0.0),
                        new Vec3(0.1, 20.0, 0.0),
                        new Vec3(-0.1, 20.0, 0.0)
                );
                List<Vec3> clipped = volume.clip(tallFace, vertex -> vertex, Vec3::lerp);
                h.assertTrue(clipped.size() >= 3, "Tall models retain the part inside the bowl");
                for (Vec3 vertex : clipped) {
                    h.assertTrue(volume.contains(vertex), "Nothing appears above the ceiling or below the floor");
                }

                List<Vec3> outsideFace = oversizedFace.stream()
                        .map(vertex -> vertex.add(0.0, 20.0, 0.0))
                        .toList();
                h.assertTrue(
                        volume.clip(outsideFace, vertex -> vertex, Vec3::lerp).isEmpty(),
                        "Fully outside faces are discarded"
                );
            }
        }
        h.succeed();
    }

    /**
     * Uses a narrowing basin and a vertex type that carries a texture U. This checks that clip
     * builds boundary vertices through the supplied interpolator, so U stays linear along the
     * clipped edges.
     */
    @GameTest(template = "fate_test")
    public static void basinCroppingPreservesTextureCoordinatesAndNarrowingWalls(GameTestHelper h) {
        DingBasinVolume volume = new DingBasinVolume(1.0, 0.5, 0.0, 1.0);
        // lerp interpolates position and U with the same ratio, so any vertex produced by clipping
        // keeps U proportional to its position along the edge.
        record TexturedPoint(Vec3 position, double u) {
            TexturedPoint lerp(TexturedPoint other, double ratio) {
                return new TexturedPoint(position.lerp(other.position, ratio), u + (other.u - u) * ratio);
            }
        }
        // U runs from 0 at x = -2 to 1 at x = 2, so every valid vertex satisfies u = (x + 2) / 4.
        // For example, a cut at x = 0.6 must carry u = 0.65.
        List<TexturedPoint> face = List.of(
                new TexturedPoint(new Vec3(-2.0, 0.5, 0.0), 0.0),
                new TexturedPoint(new Vec3(2.0, 0.5, 0.0), 1.0),
                new TexturedPoint(new Vec3(2.0, 0.7, 0.0), 1.0),
                new TexturedPoint(new Vec3(-2.0, 0.7, 0.0), 0.0)
        );
        List<TexturedPoint> clipped = volume.clip(
                face, TexturedPoint::position, TexturedPoint::lerp
        );
        h.assertTrue(clipped.size() >= 3, "A narrowing basin still keeps interior faces");
        for (TexturedPoint vertex : clipped) {
            h.assertTrue(volume.contains(vertex.position()), "Narrowing wall clips correctly");
            h.assertTrue(
                    Math.abs(vertex.u() - (vertex.position().x + 2.0) / 4.0) < 1.0E-6,
                    "Clipped edges interpolate original UVs rather than stretching the item texture"
            );
        }
        // A triangle that needs no clipping must come back as the same list instance: the
        // assertion uses reference equality, not element equality.
        List<Vec3> alreadyInside = List.of(
                new Vec3(0.0, 0.1, 0.0), new Vec3(0.1, 0.1, 0.0), new Vec3(0.0, 0.2, 0.0)
        );
        h.assertTrue(
                volume.clip(alreadyInside, vertex -> vertex, Vec3::lerp) == alreadyInside,
                "Models already inside remain unchanged"
        );
        h.succeed();
    }

    /**
     * For both lidded dings heated by lava below, the test checks several things: heat plays
     * ignite before any lid use; five open and close cycles each hold open on its last frame;
     * closing yields exactly close (not repeating) then ignite (repeating); and repeated updates
     * return the same animation. It then checks that removing and restoring heat switches between
     * idle and ignite, and that the lidless iron ding burns while a viewer has it open.
     */
    @GameTest(template = "fate_test")
    public static void heatedDingsResumeBurningAfterRepeatedLidCycles(GameTestHelper h) throws Exception {
        BlockPos local = new BlockPos(3, 2, 3);
        FakePlayer viewer = new FakePlayer(
                h.getLevel(),
                new GameProfile(UUID.randomUUID(), "ding-heat-loop")
        );
        for (Block ding : new Block[]{
                ModBlocks.QINGTONG_YINHUO_DING.get(), ModBlocks.CHI_JIN_SANYANG_DING.get()
        }) {
            h.setBlock(local, ding);
            h.setBlock(local.below(), Blocks.LAVA);
            DingBlockEntity be = (DingBlockEntity) h.getLevel()
                    .getBlockEntity(h.absolutePos(local));
            // The animation file is read only to take the loop settings for "close" and "ignite",
            // so the test follows whatever those files declare.
            try (InputStreamReader reader = new InputStreamReader(
                    DingModelGameTests.class.getResourceAsStream(
                            "/assets/immortal_cultivation_mod/animations/block/" + be.modelName()
                                    + ".animation.json"),
                    StandardCharsets.UTF_8)) {
                JsonObject clips = JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonObject("animations");
                JsonObject closeJson = clips.getAsJsonObject("close");
                // animation_length is in seconds and is multiplied by 20 to get ticks. For
                // example, a length of 0.75 gives 15 ticks.
                Animation close = new Animation(
                        "close", closeJson.get("animation_length").getAsDouble() * 20.0D,
                        Animation.LoopType.fromJson(closeJson.get("loop")), null, null
                );
                // This controller is never ticked. It exists only as the argument that
                // shouldPlayAgain needs, and its callback always continues.
                AnimationController<DingBlockEntity> burning = new AnimationController<>(
                        be, "test", 0, state -> PlayState.CONTINUE
                );
                h.assertTrue(
                        be.updateDingAnimation().getAnimationStages().getLast().animationName()
                                .equals("ignite"),
                        "Heat animates before the first lid opening"
                );

                for (int iteration = 0; iteration < 5; iteration++) {
                    be.setLidOpen(true);
                    List<RawAnimation.Stage> opened = be.updateDingAnimation()
                            .getAnimationStages();
                    h.assertTrue(
                            opened.getLast().animationName().equals("open")
                                    && opened.getLast().loopType()
                                    == Animation.LoopType.HOLD_ON_LAST_FRAME,
                            "Lid opens and stays raised while its viewer remains"
                    );

                    be.setLidOpen(false);
                    RawAnimation closing = be.updateDingAnimation();
                    List<RawAnimation.Stage> closeThenBurn = closing.getAnimationStages();
                    h.assertTrue(
                            closeThenBurn.size() == 2
                                    && closeThenBurn.getFirst().animationName().equals("close")
                                    && !closeThenBurn.getFirst().loopType().shouldPlayAgain(
                                    be, burning, close
                            ),
                            "Closing finishes instead of holding forever and blocking the next animation"
                    );
                    RawAnimation.Stage burn = closeThenBurn.getLast();
                    // The 40-tick length is only what the Animation constructor needs. The check
                    // depends on the ignite loop type read from the file.
                    Animation ignite = new Animation(
                            "ignite", 40.0D, Animation.LoopType.fromJson(
                            clips.getAsJsonObject("ignite").get("loop")
                    ), null, null
                    );
                    h.assertTrue(
                            burn.animationName().equals("ignite")
                                    && burn.loopType().shouldPlayAgain(be, burning, ignite),
                            "Burning runs continuously after closing on both heated ding models"
                    );
                    // Reference equality shows an unchanged block entity hands back its cached
                    // animation, which a renderer can use to avoid restarting close or ignite
                    // every frame.
                    h.assertTrue(
                            be.updateDingAnimation() == closing,
                            "Repeated render frames do not restart closing or burning"
                    );
                }

                // Removing and reapplying the heat source also recovers without touching the lid.
                be.setLidOpen(true);
                // Updating while open records the open state before the heat is removed, so the
                // following close is the transition under test.
                be.updateDingAnimation();
                // Replacing the lava with air removes the heat that the earlier assertions
                // depended on.
                h.setBlock(local.below(), Blocks.AIR);
                be.setLidOpen(false);
                h.assertTrue(
                        be.updateDingAnimation().getAnimationStages().getLast()
                                .animationName().equals("idle"),
                        "Removing heat while open returns to idle after closing"
                );
                h.setBlock(local.below(), Blocks.LAVA);
                h.assertTrue(
                        be.updateDingAnimation().getAnimationStages().getLast()
                                .animationName().equals("ignite"),
                        "Restoring heat restarts burning without reopening the menu"
                );
            }
        }

        // The iron ding has no lid clips; it keeps burning while opened and closed.
        h.setBlock(local, ModBlocks.CU_TIE_XIAODING.get());
        // Lava placed at 427 is still below this position, so the iron ding is heated when its
        // animation is checked.
        DingBlockEntity iron = (DingBlockEntity) h.getLevel()
                .getBlockEntity(h.absolutePos(local));
        // The viewer stays registered until stopOpen at 446, so the ignite check runs while the
        // ding counts as open.
        iron.startOpen(viewer);
        h.assertTrue(
                iron.updateDingAnimation().getAnimationStages().getFirst().animationName()
                        .equals("ignite"),
                "The lidless iron ding keeps burning without requesting nonexistent lid clips"
        );
        iron.stopOpen(viewer);
        h.succeed();
    }

    /**
     * Each ding's capacity is 10 + 5 × its index: 10, 15 and 20. Server entity and menu must agree
     * on it. The last material slot must accept an ingredient and the next slot must refuse it.
     * The last slot's item must also survive a full save and reload.
     */
    @GameTest(template = "fate_test")
    public static void sanyangCapacitySyncAndSaveRetainTwentySlots(GameTestHelper h) {
        Block[] dings = {
                ModBlocks.CU_TIE_XIAODING.get(), ModBlocks.QINGTONG_YINHUO_DING.get(),
                ModBlocks.CHI_JIN_SANYANG_DING.get()
        };
        BlockPos local = new BlockPos(3, 2, 3);
        FakePlayer player = new FakePlayer(
                h.getLevel(), new GameProfile(UUID.randomUUID(), "sanyang-capacity")
        );
        for (int dingIndex = 0; dingIndex < dings.length; dingIndex++) {
            h.setBlock(local, dings[dingIndex]);
            DingBlockEntity ding = (DingBlockEntity) h.getLevel()
                    .getBlockEntity(h.absolutePos(local));
            // The index order of the dings array fixes the expected capacities, so reordering it
            // breaks the test.
            int capacity = 10 + dingIndex * 5;
            // The menu's container id is the loop index plus one, so each iteration gets a
            // distinct id.
            DingMenu menu = new DingMenu(dingIndex + 1, player.getInventory(), ding);
            h.assertTrue(
                    ding.materialSlotCount() == capacity && menu.materialSlotCount() == capacity,
                    "Server and menu agree on each ding's capacity"
            );

            // Slot 0 holds the upgrade slip for the whole check. Material slots start at index 1.
            ding.setItem(0, new ItemStack(ModItems.CHI_JIN_SANYANG_DING_YUJIAN.get()));
            ItemStack lastFuel = new ItemStack(ModBlocks.CHITONG_SUI.get());
            // With materials starting at 1, the last material slot index equals the capacity. For
            // the Three-Sun ding that is 20, so slot 21 must stay closed.
            int lastSlot = 1 + capacity - 1;
            h.assertTrue(
                    menu.getSlot(lastSlot).isActive()
                            && menu.getSlot(lastSlot).mayPlace(lastFuel)
                            && ding.canPlaceItem(lastSlot, lastFuel),
                    "Final material slot accepts recipe ingredients"
            );
            h.assertTrue(
                    !menu.getSlot(lastSlot + 1).isActive()
                            && !menu.getSlot(lastSlot + 1).mayPlace(lastFuel)
                            && !ding.canPlaceItem(lastSlot + 1, lastFuel),
                    "Slot above capacity stays closed"
            );

            ding.setItem(lastSlot, lastFuel);
            // A fresh entity loaded from saveWithFullMetadata plays the role of a chunk reload.
            DingBlockEntity reloaded = new DingBlockEntity(ding.getBlockPos(), ding.getBlockState());
            reloaded.loadWithComponents(
                    ding.saveWithFullMetadata(h.getLevel().registryAccess()),
                    h.getLevel().registryAccess()
            );
            h.assertTrue(
                    reloaded.getItem(lastSlot).is(lastFuel.getItem()),
                    "Final slot survives save and reload"
            );
            // The menu is closed before the next ding replaces this block.
            menu.removed(player);
        }
        h.succeed();
    }

    /**
     * Checks that the Three-Sun slip resolves to a direct-output recipe using the Three-Sun ding
     * as mold, with 15 ingredient slots, zhen_fire and an average temperature of 6500. It then
     * checks that recipe sizes from 15 to 20 are accepted and 21 is rejected.
     */
    @GameTest(template = "fate_test")
    public static void sanyangUpgradeFitsBronzeAndGoldenCoreRecipesAllowTwentySlots(GameTestHelper h) {
        ForgingSystem.ForgingRecipe upgrade = ForgingSystem.recipe(
                new ItemStack(ModItems.CHI_JIN_SANYANG_DING_YUJIAN.get())
        );
        h.assertTrue(
                upgrade != null && upgrade.directOutput()
                        && upgrade.moldItem() == ModBlocks.CHI_JIN_SANYANG_DING.get()
                        && upgrade.ingredientSlotCount() == 15,
                "Upgrade uses the existing slip system and fits the bronze ding"
        );
        // The upgrade is a zhen-fire recipe at 6500 degrees.
        h.assertTrue(
                upgrade.requiredFireType().equals("zhen_fire")
                        && upgrade.averageTemp() == 6_500,
                "Golden Core upgrade requires true fire at 6500 degrees"
        );
        // Each recipe gets slots - 1 units of one ingredient and must report slots ingredient
        // slots. For example, 19 units give 20.
        for (int slots = 15; slots <= 20; slots++) {
            ForgingSystem.ForgingRecipe goldenCore = new ForgingSystem.ForgingRecipe(
                    "test_golden_core_" + slots,
                    ModBlocks.CHI_JIN_SANYANG_DING.get(), 6_500,
                    Map.of(ModItems.JINDAN_YAODAN.get(), slots - 1), true,
                    64, "zhen_fire"
            );
            h.assertTrue(
                    goldenCore.ingredientSlotCount() == slots,
                    "All Golden Core recipe sizes from 15 to 20 are valid"
            );
        }
        // Twenty units would mean 21 slots, so the constructor must throw
        // IllegalArgumentException. Any other outcome leaves the flag false and fails the test.
        boolean rejectedOversize = false;
        try {
            new ForgingSystem.ForgingRecipe(
                    "test_oversized", ModBlocks.CHI_JIN_SANYANG_DING.get(),
                    6_500, Map.of(ModItems.JINDAN_YAODAN.get(), 20),
                    true, 64, "zhen_fire"
            );
        } catch (IllegalArgumentException expected) {
            rejectedOversize = true;
        }
        h.assertTrue(rejectedOversize, "Recipes beyond 20 slots are rejected");
        h.succeed();
    }

    /**
     * Each ding must render only through its block-entity renderer. At every facing its shape must
     * keep the same height, and at scales 1 to 5 its width, height and depth must be exactly scale
     * times the unscaled values. The test also checks height limits between the three dings.
     */
    @GameTest(template = "fate_test")
    public static void latestDingsKeepTheirOwnSizeAtEveryFacingAndScale(GameTestHelper h) {
        BlockPos pos = h.absolutePos(new BlockPos(3, 2, 3));
        List<Block> dings = List.of(
                ModBlocks.CU_TIE_XIAODING.get(),
                ModBlocks.QINGTONG_YINHUO_DING.get(),
                ModBlocks.CHI_JIN_SANYANG_DING.get()
        );
        // ironHeight is set while the iron ding is checked and compared during the bronze ding's
        // turn, so the list order of iron, bronze, Three-Sun matters.
        double ironHeight = 0.0;
        for (Block block : dings) {
            BlockState base = block.defaultBlockState();
            h.assertTrue(
                    base.getRenderShape() == RenderShape.INVISIBLE,
                    "Only the animated block-entity renderer draws the ding"
            );
            AABB unrotated = base.getShape(h.getLevel(), pos).bounds();
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                BlockState rotated = base.setValue(DingBlock.FACING, facing);
                AABB facedModel = rotated.getShape(h.getLevel(), pos).bounds();
                h.assertTrue(
                        Math.abs(facedModel.getYsize() - unrotated.getYsize()) < 1.0E-6,
                        "Facing must preserve model height"
                );
                for (int scale = 1; scale <= 5; scale++) {
                    AABB scaled = rotated.setValue(GeoRockBlock.SCALE, scale)
                            .getShape(h.getLevel(), pos).bounds();
                    // The 1e-6 tolerance allows for floating-point error in the scaled shape; for
                    // example, a 0.75-wide model at scale 3 must be within 1e-6 of 2.25.
                    h.assertTrue(
                            Math.abs(scaled.getXsize() - facedModel.getXsize() * scale) < 1.0E-6
                                    && Math.abs(scaled.getYsize() - facedModel.getYsize() * scale) < 1.0E-6
                                    && Math.abs(scaled.getZsize() - facedModel.getZsize() * scale) < 1.0E-6,
                            "Collision dimensions follow the rendered scale"
                    );
                }
            }
            if (block == ModBlocks.CU_TIE_XIAODING.get()) {
                ironHeight = unrotated.maxY;
            } else if (block == ModBlocks.QINGTONG_YINHUO_DING.get()) {
                h.assertTrue(
                        ironHeight < unrotated.maxY
                                && ironHeight <= 1.5 && unrotated.maxY <= 2.0,
                        "Compact iron remake remains smaller than the bronze ding"
                );
            } else {
                h.assertTrue(
                        unrotated.maxY <= 2.25 && unrotated.minY >= 0.0,
                        "Three-Sun Ding fits its render bounds and stands above the ground"
                );
            }
        }
        h.succeed();
    }

    /**
     * For both larger dings, at every facing and scale, the selection shape must be a single box
     * at scales 1 and 2 and several boxes above 2. It must also match the collision shape exactly.
     */
    @GameTest(template = "fate_test")
    public static void copperAndSanyangGainCollisionDetailAboveDoubleScale(GameTestHelper h) {
        BlockPos pos = h.absolutePos(new BlockPos(3, 2, 3));
        for (Block block : new Block[]{
                ModBlocks.QINGTONG_YINHUO_DING.get(),
                ModBlocks.CHI_JIN_SANYANG_DING.get()
        }) {
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                for (int scale = 1; scale <= 5; scale++) {
                    BlockState state = block.defaultBlockState()
                            .setValue(DingBlock.FACING, facing)
                            .setValue(DingBlock.SCALE, scale);
                    VoxelShape shape = state.getShape(h.getLevel(), pos);
                    // Small models remain one hull; larger models expose several boxes.
                    h.assertTrue(
                            scale <= 2
                                    ? shape.toAabbs().size() == 1
                                    : shape.toAabbs().size() > 1,
                            "Small dings have one hull; enlarged dings expose native contours"
                    );
                    // NOT_SAME keeps space covered by only one of the two shapes, so an empty join
                    // means the selection and collision shapes are identical.
                    h.assertTrue(
                            !Shapes.joinIsNotEmpty(
                                    shape, state.getCollisionShape(h.getLevel(), pos),
                                    BooleanOp.NOT_SAME
                            ),
                            "Selection and physical collision agree at every facing and scale"
                    );
                }
            }
        }
        h.succeed();
    }

    /**
     * Checks that a manually opened lid stays open while viewers come and go, and that it is
     * synced through the update tag. It also checks that the tag carries display copies of the
     * ingredients without real inventory, that both lid and display survive a reload, and that
     * count changes and removals reach another client.
     */
    @GameTest(template = "fate_test")
    public static void manualLidPersistsAfterViewersLeaveAndSyncsDisplayCopies(GameTestHelper h) {
        BlockPos local = new BlockPos(3, 2, 3);
        h.setBlock(local, ModBlocks.QINGTONG_YINHUO_DING.get());
        DingBlockEntity ding = (DingBlockEntity) h.getLevel().getBlockEntity(h.absolutePos(local));
        FakePlayer first = new FakePlayer(
                h.getLevel(), new GameProfile(UUID.randomUUID(), "ding-first")
        );
        FakePlayer second = new FakePlayer(
                h.getLevel(), new GameProfile(UUID.randomUUID(), "ding-second")
        );
        // Three iron ingots go into slot 1, the first material slot.
        ding.setItem(1, new ItemStack(Items.IRON_INGOT, 3));
        ding.setLidOpen(true);
        ding.startOpen(first);
        ding.startOpen(second);

        // Leaving one GUI leaves another viewer and the manual open state in place.
        ding.stopOpen(first);
        CompoundTag syncTag = ding.getUpdateTag(h.getLevel().registryAccess());
        h.assertTrue(
                ding.isLidOpen() && syncTag.getBoolean("MeshLidOpen"),
                "Another viewer keeps the lid open and the visual state is synchronized"
        );
        // Neither spelling of an items key may appear in the sync tag, so the real inventory
        // travels only through the full save.
        h.assertTrue(
                !syncTag.contains("Items") && !syncTag.contains("items"),
                "Animation packets do not expose the real inventory"
        );
        // A separate entity fed only the update tag stands in for a remote client. It must show
        // three ingots as a display item while isEmpty stays true.
        DingBlockEntity otherClient = new DingBlockEntity(ding.getBlockPos(), ding.getBlockState());
        otherClient.handleUpdateTag(syncTag, h.getLevel().registryAccess());
        h.assertTrue(
                otherClient.getDisplayItem(1).is(Items.IRON_INGOT)
                        && otherClient.getDisplayItem(1).getCount() == 3
                        && otherClient.isEmpty(),
                "Display copies show the ingredient without creating client inventory"
        );
        ding.stopOpen(second);
        h.assertTrue(ding.isLidOpen(), "Exiting the last menu leaves the physical lid open");
        DingBlockEntity reloaded = new DingBlockEntity(ding.getBlockPos(), ding.getBlockState());
        reloaded.loadWithComponents(
                ding.saveWithFullMetadata(h.getLevel().registryAccess()),
                h.getLevel().registryAccess()
        );
        h.assertTrue(
                reloaded.isLidOpen() && reloaded.getDisplayItem(1).is(Items.IRON_INGOT),
                "The manual lid and visible contents survive chunk reload"
        );

        // Taking one ingot leaves two, and a fresh update tag must bring the client display down
        // to 2.
        ding.removeItem(1, 1);
        otherClient.handleUpdateTag(
                ding.getUpdateTag(h.getLevel().registryAccess()),
                h.getLevel().registryAccess()
        );
        h.assertTrue(
                otherClient.getDisplayItem(1).getCount() == 2,
                "Stack quantity changes synchronize the visible pile without adding client inventory"
        );

        // Only an explicit close changes the lid.
        ding.setLidOpen(false);
        h.assertTrue(
                !ding.isLidOpen()
                        && !ding.getUpdateTag(h.getLevel().registryAccess()).getBoolean("MeshLidOpen"),
                "Only explicitly closing the lid changes its synchronized state"
        );
        h.assertTrue(
                ding.getItem(1).getCount() == 2,
                "Opening and closing preserve forge ingredients"
        );
        // Asking to remove 3 from a slot holding 2 empties it, and the resent tag must clear the
        // display slot.
        ding.removeItem(1, 3);
        otherClient.handleUpdateTag(
                ding.getUpdateTag(h.getLevel().registryAccess()),
                h.getLevel().registryAccess()
        );
        h.assertTrue(
                otherClient.getDisplayItem(1).isEmpty(),
                "Removing the last ingredient clears its world display"
        );
        h.succeed();
    }

    /**
     * A client copy restores the forging and lid state from a hand-built tracking tag. A finish
     * deadline 18 ticks ahead must then switch it to the finishing animation without touching its
     * items. The check after 20 ticks must find that state expired without another update. The
     * 60-tick timeout covers the delayed check.
     */
    @GameTest(template = "fate_test", timeoutTicks = 60)
    public static void trackingUpdatesRestoreForgingAndExpireCompletion(GameTestHelper h) {
        BlockPos pos = h.absolutePos(new BlockPos(3, 2, 3));
        // The copy is built directly rather than placed in the world, so only what it is handed
        // changes its state.
        DingBlockEntity clientCopy = new DingBlockEntity(
                pos, ModBlocks.CU_TIE_XIAODING.get().defaultBlockState()
        );
        // setLevel attaches the test level to the unplaced copy; the finish deadline below is
        // expressed in that level's game time.
        clientCopy.setLevel(h.getLevel());
        clientCopy.setItem(1, new ItemStack(Items.GOLD_INGOT, 2));

        // Simulate a player entering tracking range during the server-side forging window.
        CompoundTag trackedState = new CompoundTag();
        trackedState.putBoolean("Forging", true);
        trackedState.putBoolean("MeshLidOpen", true);
        // The tag holds only the two flags, so the restored state can come only from them.
        clientCopy.handleUpdateTag(trackedState, h.getLevel().registryAccess());
        h.assertTrue(
                clientCopy.isForging() && clientCopy.isLidOpen()
                        && !clientCopy.isFinishingAnimation(),
                "A newly tracking client restores current forging state"
        );

        // Completion appears as a network state, not as an emptied inventory.
        trackedState.putBoolean("Forging", false);
        // The deadline is absolute game time, 18 ticks from now. The tag carries no item data, so
        // the two gold ingots set earlier must remain.
        trackedState.putLong(
                "FinishAnimationUntil", h.getLevel().getGameTime() + 18L
        );
        clientCopy.handleUpdateTag(trackedState, h.getLevel().registryAccess());
        h.assertTrue(
                !clientCopy.isForging() && clientCopy.isFinishingAnimation()
                        && clientCopy.getItem(1).getCount() == 2,
                "Completion state reaches clients without clearing inventory"
        );

        // Twenty ticks is two ticks past the deadline. The test finishes only when this callback
        // runs and calls succeed; a failed assertion here fails the test instead.
        h.runAfterDelay(20L, () -> {
            h.assertTrue(
                    !clientCopy.isFinishingAnimation(),
                    "Completion expires without another network packet"
            );
            h.succeed();
        });
    }
}
