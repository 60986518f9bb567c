/*
 * Exercises the realm spell scroll blocks in a shared server overworld with one player. Placing
 * the block item must face the block toward the player and use up the held stack. Opening the
 * block with an empty hand or a held item, or breaking it, must clear the block and drop exactly
 * one spell scroll. That scroll's spell must carry a required level starting with the realm's
 * entry in CultivationLevels.REALMS. The last test checks that the outline and collision boxes
 * turn with FACING under rotate and mirror, and that the placed block holds a GeoRockBlockEntity.
 */
package com.example.immortal_cultivation_mod.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.attachment.CultivationLevels;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.spell.ModSpells;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RealmSpellScrollBlockTest {
    /**
     * The level and player are built once in load and shared by all tests, and each test works at
     * its own position.
     */
    private static ServerLevel level;
    private static ServerPlayer player;

    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
        MinecraftServer server = new MinecraftServer();
        level = server.overworld();
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "reader"), ClientInformation.createDefault());
    }

    private static BlockState scrollBlock(RealmSpellScrollBlock.Realm realm) {
        // Returns the default state of the block registered for this realm in REALM_SPELL_SCROLLS;
        // the outline test treats that state as facing north.
        return ModBlocks.REALM_SPELL_SCROLLS.get(realm).get().defaultBlockState();
    }

    /** Takes the items lying at pos out of the world. */
    private static List<ItemStack> itemsAt(BlockPos pos) {
        // Collects live item entities whose block position equals pos and discards them, so a
        // later call at the same position does not count them again, which the realm loop needs
        // because it reuses one position.
        List<ItemEntity> items = level.getAllEntities().stream()
                .filter(e -> e instanceof ItemEntity && e.isAlive() && e.blockPosition().equals(pos)).map(e -> (ItemEntity) e).toList();
        items.forEach(Entity::discard);
        return items.stream().map(ItemEntity::getItem).toList();
    }

    private static BlockHitResult hit(BlockPos pos) {
        // Aims at the centre of pos from above; used on pos.below(), it hits the top face of the
        // block beneath, so the placed block lands at pos.
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    private static String realmOf(ItemStack stack) {
        // Looks up the dropped scroll's spell through ModSpells and returns its required level;
        // the cast expects the stack to hold a SpellScrollItem.
        return ModSpells.get(((ModItems.SpellScrollItem) stack.getItem()).spellId()).requiredLevel();
    }

    @Test
    void placedFacingThePlayerThenOpenedForOneScrollOfItsRealm() {
        BlockPos pos = new BlockPos(0, 64, 0);
        player.setYRot(0.0F); // looking south
        ItemStack held = new ItemStack(ModBlocks.REALM_SPELL_SCROLLS.get(RealmSpellScrollBlock.Realm.LIANQI));
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND, hit(pos.below()));
        // A player looking south places the block facing NORTH, back toward that player.
        assertEquals(Direction.NORTH, level.getBlockState(pos).getValue(RealmSpellScrollBlock.FACING));
        assertTrue(held.isEmpty());

        // Using the placed block with an empty hand opens it, which removes the block and drops
        // one scroll at its position.
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit(pos));
        assertTrue(level.getBlockState(pos).isAir());
        List<ItemStack> reward = itemsAt(pos);
        assertEquals(1, reward.size());
        assertTrue(realmOf(reward.getFirst()).startsWith("练气"));
    }

    @Test
    void everyRealmOpenedWithAHeldItemOrBrokenGivesOneScrollOfIt() {
        BlockPos pos = new BlockPos(4, 64, 0);
        // The rotten flesh is held while the blocks are opened and must keep its count of 3,
        // checked once after all realms.
        ItemStack flesh = new ItemStack(Items.ROTTEN_FLESH, 3);
        for (RealmSpellScrollBlock.Realm realm : RealmSpellScrollBlock.Realm.values()) {
            // Each realm is tried twice, once opened with the flesh and once broken by the player
            // with drops on, and the block is set again before each try.
            for (boolean open : new boolean[]{true, false}) {
                level.setBlockAndUpdate(pos, scrollBlock(realm));
                if (open) player.gameMode.useItemOn(player, level, flesh, InteractionHand.MAIN_HAND, hit(pos));
                else level.destroyBlock(pos, true, player);
                List<ItemStack> reward = itemsAt(pos);
                assertTrue(level.getBlockState(pos).isAir());
                assertEquals(1, reward.size(), realm + (open ? " opened" : " broken"));
                // CultivationLevels.REALMS starts with the mortal level, then the nine realms in Realm's order.
                assertTrue(realmOf(reward.getFirst()).startsWith(CultivationLevels.REALMS.get(realm.ordinal() + 1)));
            }
        }
        assertEquals(3, flesh.getCount());
    }

    @Test
    void outlineTurnsWithFacingRotationAndMirror() {
        BlockState north = scrollBlock(RealmSpellScrollBlock.Realm.LIANQI);
        AABB northBox = north.getShape(level, BlockPos.ZERO).bounds();
        // North: the scroll lies along z (2.25..13.75 px) and spans x 5.4..12.6 px.
        assertEquals(5.4 / 16, northBox.minX, 1e-9);
        assertEquals(13.75 / 16, northBox.maxZ, 1e-9);
        // A clockwise turn maps a north box to an east box with x = 1 - z and z = x, so the north
        // maxZ of 13.75 px becomes an east minX of 2.25 px.
        BlockState east = north.rotate(Rotation.CLOCKWISE_90);
        assertEquals(Direction.EAST, east.getValue(RealmSpellScrollBlock.FACING));
        AABB eastBox = east.getShape(level, BlockPos.ZERO).bounds();
        assertEquals(new AABB(1 - northBox.maxZ, northBox.minY, northBox.minX, 1 - northBox.minZ, northBox.maxY, northBox.maxX), eastBox);
        // The rotated collision box must equal the rotated outline box.
        assertEquals(eastBox, east.getCollisionShape(level, BlockPos.ZERO).bounds());
        // A LEFT_RIGHT mirror reflects x, so the new minX is 16 - 12.6 = 3.4 px.
        AABB southBox = north.mirror(Mirror.LEFT_RIGHT).getShape(level, BlockPos.ZERO).bounds();
        assertEquals(1 - northBox.maxX, southBox.minX, 1e-9);
        // A FRONT_BACK mirror leaves a north facing as it is.
        assertEquals(Direction.NORTH, north.mirror(Mirror.FRONT_BACK).getValue(RealmSpellScrollBlock.FACING));
        level.setBlockAndUpdate(BlockPos.ZERO, north);
        assertInstanceOf(GeoRockBlockEntity.class, level.getBlockEntity(BlockPos.ZERO));
    }
}
