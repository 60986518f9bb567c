/*
 * Tests the client rendering of flame impacts sent as FlameImpactPayload packets. Before each
 * test, a fresh server carves a crater into stone around CENTER with FlameCraterShape.reach, and a
 * player placed above it looking down is joined as the client. Each test sends payloads with
 * announce and advances server and client with ticks. It then renders with frame and counts the
 * energy render type's vertices by colour and alpha, or reads the flash alpha from one screen
 * pixel. The tests cover layers drawn over time, the flash, repeated, other-dimension and
 * logged-out payloads, detail settings and terrain, culling, and camera shake.
 */
package com.example.immortal_cultivation_mod.client.flame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.flame.ChargedFlameShape;
import com.example.immortal_cultivation_mod.flame.FlameAftermathStyle;
import com.example.immortal_cultivation_mod.flame.FlameCraterShape;
import com.example.immortal_cultivation_mod.flame.FlameKind;
import com.example.immortal_cultivation_mod.network.FlameImpactPayload;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** An earth flame impact (radius 5, seed 71) in a crater carved into stone; the player looks down into it. */
class FlameImpactRendererTest {
    private static final Minecraft MC = Minecraft.getInstance();
    private static final Vec3 CENTER = new Vec3(0.5, 64, 0.5);
    private static final FlameKind KIND = FlameKind.EARTH;
    /**
     * Recreated in crater before every test, so each test starts from a new server and world.
     */
    private MinecraftServer server;
    private ServerPlayer player;

    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    @BeforeEach
    void crater() {
        server = new MinecraftServer();
        ServerLevel level = server.overworld();
        for (int x = -9; x <= 9; x++) {
            for (int z = -9; z <= 9; z++) {
                // A non-finite reach leaves the whole column as stone; otherwise, cells whose
                // centre lies within reach of CENTER.y become air. For example, reach 3 clears y
                // 61 to 63, since 61.5 ≥ 61 and 63.5 ≤ 67.
                double reach = FlameCraterShape.reach(CENTER, new BlockPos(x, 0, z), 5, 71L);
                for (int y = 52; y <= 63; y++) {
                    boolean inside = Double.isFinite(reach) && y + 0.5 >= CENTER.y - reach && y + 0.5 <= CENTER.y + reach;
                    level.setBlockAndUpdate(new BlockPos(x, y, z), (inside ? Blocks.AIR : Blocks.STONE).defaultBlockState());
                }
            }
        }
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Watcher"), ClientInformation.createDefault());
        // Two blocks above the centre, with a pitch of 90 so the camera looks straight down into
        // the crater.
        player.setPos(0.5, 66, 0.5);
        player.setXRot(90.0F);
        server.getPlayerList().placeNewPlayer(player);
        MC.joinAs(player);
        // All particles and a visible GUI are the settings the counts and flash checks assume;
        // single tests change them and restore them where needed.
        MC.options.particles().set(ParticleStatus.ALL);
        MC.options.hideGui = false;
    }

    private static FlameImpactPayload impact(UUID id, ResourceLocation dimension, Block terrain, boolean damaged) {
        // Every payload uses CENTER, radius 5, the kind's id, seed 71 and 1.0; only id, dimension,
        // terrain block state id and the damaged flag vary.
        return new FlameImpactPayload(id, dimension, CENTER, 5.0F, KIND.id(), Block.getId(terrain.defaultBlockState()), 71L, 1.0F, damaged);
    }

    private void announce(FlameImpactPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tickServer();
            // Each step ticks the server once and then the client once.
            MC.tick();
        }
    }

    private static List<BufferBuilder.Vertex> frame() {
        MC.gameRenderer.render(0.0F);
        // Renders one frame at partial tick 0 and returns the vertices drawn into the energy
        // render type.
        return MC.renderBuffers().bufferSource().drawn(FlameRenderTypes.energy());
    }

    private static long count(List<BufferBuilder.Vertex> drawn, int rgb, float alpha) {
        // Alpha is compared as a 0 to 255 byte, so the expected float is scaled and rounded; 0.72
        // becomes 184.
        return drawn.stream().filter(v -> v.rgb() == rgb && v.alpha() == Math.round(alpha * 255.0F)).count();
    }

    private static int flashAlpha() {
        // The top byte of the pixel at (200, 100) in the rendered image is the flash overlay's
        // alpha.
        return MC.gameRenderer.render(0.0F).image().getRGB(200, 100) >>> 24;
    }

    @Test
    void ticksCoatTheCraterAndTheFrameDrawsEveryLayer() {
        announce(impact(UUID.randomUUID(), server.overworld().dimension().location(), Blocks.STONE, true));
        // After two ticks, the debris blend factor is 0.45 - 2/50 = 0.41.
        ticks(2);
        // Debris: 18 rocks of the struck stone's grey tinted by the flame, fully opaque.
        assertTrue(count(frame(), ChargedFlameShape.mix(0x514A42, KIND.color(), 0.45F - 2 / 50.0F), 1.0F) > 0);
        ticks(26);
        List<BufferBuilder.Vertex> drawn = frame();
        // With t = 20/22, the cover alpha is (1 - t²(3 - 2t)) × 0.72 ≈ 0.023 × 0.72 ≈ 0.017, and
        // the expected count is 3 × 32 × 12 × 4 = 4608.
        float t = 20.0F / 22.0F;
        assertEquals(3 * 32 * 12 * 4, count(drawn, ChargedFlameShape.mix(0x51443A, KIND.color(), 0.18F),
                (1.0F - t * t * (3.0F - 2.0F * t)) * 0.72F), "three cover shells");
        // Tongue alpha after 28 ticks is (1 - 28/40) × 0.8 = 0.24, over 128 vertices.
        assertEquals(16 * 8, count(drawn, KIND.color(), (1.0F - 28 / 40.0F) * 0.8F), "sixteen crossed flame tongues");
        // The coating of the floor face under the centre carries its style colour and opacity.
        BlockPos floor = new BlockPos(0, 58, 0);
        assertTrue(count(drawn, FlameAftermathStyle.color(KIND, floor, 71L), FlameAftermathStyle.opacity(28, floor, 71L)) >= 4);
        long scorch = count(drawn, 0x160F16, 0.45F);
        assertTrue(scorch > 0 && scorch % 16 == 0, "two disc centre vertices per segment, eight segments per mark");
        // Haze alpha after 28 ticks is 0.8 × (1 - 28/160) × 0.12 = 0.0792, over 12 × 6 × 4 = 288
        // vertices.
        assertEquals(12 * 6 * 4, count(drawn, ChargedFlameShape.mix(KIND.color(), 0xFFFFFF, 0.8F), 0.8F * (1 - 28 / 160.0F) * 0.12F),
                "heat haze over the impact");
    }

    @Test
    void flashShowsOnlyInTheFirstFiveTicksAndNotWhenHidden() {
        announce(impact(UUID.randomUUID(), server.overworld().dimension().location(), Blocks.STONE, true));
        // Right after the payload arrives, before any tick, the flash alpha is 90.
        assertEquals(90, flashAlpha());
        // Each RGB byte of the flash pixel, taken at shifts 0, 8 and 16, must be within 1 of the
        // flame colour mixed 75% toward white.
        int color = MC.gameRenderer.render(0.0F).image().getRGB(200, 100);
        for (int shift = 0; shift <= 16; shift += 8) {
            int expected = ChargedFlameShape.mix(KIND.color(), 0xFFFFFF, 0.75F) >> shift & 0xFF;
            assertTrue(Math.abs((color >> shift & 0xFF) - expected) <= 1, "flash colour, blended");
        }
        // With hideGui on, no flash is drawn; the setting is turned back off so the later checks
        // can see the flash.
        MC.options.hideGui = true;
        assertEquals(0, flashAlpha());
        MC.options.hideGui = false;
        ticks(2);
        // Two ticks in, the alpha is (int)(0.6 × 90) = 54, and five ticks in it is gone.
        assertEquals((int) (0.6F * 90.0F), flashAlpha());
        ticks(3);
        assertEquals(0, flashAlpha());
    }

    @Test
    void repeatedOtherDimensionAndLoggedOutImpactsAreNotShown() {
        FlameImpactPayload payload = impact(UUID.randomUUID(), server.overworld().dimension().location(), Blocks.STONE, true);
        int cover = ChargedFlameShape.mix(0x51443A, KIND.color(), 0.18F);
        announce(payload);
        // The same payload, with the same id, sent twice still draws one cover, at the full 0.72
        // alpha since no tick has passed.
        announce(payload);
        assertEquals(3 * 32 * 12 * 4, count(frame(), cover, 0.72F), "a repeated payload is one impact");
        MC.joinAs(null);
        MC.joinAs(player);
        assertTrue(frame().isEmpty(), "logging out clears the impacts");
        // An impact in the_nether draws nothing and gives no flash while the player is in the
        // overworld.
        announce(impact(UUID.randomUUID(), ResourceLocation.withDefaultNamespace("the_nether"), Blocks.STONE, true));
        assertTrue(frame().isEmpty());
        assertEquals(0, flashAlpha());
    }

    @Test
    void detailUndamagedTerrainAndLiquidDebrisChangeWhatIsDrawn() {
        // Decreased particles change the cover count's second factor from 32 to 20: 3 × 20 × 12 ×
        // 4 = 2880 vertices.
        MC.options.particles().set(ParticleStatus.DECREASED);
        announce(impact(UUID.randomUUID(), server.overworld().dimension().location(), Blocks.STONE, true));
        List<BufferBuilder.Vertex> drawn = frame();
        assertEquals(3 * 20 * 12 * 4, count(drawn, ChargedFlameShape.mix(0x51443A, KIND.color(), 0.18F), 0.72F));
        // Eight rocks of 6 x 4 quads or 8 x 4 quads each, by their size.
        long rocks = count(drawn, ChargedFlameShape.mix(0x514A42, KIND.color(), 0.45F), 1.0F);
        // At 4 vertices per quad, a rock has 96 or 128 vertices, so eight rocks give between 768
        // and 1024.
        assertTrue(rocks >= 8 * 96 && rocks <= 8 * 128, "rocks " + rocks);
        MC.joinAs(null);
        MC.joinAs(player);
        // Water terrain gives no rock debris but still the same cover.
        announce(impact(UUID.randomUUID(), server.overworld().dimension().location(), Blocks.WATER, true));
        drawn = frame();
        assertEquals(0, count(drawn, ChargedFlameShape.mix(0x514A42, KIND.color(), 0.45F), 1.0F), "no rocks from water");
        assertEquals(3 * 20 * 12 * 4, count(drawn, ChargedFlameShape.mix(0x51443A, KIND.color(), 0.18F), 0.72F));
        MC.joinAs(null);
        MC.joinAs(player);
        // With the damaged flag false, no cover is drawn.
        announce(impact(UUID.randomUUID(), server.overworld().dimension().location(), Blocks.STONE, false));
        drawn = frame();
        assertEquals(0, count(drawn, ChargedFlameShape.mix(0x51443A, KIND.color(), 0.18F), 0.72F), "no cover");
        // Only the flame: the ignition ball (8 x 4 quads) and the two side vertices of the eight leaves at full alpha.
        assertEquals(8 * 4 * 4 + 8 * 2, count(drawn, ChargedFlameShape.coreColor(KIND, 1.0F), 1.0F));
    }

    @Test
    void impactsOutOfViewAreCulledAndFlashLessBehindTheLook() {
        ResourceLocation overworld = server.overworld().dimension().location();
        // Terrain id 0 here, and the impact sits 40 blocks toward +z from the watcher.
        announce(new FlameImpactPayload(UUID.randomUUID(), overworld, new Vec3(0.5, 64, 40.5), 5.0F, KIND.id(), 0, 71L, 1.0F, true));
        assertTrue(frame().isEmpty(), "looking down, the impact 40 blocks south is outside the frustum");
        // A pitch of 0 looks level along +z at yaw 0, which brings the impact into view.
        player.setXRot(0.0F);
        assertTrue(count(frame(), ChargedFlameShape.mix(0x51443A, KIND.color(), 0.18F), 0.72F) > 0, "looking at it");
        MC.joinAs(null);
        MC.joinAs(player);
        Vec3 center = new Vec3(0.5, 64, 20.5);
        announce(new FlameImpactPayload(UUID.randomUUID(), overworld, center, 5.0F, KIND.id(), 0, 71L, 1.0F, true));
        int ahead = flashAlpha();
        // Flash strength falls linearly over 32 blocks beyond the radius; at a distance of 20,
        // nearness is 1 - 15/32 ≈ 0.53 and the alpha is (int)(0.53 × 90) = 47.
        float distance = (float) MC.gameRenderer.getMainCamera().getPosition().distanceTo(center);
        float nearness = 1.0F - (distance - 5.0F) / 32.0F;
        assertEquals((int) (nearness * 90.0F), ahead);
        // Yaw 180 turns the look away from the impact.
        player.setYRot(180.0F);
        assertEquals((int) (nearness * 0.10F * 90.0F), flashAlpha(), "an impact behind the look flashes at 10%");
        MC.joinAs(null);
        MC.joinAs(player);
        // At 140 blocks with radius 5, the impact lies more than 128 blocks past its radius and
        // draws nothing.
        announce(new FlameImpactPayload(UUID.randomUUID(), overworld, new Vec3(0.5, 64, 140.5), 5.0F, KIND.id(), 0, 71L, 1.0F, true));
        assertTrue(frame().isEmpty(), "more than 128 blocks beyond its radius");
    }

    @Test
    void aNearImpactShakesTheCameraUntilTheTraumaWearsOff() {
        ticks(20);
        // Posting ComputeCameraAngles returns the posted event, and its roll shows any shake
        // applied to the camera.
        ViewportEvent.ComputeCameraAngles still = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0, 0, 0, 0));
        assertEquals(0.0F, still.getRoll());
        MC.gameRenderer.render(0.0F);
        announce(impact(UUID.randomUUID(), server.overworld().dimension().location(), Blocks.STONE, true));
        ViewportEvent.ComputeCameraAngles shaken = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0, 0, 0, 0));
        assertNotEquals(0.0F, shaken.getRoll());
        // Twenty-one ticks after the impact the roll must be back to exactly 0.
        ticks(21);
        assertEquals(0.0F, NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0, 0, 0, 0)).getRoll());
    }
}
