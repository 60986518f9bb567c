/*
 * Game tests for the restriction table block, all run in one shared structure template. The first
 * test samples orbiting sigil poses from RestrictionTableSigils and checks orientation,
 * smoothness, bounds and wrap-around. The second drives a right-click through a fake server player
 * and checks the opened menu and the hitbox. The last two read the packaged geo model and sigil
 * images from the classpath and rebuild the expected shape from the model's cubes. That shape is
 * then compared with the block's outline and collision shapes.
 */
package com.example.immortal_cultivation_mod.block;

import com.example.immortal_cultivation_mod.screen.RestrictionTableMenu;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Template names are used as written, without a class-name prefix, so every test here loads the
 * same structure.
 */
@GameTestHolder("immortal_cultivation_restriction_anvil")
@PrefixGameTestTemplate(false)
public final class RestrictionAnvilGameTests {
    @GameTest(template = "fate_test")
    public static void orbitFacesCenterAndStaysSmoothWithoutChangingArt(GameTestHelper h) {
        // Gathers every texture index seen across all seeds and slots, to show that each artwork
        // entry can be chosen.
        HashSet<Integer> textures = new HashSet<>();
        for (int anvil = 0; anvil < 16; anvil++) {
            // Sixteen distinct seeds come from packed block positions such as (5, 32, 15), so each
            // table position yields its own seed.
            long seed = new BlockPos(anvil, 32, anvil * 3).asLong();
            for (int slot = 0; slot < 5; slot++) {
                RestrictionTableSigils.Pose current = RestrictionTableSigils.sample(seed, slot, 0D);
                textures.add(current.textureIndex());
                // Samples ticks 0, 7, 14 and so on up to 399, fifty-eight samples per slot.
                for (int tick = 0; tick <= 400; tick += 7) {
                    RestrictionTableSigils.Pose first = RestrictionTableSigils.sample(seed, slot, tick);
                    RestrictionTableSigils.Pose subTick = RestrictionTableSigils.sample(seed, slot, tick + 0.125D);
                    // Unit vector from the sigil toward a point half a block in on X and Z and
                    // 0.86 up. The inward normal must match it to within a dot product of 0.99999.
                    Vec3 anvilFacing = new Vec3(0.5D, 0.86D, 0.5D)
                            .subtract(first.center()).normalize();
                    // The second clause requires tangent × up to point along the inward normal, so
                    // tangent, up and normal form a right-handed frame rather than a mirrored one.
                    h.assertTrue(first.inwardNormal().dot(anvilFacing) > 0.99999D
                                    && first.tangent().cross(first.up()).dot(first.inwardNormal()) > 0.99999D,
                            "Sigil plane faces anvil center, not the camera");
                    // An eighth of a tick may move the center less than 0.003 blocks, and the
                    // texture at every sampled tick must equal the one at tick 0.
                    h.assertTrue(first.center().distanceTo(subTick.center()) < 0.003D
                                    && first.textureIndex() == current.textureIndex(),
                            "Sub-tick orbit interpolation stays smooth and artwork never flickers");

                    // The four corners of a quad reaching 0.19 from the center along tangent and
                    // up must stay within 0.6 blocks outside the unit cube on every axis.
                    for (int signX : new int[]{-1, 1}) {
                        for (int signY : new int[]{-1, 1}) {
                            Vec3 corner = first.center()
                                    .add(first.tangent().scale(signX * 0.19F))
                                    .add(first.up().scale(signY * 0.19F));
                            h.assertTrue(corner.x >= -0.60D && corner.x <= 1.60D
                                            && corner.y >= -0.60D && corner.y <= 1.60D
                                            && corner.z >= -0.60D && corner.z <= 1.60D,
                                    "Render bounds include every orbiting sigil corner");
                        }
                    }
                }

                // Sampling at 24000 must return the tick-0 center within 1e-9, so the cycle closes
                // at that time value.
                h.assertTrue(current.center().distanceTo(
                                RestrictionTableSigils.sample(seed, slot, 24000D).center()) < 1e-9D,
                        "World-time wrap joins seamlessly");
            }
        }
        // Passes only if the 80 seed and slot pairs together produced as many distinct indices as
        // there are artwork entries.
        h.assertTrue(textures.size() == RestrictionTableSigils.ARTWORK.size(),
                "All seven existing images can appear");
        h.succeed();
    }

    @GameTest(template = "fate_test")
    public static void rebuiltAnvilStillOpensRestrictionMenu(GameTestHelper h) {
        // Places the block in the template at relative (3, 2, 3); position is the same point in
        // world coordinates, used for the calls below.
        BlockPos relative = new BlockPos(3, 2, 3);
        BlockPos position = h.absolutePos(relative);
        h.setBlock(relative, ModBlocks.RESTRICTION_TABLE.get());

        ServerPlayer player = new ServerPlayer(h.getLevel().getServer(), h.getLevel(),
                new GameProfile(UUID.randomUUID(), "restriction-anvil"), ClientInformation.createDefault());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // Wrapping the connection in an embedded channel gives it a live in-memory channel without
        // any real network.
        EmbeddedChannel channel = new EmbeddedChannel(connection);
        // The listener is constructed only so it attaches itself to the player as the connection
        // that opening a menu needs. Because send is stubbed, the packets go nowhere.
        new ServerGamePacketListenerImpl(player.server, connection, player,
                CommonListenerCookie.createInitial(player.getGameProfile(), false)) {
            // Outgoing packets are discarded for the fake player.
            @Override
            public void send(Packet<?> packet) {}
        };
        player.setPos(Vec3.atCenterOf(position));
        try {
            RestrictionTableBlock block = (RestrictionTableBlock) ModBlocks.RESTRICTION_TABLE.get();
            BlockState state = h.getLevel().getBlockState(position);
            // Calls the block's no-item use path directly on the server level, with a hit on the
            // top face at the block center.
            block.useWithoutItem(state, h.getLevel(), position, player,
                    new BlockHitResult(Vec3.atCenterOf(position), Direction.UP, position, false));
            h.assertTrue(player.containerMenu instanceof RestrictionTableMenu,
                    "Right-click opens the existing restriction menu");
            VoxelShape shape = state.getShape(h.getLevel(), position);
            // 0.853125 is 13.65 pixels, the top of the shape.
            h.assertTrue(Math.abs(shape.bounds().maxY - 0.853125D) < 1e-6D,
                    "Hitbox follows the new anvil striking face without the old raised ornaments");
            // Width 0.646875 is 10.35 pixels. A minZ near -0.1673 means the shape reaches about
            // 2.68 pixels past the block's north face.
            h.assertTrue(Math.abs(shape.bounds().getXsize() - 0.646875D) < 1e-6D
                            && Math.abs(shape.bounds().minZ + 0.167299375D) < 1e-6D,
                    "Hitbox follows the user's slimmer structure and shortened horn");
        } finally {
            // Cleanup runs even when an assertion throws, so the fake player, its menu and the
            // channel do not outlive the test.
            player.closeContainer();
            player.discard();
            channel.close();
        }
        h.succeed();
    }

    @GameTest(template = "fate_test")
    public static void packagedModelHasTextureOnlyPatternsAndAllSigilImages(GameTestHelper h) throws Exception {
        // A missing resource gives a null stream, and the reader constructor then throws, failing
        // the test with an exception instead of an assertion message.
        try (InputStream stream = RestrictionAnvilGameTests.class.getResourceAsStream(
                "/assets/immortal_cultivation_mod/geo/block/restriction_table.geo.json");
             InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonObject model = JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            JsonArray bones = model.getAsJsonArray("bones");
            h.assertTrue(bones.size() == 4, "Only structural anvil bones remain");
            int cubes = 0;
            for (JsonElement raw : bones) {
                JsonObject bone = raw.getAsJsonObject();
                h.assertTrue(!bone.get("name").getAsString().equals("seal_spinner"),
                        "Raised 3D patterns are removed");
                // Bones without a cubes array add nothing to the total.
                if (bone.has("cubes")) cubes += bone.getAsJsonArray("cubes").size();
            }
            h.assertTrue(cubes == 22, "Packaged model uses the user's latest 22 structural cubes");
            JsonArray horn = bones.asList().stream().map(JsonElement::getAsJsonObject)
                    .filter(bone -> bone.get("name").getAsString().equals("anvil_horn"))
                    .findFirst().orElseThrow().getAsJsonArray("cubes");
            h.assertTrue(horn.size() == 7, "User's simplified horn and connecting cubes are packaged");
            // Horn cubes 0 through 4 must each touch the next, four pairs in all; cubes 5 and 6
            // are checked separately below.
            for (int i = 0; i < 4; i++) {
                h.assertTrue(cuboidsConnect(horn.get(i).getAsJsonObject(),
                                horn.get(i + 1).getAsJsonObject()),
                        "No floating or separated horn sections");
            }
            // Cube 6 must bridge cube 0 and cube 5, and cube 5 must reach body cube 1, so the horn
            // is tied into the body.
            JsonObject bridge = horn.get(6).getAsJsonObject();
            JsonArray body = bones.asList().stream().map(JsonElement::getAsJsonObject)
                    .filter(bone -> bone.get("name").getAsString().equals("anvil_body"))
                    .findFirst().orElseThrow().getAsJsonArray("cubes");
            h.assertTrue(cuboidsConnect(bridge, horn.get(0).getAsJsonObject())
                            && cuboidsConnect(bridge, horn.get(5).getAsJsonObject())
                            && cuboidsConnect(horn.get(5).getAsJsonObject(), body.get(1).getAsJsonObject()),
                    "The new horn joins the anvil body without gaps");
        }
        for (String image : RestrictionTableSigils.ARTWORK) {
            try (InputStream stream = RestrictionAnvilGameTests.class.getResourceAsStream(
                    "/assets/immortal_cultivation_mod/textures/gui/restriction/" + image + ".png")) {
                // 0x89 is the first byte of the PNG signature. A null stream fails the check
                // before read is called, and try-with-resources accepts the null.
                h.assertTrue(stream != null && stream.read() == 0x89,
                        "Existing sigil image is packaged: " + image);
            }
        }
        h.succeed();
    }

    @GameTest(template = "fate_test")
    public static void outlineAndCollisionExactlyMatchCurrentModel(GameTestHelper h) throws Exception {
        // Union of every model cube converted to block space, compared voxel by voxel with the
        // block's shapes.
        VoxelShape expected = Shapes.empty();
        try (InputStream stream = RestrictionAnvilGameTests.class.getResourceAsStream(
                "/assets/immortal_cultivation_mod/geo/block/restriction_table.geo.json");
             InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonArray bones = JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject()
                    .getAsJsonArray("bones");
            for (JsonElement rawBone : bones) {
                JsonObject bone = rawBone.getAsJsonObject();
                // Rotated bones or cubes, or inflated cubes, would make the plain origin and size
                // differ from what is drawn, so their absence is asserted first.
                h.assertTrue(!bone.has("rotation"), "Structural bones have no unhandled rotation");
                if (!bone.has("cubes")) continue;
                for (JsonElement rawCube : bone.getAsJsonArray("cubes")) {
                    JsonObject cube = rawCube.getAsJsonObject();
                    h.assertTrue(!cube.has("rotation") && !cube.has("inflate"),
                            "Structural cube coordinates can be used directly for collision");
                    JsonArray origin = cube.getAsJsonArray("origin");
                    JsonArray size = cube.getAsJsonArray("size");
                    // Origin and size are in pixels; for origin X 2 and size 3 the box below spans
                    // block-space X 11 to 14.
                    double x = origin.get(0).getAsDouble();
                    double y = origin.get(1).getAsDouble();
                    double z = origin.get(2).getAsDouble();
                    // Model X runs opposite to block-space X.
                    expected = Shapes.or(expected, Block.box(
                            16D - x - size.get(0).getAsDouble(), y, z,
                            16D - x, y + size.get(1).getAsDouble(), z + size.get(2).getAsDouble()));
                }
            }
        }

        BlockPos position = h.absolutePos(new BlockPos(3, 2, 3));
        // The default state is used, so only the default facing's shape is compared.
        BlockState state = ModBlocks.RESTRICTION_TABLE.get().defaultBlockState();
        // NOT_SAME is the symmetric difference, so an empty result means the two shapes cover
        // exactly the same space.
        h.assertTrue(!Shapes.joinIsNotEmpty(expected, state.getShape(h.getLevel(), position),
                        BooleanOp.NOT_SAME),
                "Selection hitbox follows every current model cube with no obsolete extensions");
        h.assertTrue(!Shapes.joinIsNotEmpty(expected, state.getCollisionShape(h.getLevel(), position),
                        BooleanOp.NOT_SAME),
                "Physical collision matches the selection hitbox and all new model cubes");

        // A point in block units, about 6.7, 12.5 and 14.2 pixels, that must fall inside no box of
        // the outline.
        Vec3 visibleNotchCenter = new Vec3(0.4203125D, 0.78125D, 0.8875D);
        h.assertTrue(state.getShape(h.getLevel(), position).toAabbs().stream()
                        .noneMatch(box -> box.contains(visibleNotchCenter)),
                "The visible off-center notch remains empty on its rendered side");
        h.succeed();
    }

    /**
     * Two cuboids in model pixels connect when their extents overlap or touch on all three axes,
     * within 1e-6. With origin 0 size 2 against origin 2 size 1 on an axis, start 2 equals end 2,
     * so they touch. With origin 3 instead, start is 3 and end 2, so the result is false.
     */
    private static boolean cuboidsConnect(JsonObject first, JsonObject second) {
        JsonArray firstOrigin = first.getAsJsonArray("origin");
        JsonArray secondOrigin = second.getAsJsonArray("origin");
        JsonArray firstSize = first.getAsJsonArray("size");
        JsonArray secondSize = second.getAsJsonArray("size");
        for (int axis = 0; axis < 3; axis++) {
            double start = Math.max(firstOrigin.get(axis).getAsDouble(),
                    secondOrigin.get(axis).getAsDouble());
            double end = Math.min(firstOrigin.get(axis).getAsDouble()
                            + firstSize.get(axis).getAsDouble(),
                    secondOrigin.get(axis).getAsDouble()
                            + secondSize.get(axis).getAsDouble());
            if (end < start - 1e-6D) return false;
        }
        return true;
    }

    private RestrictionAnvilGameTests() {}
}
