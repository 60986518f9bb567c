/*
 * Keeps the flame impacts received from the network on the client, ages them by the level's game
 * time, and draws their effects each frame. accept records each impact id once into a bounded,
 * insertion-ordered map. The client tick then shares fixed per-tick budgets among the visible
 * impacts for three jobs: raycast surface sampling, scanning candidate faces for coatings, and
 * rechecking stored coatings against live block states. The level render pass, run after particles
 * and skipped during shadow passes, draws up to six nearby impacts relative to their centers, and
 * a GUI hook adds a short screen flash. All state is static and is dropped by use whenever the
 * client level changes, including on logout.
 */
package com.example.immortal_cultivation_mod.client.flame;

import com.example.immortal_cultivation_mod.client.CombatCameraVfx;
import com.example.immortal_cultivation_mod.client.ShaderPackCompatibility;
import com.example.immortal_cultivation_mod.flame.ChargedFlameShape;
import com.example.immortal_cultivation_mod.flame.FlameAftermathFaces;
import com.example.immortal_cultivation_mod.flame.FlameAftermathMesh;
import com.example.immortal_cultivation_mod.flame.FlameAftermathStyle;
import com.example.immortal_cultivation_mod.flame.FlameImpactShape;
import com.example.immortal_cultivation_mod.flame.FlameKind;
import com.example.immortal_cultivation_mod.network.FlameImpactPayload;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "immortal_cultivation_mod", value = Dist.CLIENT)
public final class FlameImpactRenderer {
    /**
     * Cap on stored impacts: accept evicts the oldest-inserted entries until fewer than this
     * remain before adding a new one, so the map never exceeds 12.
     */
    private static final int MAX_ACTIVE = 12;
    /**
     * visible() truncates its sorted list to this many, so render and tick work on at most six
     * impacts.
     */
    private static final int MAX_VISIBLE = 6;
    /**
     * Rays cast per sampling pass; Impact.probes counts up to this and sample stops there.
     */
    private static final int SURFACE_SAMPLES = 28;
    /**
     * Keyed by impact id; insertion order makes the first key the oldest entry, which is what
     * accept evicts.
     */
    private static final Map<UUID, Impact> IMPACTS = new LinkedHashMap<>();
    /**
     * Impact id mapped to the game time it was first accepted, so a repeated payload does not
     * create a second impact; pruned to 128 entries in accept and after 640 ticks in tick.
     */
    private static final Map<UUID, Long> SEEN = new LinkedHashMap<>();
    /**
     * Level the two maps belong to; use() clears them whenever a different level (or null) is
     * passed.
     */
    private static ClientLevel world;

    /**
     * point is relative to the impact center and already lifted 0.018 off the hit face; normal is
     * the unit axis normal of that face.
     */
    private record Surface(Vec3 point, Vec3 normal) {
    }

    /**
     * velocity is in blocks per tick; debris turns it into a position with a fixed gravity term,
     * and spin only phases the bounce.
     */
    private record Fragment(Vec3 velocity, float size, float spin) {
    }

    /**
     * original is the block state at sampling time; validateCoatings drops the coating once the
     * live state differs or exposedNeighbor stops being air.
     */
    private record Coating(BlockPos pos, BlockPos exposedNeighbor, BlockState original) {
    }

    /**
     * One renderable mesh tile with 16 cell slots addressed by mesh.index(pos); offset places the
     * tile origin relative to the impact center so its quads draw in the center-translated pose.
     */
    private static final class CoatingTile {
        final FlameAftermathMesh.Tile mesh;
        final Coating[] cells = new Coating[16];
        final Vec3 offset;
        final AABB bounds;
        final int color;

        CoatingTile(FlameAftermathMesh.Tile mesh, Impact impact) {
            this.mesh = mesh;
            BlockPos pos = mesh.origin();
            offset = Vec3.atLowerCornerOf(pos).subtract(impact.data.center());

            Direction.Axis axis = mesh.direction().getAxis();
            int planeSize = FlameAftermathMesh.TILE_SIZE;
            // One block thick along the face axis and TILE_SIZE along the other two; for a Y-axis
            // tile at (x,y,z) this spans y..y+1 and x..x+TILE_SIZE, z..z+TILE_SIZE, padded by
            // 0.003 for the frustum test.
            bounds = new AABB(
                    pos.getX(),
                    pos.getY(),
                    pos.getZ(),
                    pos.getX() + (axis == Direction.Axis.X ? 1 : planeSize),
                    pos.getY() + (axis == Direction.Axis.Y ? 1 : planeSize),
                    pos.getZ() + (axis == Direction.Axis.Z ? 1 : planeSize)
            ).inflate(0.003);
            // Fixed once per tile from the flame kind, the tile origin and the impact seed.
            color = FlameAftermathStyle.color(impact.kind, pos, impact.data.seed());
        }
    }

    /**
     * One accepted impact plus the state built up across ticks: probes counts rays cast, resampled
     * marks the one-time restart at age 24, and coatingValidation is a cursor that rotates over
     * all coating cells.
     */
    private static final class Impact {
        final FlameImpactPayload data;
        final FlameKind kind;
        final BlockState debris;
        final long start;
        final List<Surface> surfaces = new ArrayList<>();
        final List<Fragment> fragments = new ArrayList<>();
        final FlameAftermathMesh coatingMesh = new FlameAftermathMesh();
        final Map<FlameAftermathMesh.Tile, CoatingTile> coatingTiles = new HashMap<>();
        final List<CoatingTile> coatings = new ArrayList<>();
        final FlameAftermathFaces coatingFaces;
        int coatingValidation;
        int probes;
        boolean resampled;

        Impact(FlameImpactPayload data, long start) {
            this.data = data;
            kind = FlameKind.fromId(data.flame());
            debris = Block.stateById(data.terrainState());
            this.start = start;
            coatingFaces = new FlameAftermathFaces(
                    data.center(), data.radius(), data.seed()
            );
            // Seeded by the payload seed, so a given impact always produces the same 18 fragments;
            // with radius 10, horizontal speed is 0.47 scaled by 0.5..1.1, vertical speed is 0.22
            // plus up to 0.50, and size is 0.12 plus up to 0.16.
            RandomSource random = RandomSource.create(data.seed());
            for (int i = 0; i < 18; i++) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                double speed = (0.22 + data.radius() * 0.025) * (0.5 + random.nextDouble() * 0.6);
                fragments.add(new Fragment(
                        new Vec3(Math.cos(angle) * speed, 0.22 + random.nextDouble() * (0.30 + data.radius() * 0.02), Math.sin(angle) * speed),
                        0.12F + random.nextFloat() * Math.min(0.50F, data.radius() * 0.016F),
                        random.nextFloat() * 6.0F
                ));
            }
        }

        /**
         * Ticks since acceptance plus the render fraction; reads the static world, so it is only
         * meaningful while world is non-null.
         */
        float age(float partial) {
            return world.getGameTime() - start + partial;
        }

        double distanceSqr(Vec3 camera) {
            return data.center().distanceToSqr(camera);
        }
    }

    private FlameImpactRenderer() {
    }

    /**
     * Every entry point calls this first; passing the current level is a no-op, while any other
     * level drops all impacts and seen ids, since their positions and start times belong to the
     * old level.
     */
    private static void use(ClientLevel clientLevel) {
        if (world == clientLevel) {
            return;
        }
        IMPACTS.clear();
        SEEN.clear();
        world = clientLevel;
    }

    /**
     * Ignores payloads when no level is loaded, when they are for another dimension, or when their
     * id was already seen.
     */
    public static void accept(FlameImpactPayload data) {
        Minecraft mc = Minecraft.getInstance();
        use(mc.level);
        if (world == null
                || !world.dimension().location().equals(data.dimension())
                || SEEN.containsKey(data.impactId())) {
            return;
        }
        long now = world.getGameTime();
        SEEN.put(data.impactId(), now);
        // Removes the oldest seen ids first, keeping at most 128.
        while (SEEN.size() > 128) {
            SEEN.remove(SEEN.keySet().iterator().next());
        }
        // Evicting before the put keeps the map at MAX_ACTIVE or fewer entries.
        while (IMPACTS.size() >= MAX_ACTIVE) {
            IMPACTS.remove(IMPACTS.keySet().iterator().next());
        }
        IMPACTS.put(data.impactId(), new Impact(data, now));
        // Triggers the camera effect once per accepted impact, because duplicates returned
        // earlier.
        CombatCameraVfx.flameImpact(data.center(), data.radius(), data.charge());
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut ignored) {
        use(null);
    }

    /**
     * Returns 2 only when particles are set to ALL, otherwise 1; this picks fragment count and
     * sphere resolution.
     */
    private static int detail() {
        return Minecraft.getInstance().options.particles().get() == ParticleStatus.ALL ? 2 : 1;
    }

    /**
     * Drops impacts farther than radius + 128 from the camera (radius 8 gives 136 blocks, compared
     * squared as 18496). Impacts younger than 30 ticks sort first, then nearer ones, and the list
     * is cut to MAX_VISIBLE.
     */
    private static List<Impact> visible(Vec3 camera) {
        ArrayList<Impact> visible = new ArrayList<>(IMPACTS.values());
        visible.removeIf(impact -> {
            double radius = impact.data.radius() + 128.0F;
            return impact.distanceSqr(camera) > radius * radius;
        });
        visible.sort(Comparator
                .comparingInt((Impact impact) -> impact.age(0) < 30.0F ? 0 : 1)
                .thenComparingDouble(impact -> impact.distanceSqr(camera)));
        if (visible.size() > MAX_VISIBLE) {
            visible.subList(MAX_VISIBLE, visible.size()).clear();
        }
        return visible;
    }

    /**
     * Budgets are shared across impacts in visible() order, so young, near impacts get sampling
     * and validation work first each tick.
     */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post ignored) {
        Minecraft mc = Minecraft.getInstance();
        use(mc.level);
        if (world == null || mc.isPaused()) {
            return;
        }

        long now = world.getGameTime();
        IMPACTS.values().removeIf(impact -> impact.age(0) >= FlameAftermathStyle.DURATION);
        // Seen ids expire after 640 ticks, so the same id could be accepted again after that.
        SEEN.values().removeIf(at -> now - at > 640L);

        int sampleBudget = 24;
        int coatingFaceBudget = 4096;
        int coatingValidationBudget = 2048;
        for (Impact impact : visible(mc.gameRenderer.getMainCamera().getPosition())) {
            float age = impact.age(0.0F);
            // Sampling begins at age 6 with at most 6 rays per impact and 24 per tick. At age 24,
            // the early samples are discarded once and the 28 probes restart, so marks are taken
            // from the terrain as it stands then.
            if (impact.data.terrainDamaged() && age >= 6.0F && sampleBudget > 0) {
                if (age >= 24.0F && !impact.resampled) {
                    impact.surfaces.clear();
                    impact.probes = 0;
                    impact.resampled = true;
                }
                int allowance = Math.min(6, sampleBudget);
                sampleBudget -= sample(impact, allowance);
            }

            // Coating scan starts at age 24 and shares 4096 face queries per tick across impacts.
            if (impact.data.terrainDamaged() && age >= 24.0F && coatingFaceBudget > 0) {
                int maximumQueries = Math.min(4096, coatingFaceBudget);
                coatingFaceBudget -= sampleCoatings(
                        impact, maximumQueries
                );
            }
            // Validation runs for every visible impact whatever its age or damage flag; only
            // non-empty cells count against the 2048 budget.
            if (coatingValidationBudget > 0) {
                coatingValidationBudget -= validateCoatings(
                        impact,
                        Math.min(2048, coatingValidationBudget)
                );
            }
        }
    }

    /**
     * Pulls faces from the generator until the budget, the mesh face cap, or the generator runs
     * out; each pulled face costs one unit even when rejected, and rejected faces are not retried.
     */
    private static int sampleCoatings(Impact impact, int budget) {
        int used = 0;
        while (used < budget
                && impact.coatingMesh.faceCount() < FlameAftermathMesh.MAX_FACES
                && impact.coatingFaces.hasNext()) {
            FlameAftermathFaces.Face face = impact.coatingFaces.next();
            BlockPos pos = face.pos();
            BlockPos exposedNeighbor = face.exposedNeighbor();
            used++;

            if (world.isOutsideBuildHeight(pos)
                    || !world.hasChunkAt(pos)
                    || !world.hasChunkAt(exposedNeighbor)
                    || !world.getBlockState(exposedNeighbor).isAir()) {
                continue;
            }

            BlockState state = world.getBlockState(pos);
            // Only coat plain, breakable, full solid blocks without block entities or fluids.
            if (state.hasBlockEntity()
                    || !state.getFluidState().isEmpty()
                    || state.getDestroySpeed(world, pos) < 0.0F
                    || !state.isCollisionShapeFullBlock(world, pos)) {
                continue;
            }

            // The mesh returns the tile holding this face; the map keeps one CoatingTile per mesh
            // tile, and coatings keeps creation order, which validateCoatings indexes into.
            FlameAftermathMesh.Tile mesh = impact.coatingMesh.add(face);
            CoatingTile tile = impact.coatingTiles.get(mesh);
            if (tile == null) {
                tile = new CoatingTile(mesh, impact);
                impact.coatingTiles.put(mesh, tile);
                impact.coatings.add(tile);
            }
            tile.cells[mesh.index(pos)] = new Coating(pos, exposedNeighbor, state);
        }
        return used;
    }

    /**
     * Walks cells round-robin from the saved cursor. Empty cells cost no budget but count toward
     * the cap of budget*16 visits, and the cap also stops at the cell count, so each call visits a
     * cell at most once. With 3 tiles (48 cells) and budget 2048, at most 48 cells are visited.
     * With no tiles, cells is 0 and the loop never runs, so the modulo is never reached.
     */
    private static int validateCoatings(Impact impact, int budget) {
        int cells = impact.coatings.size()
                * 16;
        int checked = 0;
        int used = 0;
        while (checked < Math.min(cells, budget * 16) && used < budget) {
            int index = impact.coatingValidation++ % cells;
            checked++;
            CoatingTile tile = impact.coatings.get(
                    index / 16
            );
            int cell = index % 16;
            Coating coating = tile.cells[cell];
            if (coating == null) {
                continue;
            }
            used++;
            // Block states are shared instances, so != detects any state change; an unloaded
            // chunk, a changed block, or a covered neighbor clears the cell from both the tile and
            // the mesh.
            if (!world.hasChunkAt(coating.pos)
                    || !world.hasChunkAt(coating.exposedNeighbor)
                    || world.getBlockState(coating.pos) != coating.original
                    || !world.getBlockState(coating.exposedNeighbor).isAir()) {
                tile.cells[cell] = null;
                tile.mesh.remove(cell);
            }
        }
        return used;
    }

    /**
     * Casts rays along a spiral: longitude steps by the golden angle and latitude cycles by the
     * golden ratio fraction. Index 0 points straight down, and the rest have y between -0.18 and
     * -0.96, so every ray points downward. Index 1 gives latitude -0.662 and horizontal scale
     * 0.750. Each ray runs from 0.35 radius to radius + 4 out from the center.
     */
    private static int sample(Impact impact, int budget) {
        int used = 0;
        Vec3 center = impact.data.center();
        float radius = impact.data.radius();
        while (impact.probes < SURFACE_SAMPLES && used < budget) {
            int index = impact.probes++;
            used++;
            double longitude = index * 2.399963;
            double latitude = index == 0 ? -1.0 : -0.18 - 0.78 * ((index * 0.618034) % 1.0);
            double cosine = Math.sqrt(1.0 - latitude * latitude);
            Vec3 normal = new Vec3(
                    Math.cos(longitude) * cosine,
                    latitude,
                    Math.sin(longitude) * cosine
            );
            Vec3 from = center.add(normal.scale(radius * 0.35));
            Vec3 to = center.add(normal.scale(radius + 4.0F));
            // A ray with unloaded endpoints still uses its probe index, so it is skipped for good
            // rather than retried.
            if (!world.hasChunkAt(BlockPos.containing(from)) || !world.hasChunkAt(BlockPos.containing(to))) {
                continue;
            }
            BlockHitResult hit = world.clip(new ClipContext(
                    from,
                    to,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    Minecraft.getInstance().player
            ));
            if (hit.getType() == HitResult.Type.BLOCK) {
                BlockState state = world.getBlockState(hit.getBlockPos());
                // Hits on block entities or unbreakable blocks are ignored; the stored point is
                // lifted 0.018 along the face normal and made center-relative.
                if (!state.hasBlockEntity() && !(state.getDestroySpeed(world, hit.getBlockPos()) < 0.0F)) {
                    Vec3 surfaceNormal = Vec3.atLowerCornerOf(hit.getDirection().getNormal());
                    impact.surfaces.add(new Surface(
                            hit.getLocation().add(surfaceNormal.scale(0.018)).subtract(center),
                            surfaceNormal
                    ));
                }
            }
        }
        return used;
    }

    /**
     * Runs only at the AFTER_PARTICLES stage and not during a shader-pack shadow pass; all impacts
     * write into one energy buffer that is flushed once at the end.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || ShaderPackCompatibility.isRenderingShadowPass()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        use(mc.level);
        if (world == null || IMPACTS.isEmpty()) {
            return;
        }

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        PoseStack pose = event.getPoseStack();
        VertexConsumer out = buffers.getBuffer(FlameRenderTypes.energy());
        for (Impact impact : visible(camera)) {
            // Culls by a box around the center inflated by twice the radius plus 8 blocks.
            if (!event.getFrustum().isVisible(new AABB(impact.data.center(), impact.data.center()).inflate(
                    impact.data.radius() * 2.0F + 8.0F
            ))) {
                continue;
            }
            float age = impact.age(partial);
            if (age < 0.0F || age >= FlameAftermathStyle.DURATION) {
                continue;
            }
            // Translating to the center relative to the camera lets every shape below use
            // center-relative coordinates.
            pose.pushPose();
            Vec3 relative = impact.data.center().subtract(camera);
            pose.translate(relative.x, relative.y, relative.z);
            Matrix4f matrix = pose.last().pose();
            coatings(impact, age, out, matrix, camera, event.getFrustum());
            cover(impact, age, out, matrix);
            // Impact shape, debris and surface accents go through the radius-bounded sink, while
            // coatings and the cover sphere write to the buffer directly.
            ChargedFlameShape.Sink bounded = FlameImpactShape.withinRadius(
                    sink(out, matrix), impact.data.radius()
            );
            FlameImpactShape.emit(impact.kind, age, impact.data.radius(), impact.data.seed(), detail(), bounded);
            debris(impact, age, bounded);
            surfaces(impact, age, out, matrix, bounded);
            pose.popPose();
            // Heat haze fades linearly from 0.80 at age 0 to 0 at age 160 (0.40 at age 80), with
            // size capped at 24; nether flames get none.
            if (age < 160.0F && impact.kind != FlameKind.NETHER) {
                FlameHeatHaze.observeCharge(
                        impact.kind,
                        impact.data.center(),
                        0.80F * (1.0F - age / 160.0F),
                        Math.min(24.0F, impact.data.radius() * 2.0F)
                );
            }
            // After 30 ticks, up to four ground haze points come from surfaces 0, 4, 8 and 12,
            // each fading toward the end of the aftermath duration.
            if (age >= 30.0F && impact.kind != FlameKind.NETHER) {
                float groundEmission = 0.30F * (1.0F - age / FlameAftermathStyle.DURATION);
                for (int i = 0; i < Math.min(16, impact.surfaces.size()); i += 4) {
                    FlameHeatHaze.observeCharge(
                            impact.kind,
                            impact.data.center().add(impact.surfaces.get(i).point),
                            groundEmission,
                            2.0F + impact.data.radius() * 0.08F
                    );
                }
            }
        }
        buffers.endBatch(FlameRenderTypes.energy());
    }

    /**
     * Draws each coating tile's quads unless the tile is empty, outside the frustum, in unloaded
     * chunks, or facing away from the camera.
     */
    private static void coatings(
            Impact impact, float age, VertexConsumer out, Matrix4f matrix, Vec3 camera, Frustum frustum
    ) {
        for (CoatingTile tile : impact.coatings) {
            if (tile.mesh.empty() || !frustum.isVisible(tile.bounds)) {
                continue;
            }
            BlockPos pos = tile.mesh.origin();
            Direction face = tile.mesh.direction();
            if (!world.hasChunkAt(pos) || !world.hasChunkAt(pos.relative(face))) {
                continue;
            }

            // Signed distance from the face plane to the camera along the face normal; for an UP
            // face on a block at y=64, the plane is at 65, so a camera at y=70 gives 5 (drawn) and
            // one at y=60 gives -5 (skipped).
            double towardCamera = switch (face.getAxis()) {
                case X -> (camera.x - pos.getX() - (face.getStepX() > 0 ? 1 : 0)) * face.getStepX();
                case Y -> (camera.y - pos.getY() - (face.getStepY() > 0 ? 1 : 0)) * face.getStepY();
                case Z -> (camera.z - pos.getZ() - (face.getStepZ() > 0 ? 1 : 0)) * face.getStepZ();
            };
            if (towardCamera <= 0.0) {
                continue;
            }

            // Per-tile opacity comes from the style for this age and origin; near-zero tiles are
            // skipped.
            float alpha = FlameAftermathStyle.opacity(age, pos, impact.data.seed());
            if (alpha <= 0.002F) {
                continue;
            }

            Vec3 p = tile.offset;
            Direction.Axis axis = face.getAxis();
            // Slightly offsetting each coalesced face against its block plane
            // avoids depth fighting, while the shared mesh remains coplanar.
            for (FlameAftermathMesh.Quad quad : tile.mesh.quads()) {
                // Along the face axis, the coordinate is block center plus 0.502 toward the face,
                // 0.002 outside the block. In-plane, u and v map to z,y for X faces, x,z for Y
                // faces, and x,y for Z faces, inset by 0.001 at the start.
                double x = p.x + (axis == Direction.Axis.X
                        ? 0.5 + face.getStepX() * 0.502
                        : quad.u() + 0.001);
                double y = p.y + (axis == Direction.Axis.Y
                        ? 0.5 + face.getStepY() * 0.502
                        : quad.v() + 0.001);
                double z = p.z + (axis == Direction.Axis.Z
                        ? 0.5 + face.getStepZ() * 0.502
                        : (axis == Direction.Axis.X ? quad.u() : quad.v()) + 0.001);
                // Edge vectors shrink each quad by 0.002 so neighboring quads keep a small gap;
                // ux/uz carry the u edge and vy/vz the v edge for the face's axis.
                double ux = axis == Direction.Axis.X ? 0.0 : quad.width() - 0.002;
                double uz = axis == Direction.Axis.X ? quad.width() - 0.002 : 0.0;
                double vy = axis == Direction.Axis.Y ? 0.0 : quad.height() - 0.002;
                double vz = axis == Direction.Axis.Y ? quad.height() - 0.002 : 0.0;

                // Corners go origin, +v, +u+v, +u, forming one quad per mesh quad.
                coatingVertex(
                        out,
                        matrix,
                        x,
                        y,
                        z,
                        tile.color,
                        alpha
                );
                coatingVertex(
                        out,
                        matrix,
                        x,
                        y + vy,
                        z + vz,
                        tile.color,
                        alpha
                );
                coatingVertex(
                        out,
                        matrix,
                        x + ux,
                        y + vy,
                        z + uz + vz,
                        tile.color,
                        alpha
                );
                coatingVertex(
                        out,
                        matrix,
                        x + ux,
                        y,
                        z + uz,
                        tile.color,
                        alpha
                );
            }
        }
    }

    private static void coatingVertex(
            VertexConsumer out,
            Matrix4f matrix,
            double x,
            double y,
            double z,
            int color,
            float alpha
    ) {
        // Unpacks 0xRRGGBB into channels and scales alpha from 0..1 to 0..255.
        out.addVertex(matrix, (float) x, (float) y, (float) z).setColor(
                (color >> 16) & 0xFF,
                (color >> 8) & 0xFF,
                color & 0xFF,
                Math.round(alpha * 255.0F)
        );
    }

    /**
     * Adapts shape primitives to FlameVfxRenderer calls, dropping anything with alpha at or below
     * 0.002.
     */
    private static ChargedFlameShape.Sink sink(VertexConsumer out, Matrix4f pose) {
        return new ChargedFlameShape.Sink() {
            @Override
            public void line(Vec3 from, Vec3 to, float width, int color, float alpha) {
                if (alpha > 0.002F) {
                    FlameVfxRenderer.beam(out, pose, from, to, width, color, alpha);
                }
            }

            @Override
            public void core(Vec3 p, float size, int color, float alpha) {
                if (alpha <= 0.002F) {
                    return;
                }
                // A sphere larger than 2 at the origin is the central ignition and gets 32 or 20
                // longitudes and 12 rings; other cores use 8 or 6 longitudes and 4 rings.
                boolean localIgnition = size > 2.0F && p.lengthSqr() < 0.001;
                int longitude = localIgnition ? (detail() == 2 ? 32 : 20) : (size > 0.30 ? 8 : 6);
                FlameVfxRenderer.sphere(out, pose, p, size, color, alpha, longitude, localIgnition ? 12 : 4);
            }

            @Override
            public void leaf(Vec3 p, Vec3 direction, float size, int color, float alpha) {
                if (alpha <= 0.002F) {
                    return;
                }
                // Draws a diamond quad; forward falls back to up for a near-zero direction, and
                // side falls back to +X when forward is vertical and its cross with up vanishes.
                Vec3 forward = direction.lengthSqr() < 0.001
                        ? new Vec3(0.0, 1.0, 0.0)
                        : direction.normalize();
                Vec3 side = forward.cross(new Vec3(0.0, 1.0, 0.0));
                if (side.lengthSqr() < 0.001) {
                    side = new Vec3(1.0, 0.0, 0.0);
                }
                side = side.normalize().scale(size * 0.38);
                FlameVfxRenderer.vertex(out, pose, p.subtract(forward.scale(size)), color, alpha * 0.20F);
                FlameVfxRenderer.vertex(out, pose, p.add(side), color, alpha);
                FlameVfxRenderer.vertex(out, pose, p.add(forward.scale(size)), color, alpha * 0.70F);
                FlameVfxRenderer.vertex(out, pose, p.subtract(side), color, alpha);
            }
        };
    }

    /**
     * For the first 30 ticks of a terrain-damaging impact, draws three nested spheres at 100%,
     * 98.8% and 97.6% of the radius.
     */
    private static void cover(Impact impact, float age, VertexConsumer out, Matrix4f pose) {
        if (age >= 30.0F || !impact.data.terrainDamaged()) {
            return;
        }
        // Smoothstep fade: fully visible until age 8, half at age 19, gone at 30; the spheres'
        // alpha is that times 0.72.
        float t = Mth.clamp((age - 8.0F) / 22.0F, 0, 1);
        float visible = 1.0F - t * t * (3.0F - 2.0F * t);
        int color = impact.kind == FlameKind.NETHER
                ? 0x150B22
                : ChargedFlameShape.mix(0x51443A, impact.kind.color(), 0.18F);
        for (int layer = 0; layer < 3; layer++) {
            float radius = impact.data.radius() * (1.0F - layer * 0.012F);
            FlameVfxRenderer.sphere(
                    out, pose, Vec3.ZERO, radius, color, visible * 0.72F,
                    detail() == 2 ? 32 : 20, 12
            );
        }
    }

    /**
     * Drawn until age 55 and only for terrain damage with a solid, non-fluid debris state; opacity
     * stays 1 until age 41, then falls linearly to 0 at 55.
     */
    private static void debris(Impact impact, float age, ChargedFlameShape.Sink out) {
        if (age >= 55.0F || !impact.data.terrainDamaged() || impact.debris.isAir()
                || !impact.debris.getFluidState().isEmpty()) {
            return;
        }
        float opacity = Mth.clamp((55.0F - age) / 14.0F, 0, 1);
        // Shows all 18 fragments at detail 2 and the first 8 otherwise.
        int count = detail() == 2 ? impact.fragments.size() : 8;
        for (int i = 0; i < count; i++) {
            Fragment rock = impact.fragments.get(i);
            // Ballistic path: velocity times age, minus 0.023 age squared on y.
            Vec3 p = rock.velocity.scale(age).add(0, -0.023 * age * age, 0);
            // Ground defaults to 0.8 radius below center, but the last upward-facing surface
            // within max(2, 0.15 radius) horizontally replaces it; fragments below ground + size
            // are held just above it with a small bounce.
            float groundLocal = -impact.data.radius() * 0.80F;
            for (Surface surface : impact.surfaces) {
                if (surface.normal.y > 0.5
                        && surface.point.subtract(p).multiply(1.0, 0.0, 1.0).lengthSqr()
                        < Math.max(2.0, impact.data.radius() * 0.15)
                        * Math.max(2.0, impact.data.radius() * 0.15)) {
                    groundLocal = (float) surface.point.y;
                }
            }
            if (p.y < groundLocal + rock.size) {
                double bounce = Math.abs(Mth.sin(age * 0.8F + rock.spin)) * 0.16 * opacity;
                p = new Vec3(p.x, groundLocal + rock.size + bounce, p.z);
            }
            // The tint toward the flame color starts at 0.45 and reaches 0 at age 22.5, leaving
            // plain grey.
            int color = ChargedFlameShape.mix(
                    0x514A42,
                    impact.kind.color(),
                    Math.max(0.0F, 0.45F - age / 50.0F)
            );
            out.core(p, rock.size, color, opacity);
        }
    }

    /**
     * From age 10 on, each sampled surface gets a scorch disc, a wavy ember line, and every fourth
     * one a flame tongue.
     */
    private static void surfaces(
            Impact impact, float age, VertexConsumer out, Matrix4f pose, ChargedFlameShape.Sink bounded
    ) {
        if (age < 10.0F || !impact.data.terrainDamaged() || impact.surfaces.isEmpty()) {
            return;
        }
        // fadeOut stays 1 until age 160, then falls as the square of a linear ramp to 0 at 600;
        // emergence falls linearly from 1 to 0 by age 360.
        float fadeOut = 1.0F - Mth.clamp((age - 160.0F) / 440.0F, 0.0F, 1.0F);
        fadeOut *= fadeOut;
        float emergence = Mth.clamp(1.0F - age / 360.0F, 0.0F, 1.0F);
        // Mark size grows with the impact radius and is capped at 2.4; radius 10 gives 0.73.
        float radius = Math.min(2.4F, 0.38F + impact.data.radius() * 0.035F);

        for (int index = 0; index < impact.surfaces.size(); index++) {
            Surface surface = impact.surfaces.get(index);
            // Normals are axis-aligned, so up and down faces cross to zero with +Y and need the +X
            // fallback.
            Vec3 basisU = surface.normal.cross(new Vec3(0, 1, 0));
            if (basisU.lengthSqr() < 0.001) {
                basisU = new Vec3(1, 0, 0);
            }
            basisU = basisU.normalize();
            Vec3 basisV = surface.normal.cross(basisU).normalize();
            Vec3 p = surface.point;

            // A dark scorch disc in the surface plane under each mark.
            for (int segment = 0; segment < 8; segment++) {
                double a = segment * Math.PI / 4.0;
                double b = (segment + 1) * Math.PI / 4.0;
                Vec3 first = p.add(basisU.scale(Math.cos(a) * radius))
                        .add(basisV.scale(Math.sin(a) * radius * 0.65));
                Vec3 second = p.add(basisU.scale(Math.cos(b) * radius))
                        .add(basisV.scale(Math.sin(b) * radius * 0.65));
                // Each wedge is emitted as a four-vertex quad with the center repeated, so it
                // draws as a triangle that is darker at the center.
                FlameVfxRenderer.vertex(out, pose, p, 0x160F16, fadeOut * 0.45F);
                FlameVfxRenderer.vertex(out, pose, first, 0x160F16, fadeOut * 0.12F);
                FlameVfxRenderer.vertex(out, pose, second, 0x160F16, fadeOut * 0.12F);
                FlameVfxRenderer.vertex(out, pose, p, 0x160F16, fadeOut * 0.45F);
            }

            // The ember line starts at -radius along U, and its five segment ends fall at -0.6,
            // -0.2, 0.2, 0.6 and 1.0 times radius, with a V wobble phased by the surface index.
            Vec3 lastEmber = p.subtract(basisU.scale(radius));
            int color = ChargedFlameShape.mix(0x24162B, impact.kind.color(), emergence);
            for (int segment = 1; segment <= 5; segment++) {
                Vec3 ember = p.add(basisU.scale(radius * (segment / 2.5 - 1.0)))
                        .add(basisV.scale(Math.sin(segment * 2.1 + index) * radius * 0.21));
                bounded.line(
                        lastEmber,
                        ember,
                        0.02F + radius * 0.023F,
                        color,
                        fadeOut * (0.25F + emergence * 0.50F)
                );
                lastEmber = ember;
            }

            // Every fourth mark gets a flame tongue along the normal while emergence is above
            // 0.01; its length is radius times 0.5 plus a flicker between 0.4 and 1.0.
            if (index % 4 == 0 && emergence > 0.01F) {
                float flicker = 0.70F + 0.30F * Mth.sin(age * 0.24F + index);
                Vec3 tip = p.add(surface.normal.scale(radius * (0.50 + flicker)));
                bounded.line(p, tip, radius * 0.12F, impact.kind.color(), fadeOut * emergence * 0.48F);
                bounded.core(
                        tip,
                        radius * 0.08F,
                        ChargedFlameShape.coreColor(impact.kind, emergence),
                        fadeOut * emergence * 0.60F
                );
            }
        }
    }

    /**
     * During an impact's first 5 ticks, the strongest flash over all stored impacts tints the
     * whole screen; a screen effect scale of 0 disables it.
     */
    @SubscribeEvent
    public static void flash(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        use(mc.level);
        if (world == null || mc.player == null || mc.options.hideGui) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float scale = mc.options.screenEffectScale().get().floatValue();
        if (scale <= 0.0F) {
            return;
        }
        float best = 0;
        int color = 0xFFF3DD;
        Vec3 camera = mc.gameRenderer.getMainCamera().getPosition();
        for (Impact impact : IMPACTS.values()) {
            float age = impact.age(partial);
            if (age < 0.0F || age >= 5.0F) {
                continue;
            }
            float distance = (float) camera.distanceTo(impact.data.center());
            // Nearness is 1 within the radius and falls to 0 at 32 blocks beyond it; outside the
            // radius, facing away from the center cuts it to 10%. At age 1, radius + 8 blocks away
            // and facing it, the flash is 0.8 x 0.75 = 0.6, giving alpha 54 of 255.
            float nearness = Mth.clamp(1.0F - Math.max(0.0F, distance - impact.data.radius()) / 32.0F, 0.0F, 1.0F);
            Vec3 toFlame = impact.data.center().subtract(camera);
            if (distance > impact.data.radius()
                    && toFlame.lengthSqr() > 0.001
                    && toFlame.normalize().dot(mc.player.getLookAngle()) < 0.0) {
                nearness *= 0.10F;
            }
            float flash = (1.0F - age / 5.0F) * nearness * scale;
            if (flash > best) {
                best = flash;
                color = ChargedFlameShape.mix(impact.kind.color(), 0xFFFFFF, 0.75F);
            }
        }
        if (best <= 0.002F) {
            return;
        }
        GuiGraphics gui = event.getGuiGraphics();
        // Alpha is best x 90, so the overlay never exceeds 90 of 255; the color is the winning
        // flame color mixed 75% toward white.
        gui.fill(0, 0, gui.guiWidth(), gui.guiHeight(), ((int) (best * 90.0F) << 24) | color);
    }
}
