/*
 * Fires a crimson flame shot straight down onto a stone slab and checks both the carved terrain on
 * the server and what the client draws. Before each test, stoneField() builds a fresh server with
 * a slab from y 54 to 63, one bedrock block just under the surface, and a player at y 66 with
 * pitch 90, joined into the client. shoot() fills a vessel, uses it, ticks until the shot has
 * struck, renders one frame and returns the vertices drawn with the energy render type.
 */
package com.example.immortal_cultivation_mod.flame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.client.flame.FlameRenderTypes;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A player hovering over a stone field looks straight down and uses a filled flame vessel. */
class FlameShotTest {
    /**
     * The client instance is static and shared, while the server, level and player are rebuilt
     * before each test.
     */
    private static final Minecraft MC = Minecraft.getInstance();
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    @BeforeEach
    void stoneField() {
        server = new MinecraftServer();
        level = server.overworld();
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                for (int y = 54; y <= 63; y++) {
                    level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
                }
            }
        }
        // Bedrock at (1, 62, 0) lies about 1.8 blocks from the impact point, well inside the
        // crater radius, to check that it survives.
        level.setBlockAndUpdate(new BlockPos(1, 62, 0), Blocks.BEDROCK.defaultBlockState());
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Shooter"), ClientInformation.createDefault());
        player.setPos(0.5, 66, 0.5);
        // A pitch of 90 points the view straight down at the slab.
        player.setXRot(90.0F);
        server.getPlayerList().placeNewPlayer(player);
        MC.joinAs(player);
    }

    private List<BufferBuilder.Vertex> shoot() {
        ItemStack vessel = new ItemStack(ModItems.FLAME_VESSEL.get());
        FlameVesselItem.fill(vessel, FlameKind.CRIMSON, UUID.randomUUID());
        player.setItemInHand(InteractionHand.MAIN_HAND, vessel);
        vessel.getItem().use(level, player, InteractionHand.MAIN_HAND);
        // Using the vessel must spawn exactly one shot entity; four ticks later none may remain,
        // meaning it hit the slab.
        assertEquals(1, level.getAllEntities().stream().filter(FlameShotEntity.class::isInstance).count());
        for (int i = 0; i < 4; i++) {
            server.tickServer();
        }
        assertTrue(level.getAllEntities().stream().noneMatch(FlameShotEntity.class::isInstance), "the shot struck");
        MC.gameRenderer.render(0.0F);
        // Returns only vertices of the energy render type from that single frame.
        return MC.renderBuffers().bufferSource().drawn(FlameRenderTypes.energy());
    }

    @Test
    void theShotCarvesItsCraterAndTheClientDrawsTheImpact() {
        List<BufferBuilder.Vertex> drawn = shoot();
        // The top face of the slab is at y 64, directly under the player, where the shot lands.
        Vec3 center = new Vec3(0.5, 64, 0.5);
        int removed = 0;
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                for (int y = 54; y <= 63; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.getBlockState(pos).isAir()) {
                        removed++;
                        // Every air block in the slab must have its centre within 4.001 of the
                        // impact point.
                        assertTrue(pos.getCenter().distanceTo(center) <= 4.0 + 1.0E-3, pos + " lies beyond the radius");
                    }
                }
            }
        }
        // More than 40 blocks gone, including the one right under the player, shows a real crater
        // formed.
        assertTrue(removed > 40 && level.getBlockState(new BlockPos(0, 63, 0)).isAir());
        assertTrue(level.getBlockState(new BlockPos(1, 62, 0)).is(Blocks.BEDROCK), "unbreakable blocks stay");
        // The cover (radius 4, the kind's ash colour) shows the payload reached the client.
        int cover = ChargedFlameShape.mix(0x51443A, FlameKind.CRIMSON.color(), 0.18F);
        // The exact number of cover-coloured vertices depends on the drawn cover geometry, so
        // changing how the cover is built changes this count.
        assertEquals(3 * 32 * 12 * 4, drawn.stream().filter(v -> v.rgb() == cover).count());
    }

    @Test
    void anOwnerWhoMayNotBuildLeavesTheTerrainButTheImpactIsStillShown() {
        // Without build permission the shot still fires and strikes, but the slab must stay
        // intact.
        player.getAbilities().mayBuild = false;
        List<BufferBuilder.Vertex> drawn = shoot();
        assertTrue(level.getBlockState(new BlockPos(0, 63, 0)).is(Blocks.STONE));
        // Undamaged terrain gets no cover, but the flame itself is drawn.
        assertTrue(drawn.stream().anyMatch(v -> v.rgb() == FlameKind.CRIMSON.color()));
        assertTrue(drawn.stream().noneMatch(v -> v.rgb() == ChargedFlameShape.mix(0x51443A, FlameKind.CRIMSON.color(), 0.18F)));
    }
}
