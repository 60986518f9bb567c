/*
 * Game tests that drive ding clicks through a real server player and ScaledDingInteractionSupport.
 * The first test loops over two lidded ding blocks, every horizontal facing and scales 1, 2 and 5,
 * and checks the lid-then-menu sequence. The second test uses one native-size sanyang ding and
 * checks that walls, points off the hull, NaN coordinates and excess distance are rejected. Both
 * tests call bodyHit to put the player's eye in front of the body and find a hit point, then pass
 * that point to interact with sneak on or off. User builds the player and is closed by
 * try-with-resources, which closes its menu and removes it.
 */
package com.example.immortal_cultivation_mod.block;

import com.example.immortal_cultivation_mod.screen.DingMenu;
import com.mojang.authlib.GameProfile;

import io.netty.channel.ChannelHandler;
import io.netty.channel.embedded.EmbeddedChannel;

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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("immortal_cultivation_ding_models")
@PrefixGameTestTemplate(false)
public final class DingInteractionGameTests {
    /**
     * Position relative to the test template; absolutePos turns it into world coordinates.
     */
    private static final BlockPos FORGE = new BlockPos(3, 2, 3);

    @GameTest(template = "fate_test")
    public static void liddedDingBodyClicksToggleLidAtNativeAndEnlargedSizes(GameTestHelper h) {
        // Place the ding near the top of the world, above the test structure.
        BlockPos anchor = h.absolutePos(FORGE).atY(h.getLevel().getMaxBuildHeight() - 16);
        // The finally block runs after User has closed, and also when an assertion throws. The
        // anchor sits above the test structure, so the ding is removed there explicitly.
        try (User user = new User(h)) {
            // The stick shows that holding an item does not let an ordinary click skip the
            // closed-lid rule.
            user.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
            for (Block block : new Block[]{
                    ModBlocks.QINGTONG_YINHUO_DING.get(),
                    ModBlocks.CHI_JIN_SANYANG_DING.get()}) {
                for (Direction facing : Direction.Plane.HORIZONTAL) {
                    // Scale 1 is the native model; 2 and 5 check enlarged bodies, whose eye height
                    // and ray start grow with scale in bodyHit.
                    for (int scale : new int[]{1, 2, 5}) {
                        BlockState state = block.defaultBlockState()
                                .setValue(DingBlock.FACING, facing)
                                .setValue(DingBlock.SCALE, scale);
                        // One anchor is reused for every combination, so each setBlockAndUpdate
                        // overwrites the previous state. The cast below expects a DingBlockEntity
                        // at the anchor.
                        h.getLevel().setBlockAndUpdate(anchor, state);
                        DingBlockEntity ding = (DingBlockEntity) h.getLevel().getBlockEntity(anchor);
                        BlockHitResult hit = bodyHit(h, user.player, anchor, state);
                        // assertTrue throws on failure, so hit is non-null and on the anchor in
                        // every step below.
                        h.assertTrue(hit != null && hit.getBlockPos().equals(anchor),
                                "Client ray finds the overhanging body at " + facing + " / " + scale);

                        // Step 1 of a fixed sequence: each later assertion depends on the lid
                        // state left by the one before it.
                        user.player.setShiftKeyDown(false);
                        ScaledDingInteractionSupport.interact(user.player, anchor, hit.getLocation());
                        h.assertTrue(user.player.containerMenu == user.player.inventoryMenu && !ding.isLidOpen(),
                                "Ordinary use cannot open a closed lid, even with an item held");

                        // Step 2: sneak-use must report acceptance and open only the lid.
                        user.player.setShiftKeyDown(true);
                        boolean accepted = ScaledDingInteractionSupport.interact(user.player, anchor,
                                hit.getLocation());
                        // The plain vanilla clip is only reported to help diagnose a failure.
                        Vec3 eye = user.player.getEyePosition();
                        // Extends the ray 0.08 past the surface along the view direction, so the
                        // vanilla clip can reach the reported point.
                        Vec3 end = hit.getLocation().add(hit.getLocation().subtract(eye).normalize().scale(0.08));
                        BlockHitResult normalHit = h.getLevel().clip(new ClipContext(eye, end,
                                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, user.player));
                        h.assertTrue(accepted, "Server accepts the same nearby body hit at "
                                + facing + " / " + scale + "; distance=" + eye.distanceTo(hit.getLocation())
                                + "; vanilla=" + normalHit.getType() + " " + normalHit.getBlockPos()
                                + "; anchor=" + anchor + "; surface=" + hit.getLocation());
                        h.assertTrue(ding.isLidOpen() && user.player.containerMenu == user.player.inventoryMenu,
                                "Sneak right-click only opens the physical lid, without opening a menu");

                        // Step 3: with the lid open, ordinary use must open a DingMenu bound to
                        // this exact block entity with matching material slots.
                        user.player.setShiftKeyDown(false);
                        ScaledDingInteractionSupport.interact(user.player, anchor, hit.getLocation());
                        h.assertTrue(user.player.containerMenu instanceof DingMenu menu
                                        && menu.usesForge(ding)
                                        && menu.materialSlotCount() == ding.materialSlotCount()
                                        && ding.isLidOpen(),
                                "Ordinary right-click opens the correct forge only after the lid is open");
                        // Closing the menu must not close the lid; step 4 then relies on the lid
                        // still being open.
                        user.player.closeContainer();
                        h.assertTrue(ding.isLidOpen(), "Exiting the menu leaves the lid open");

                        user.player.setShiftKeyDown(false);
                        ScaledDingInteractionSupport.interact(user.player, anchor, hit.getLocation());
                        h.assertTrue(user.player.containerMenu instanceof DingMenu,
                                "Ordinary use reopens an already open ding");

                        // Step 5: sneak-use on an open ding closes the lid and returns the player
                        // to the inventory menu.
                        user.player.setShiftKeyDown(true);
                        ScaledDingInteractionSupport.interact(user.player, anchor, hit.getLocation());
                        h.assertTrue(!ding.isLidOpen() && user.player.containerMenu == user.player.inventoryMenu,
                                "Sneak-use closes both the physical lid and its menu");

                        // Step 6 restores the start state (lid closed, inventory menu), which the
                        // next loop iteration needs.
                        user.player.setShiftKeyDown(false);
                        ScaledDingInteractionSupport.interact(user.player, anchor, hit.getLocation());
                        h.assertTrue(user.player.containerMenu == user.player.inventoryMenu && !ding.isLidOpen(),
                                "Ordinary right-click cannot reopen the menu after closing the lid");
                    }
                }
            }
        } finally {
            h.getLevel().removeBlock(anchor, false);
        }
        h.succeed();
    }

    @GameTest(template = "fate_test")
    public static void nativeSanyangBodyClicksStillRespectWallsReachAndActualGeometry(GameTestHelper h) {
        // Placed through the helper with its default state, so bodyHit reads the scale from that
        // state.
        h.setBlock(FORGE, ModBlocks.CHI_JIN_SANYANG_DING.get());
        BlockPos anchor = h.absolutePos(FORGE);
        BlockState state = h.getLevel().getBlockState(anchor);
        try (User user = new User(h)) {
            // Sneak stays on until the final check, so a successful click should open the lid but
            // no menu.
            user.player.setShiftKeyDown(true);
            BlockHitResult hit = bodyHit(h, user.player, anchor, state);
            h.assertTrue(hit != null, "Native-size overhanging body is detectable");
            Vec3 start = user.player.getEyePosition();

            // One block up and two toward negative Z, where the eye placed by bodyHit looks toward
            // the body.
            BlockPos wall = anchor.offset(0, 1, -2);
            h.getLevel().setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
            h.assertTrue(!ScaledDingInteractionSupport.interact(user.player, anchor, hit.getLocation())
                            && user.player.containerMenu == user.player.inventoryMenu,
                    "A wall blocks an otherwise valid body hit");
            // The wall is cleared at once, so the later checks test only the condition each one
            // names.
            h.getLevel().setBlockAndUpdate(wall, Blocks.AIR.defaultBlockState());

            // This point is one block sideways of the eye, so it is within reach but not on the
            // ding's shape.
            h.assertTrue(!ScaledDingInteractionSupport.interact(user.player, anchor,
                            start.add(1.0, 0.0, 0.2)),
                    "A nearby claimed point outside the actual hull cannot open the menu");
            h.assertTrue(!ScaledDingInteractionSupport.interact(user.player, anchor,
                            new Vec3(Double.NaN, 0.0, 0.0)),
                    "Invalid coordinates cannot open the menu");

            // Moving the eye 10 blocks back keeps the same surface point but puts it out of
            // interaction reach.
            placeEye(user.player, start.add(0.0, 0.0, -10.0));
            h.assertTrue(!ScaledDingInteractionSupport.interact(user.player, anchor,
                            hit.getLocation()),
                    "A valid surface outside interaction reach cannot open the menu");
            // Restores the eye position used for the hit, so the next click differs from the
            // blocked ones only by the removed wall.
            placeEye(user.player, start);

            // Same point, same sneak state as the wall check: acceptance now proves the wall was
            // the only cause of the earlier rejection.
            h.assertTrue(ScaledDingInteractionSupport.interact(user.player, anchor, hit.getLocation())
                            && ((DingBlockEntity) h.getLevel().getBlockEntity(anchor)).isLidOpen()
                            && user.player.containerMenu == user.player.inventoryMenu,
                    "The same sneak body click opens only the lid after the wall is removed");
            user.player.setShiftKeyDown(false);
            h.assertTrue(ScaledDingInteractionSupport.interact(user.player, anchor, hit.getLocation())
                            && user.player.containerMenu instanceof DingMenu,
                    "Ordinary right-click can now open the menu through the uncovered body");
        }
        h.succeed();
    }

    /**
     * Places the player's eye 1.5 blocks on the negative-Z side of the shape's bounds, centred on
     * the block in X, at 1.55 × scale above the anchor (3.1 at scale 2). It then casts a level ray
     * toward the block centre, with length equal to the player's block interaction range. Returns
     * the support's nearest scaled-ding hit, or null if the ray finds none.
     */
    private static BlockHitResult bodyHit(GameTestHelper h, ServerPlayer player, BlockPos anchor,
            BlockState state) {
        int scale = state.getValue(DingBlock.SCALE);
        AABB bounds = state.getShape(h.getLevel(), anchor).bounds();
        Vec3 start = new Vec3(anchor.getX() + 0.5, anchor.getY() + 1.55 * scale,
                anchor.getZ() + bounds.minZ - 1.5);
        placeEye(player, start);
        Vec3 aim = new Vec3(anchor.getX() + 0.5, start.y, anchor.getZ() + 0.5);
        // aim and start share X and Y, so the direction is pure +Z and never zero-length.
        Vec3 end = start.add(aim.subtract(start).normalize().scale(player.blockInteractionRange()));
        if (scale == 1) {
            // At native size a plain vanilla ray toward the body must miss.
            BlockHitResult vanilla = h.getLevel().clip(new ClipContext(start, aim,
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
            // The vanilla clip ends at aim, the block centre at eye height, so a miss means the
            // native body is not reachable by an ordinary block ray.
            h.assertTrue(vanilla.getType() == HitResult.Type.MISS,
                    "The native body lies above the anchor cell and reproduces the original vanilla ray miss");
        }
        // The last argument is the squared maximum distance, which equals the interaction range
        // squared because the direction was normalized.
        return ScaledDingInteractionSupport.findNearestScaledDing(h.getLevel(), start, end,
                CollisionContext.of(player), start.distanceToSqr(end));
    }

    private static void placeEye(ServerPlayer player, Vec3 eye) {
        // setPos takes the feet position, so the eye height is subtracted to put the eyes exactly
        // at eye.
        player.setPos(eye.x, eye.y - player.getEyeHeight(), eye.z);
    }

    private static final class User implements AutoCloseable {
        final ServerPlayer player;
        final EmbeddedChannel channel;

        /**
         * Builds a server-side player with a random UUID, so repeated runs do not clash, and with
         * default client settings.
         */
        User(GameTestHelper h) {
            this.player = new ServerPlayer(h.getLevel().getServer(), h.getLevel(),
                    new GameProfile(UUID.randomUUID(), "sanyang-clicks"), ClientInformation.createDefault());
            // The EmbeddedChannel registers the Connection as its handler, so the connection has a
            // live channel without any networking.
            Connection connection = new Connection(PacketFlow.SERVERBOUND);
            this.channel = new EmbeddedChannel(connection);
            // Creating the listener ties it to this player and connection. send is overridden to
            // drop every outgoing packet, such as menu opens, instead of writing them to the
            // channel.
            new ServerGamePacketListenerImpl(player.server, connection, player,
                    CommonListenerCookie.createInitial(player.getGameProfile(), false)) {
                @Override
                public void send(Packet<?> packet) {
                }
            };
        }

        @Override
        public void close() {
            // Closing the container first returns the player to the inventory menu before the
            // entity is removed and the channel is shut.
            player.closeContainer();
            player.discard();
            channel.close();
        }
    }
}
