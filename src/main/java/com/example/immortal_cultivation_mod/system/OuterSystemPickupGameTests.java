/*
 * Game tests that drive the system item through item pickup and right-click on throwaway server
 * players and check what ends up in the Curios slot and in the saved state. Each test builds a
 * Fixture, seeds the player's random source, acts, and compares the result with expectedRoll for
 * that seed. The tests cover rolling from either action or hand, keeping other item components,
 * refusing a second system, creative reuse, failed pickups, and restoring a binding after copy
 * along with the DESTROYED flag. Every fixture sits in try-with-resources so its player is
 * discarded and its channel closed even when an assertion throws.
 */
package com.example.immortal_cultivation_mod.system;

import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.item.OuterSystemItem;
import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@PrefixGameTestTemplate(false)
@GameTestHolder("immortal_cultivation_system_pickup")
public final class OuterSystemPickupGameTests {
    private OuterSystemPickupGameTests() {
    }

    /**
     * Throwaway server player backed by a real Connection on an in-memory channel, so server code
     * that reaches the player's connection finds a listener.
     */
    private static final class Fixture implements AutoCloseable {
        final ServerPlayer player;
        final EmbeddedChannel channel;

        Fixture(GameTestHelper helper) {
            player = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(),
                    new GameProfile(UUID.randomUUID(), "system-pickup"),
                    ClientInformation.createDefault());
            Connection connection = new Connection(PacketFlow.SERVERBOUND);
            // The embedded channel gives the connection a live pipeline without any network
            // socket.
            channel = new EmbeddedChannel(connection);
            // Building the listener attaches it to the player; send is overridden to drop every
            // packet, so nothing is actually written to the channel.
            new ServerGamePacketListenerImpl(player.server, connection, player, CommonListenerCookie.createInitial(
                    player.getGameProfile(), false)) {
                @Override
                public void send(Packet<?> packet) {
                }
            };
            // Places the player at offset (3, 2, 3) inside the test structure, so dropped items
            // appear at the same point.
            BlockPos pos = helper.absolutePos(new BlockPos(3, 2, 3));
            player.setPos(pos.getX(), pos.getY(), pos.getZ());
        }

        /**
         * The entity is never added to the level; tests call playerTouch on it directly, and the
         * zero pickup delay lets the first touch count.
         */
        ItemEntity drop(ItemStack stack) {
            ItemEntity entity = new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack);
            entity.setNoPickUpDelay();
            return entity;
        }

        @Override
        public void close() {
            player.discard();
            channel.close();
        }
    }

    /**
     * Expected type for a seed: a fresh RandomSource with that seed, one nextInt over the number
     * of types. The tests assume the item code draws exactly once from the player's random source
     * after setSeed, so an extra draw there would break every roll check.
     */
    private static OuterSystemType expectedRoll(long seed) {
        OuterSystemType[] types = OuterSystemType.values();
        return types[RandomSource.create(seed).nextInt(types.length)];
    }

    /**
     * Runs 32 seeds through both pickup and right-click, each with a new player, and finally
     * requires that every type showed up for each action, so the 32 seeds must cover all types.
     */
    @GameTest(template = "fate_test")
    public static void untypedItemsCanRollEverySystemThroughBothActions(GameTestHelper helper) {
        EnumSet<OuterSystemType> picked = EnumSet.noneOf(OuterSystemType.class);
        EnumSet<OuterSystemType> used = EnumSet.noneOf(OuterSystemType.class);
        // Seeds 0 to 31; each pass checks that the item is equipped, that the type matches
        // expectedRoll, and that the saved TYPE string equals that type's id.
        for (long seed = 0; seed < 32; seed++) {
            for (boolean pickup : new boolean[]{true, false}) {
                try (Fixture fixture = new Fixture(helper)) {
                    fixture.player.getRandom().setSeed(seed);
                    ItemStack stack = new ItemStack(ModItems.SYSTEM.get());
                    // Pickup touches a dropped entity; the other branch puts the stack in the main
                    // hand and calls use directly.
                    if (pickup) {
                        fixture.drop(stack).playerTouch(fixture.player);
                    } else {
                        fixture.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
                        stack.getItem().use(fixture.player.level(), fixture.player, InteractionHand.MAIN_HAND);
                    }
                    OuterSystemType rolled = OuterSystemData.type(fixture.player);
                    helper.assertTrue(OuterSystemData.equipped(fixture.player).isPresent()
                                    && rolled == expectedRoll(seed)
                                    && OuterSystemData.read(fixture.player).getString(OuterSystemData.TYPE)
                                            .equals(rolled.id()),
                            "Untyped system item rolls once on server and saves chosen type");
                    (pickup ? picked : used).add(rolled);
                }
            }
        }
        helper.assertTrue(picked.equals(EnumSet.allOf(OuterSystemType.class))
                        && used.equals(EnumSet.allOf(OuterSystemType.class)),
                "Both pickup and right-click can grant every available system");
        helper.succeed();
    }

    /**
     * Items created with a type are still rerolled. Each type and hand pair gets its own seed, for
     * example type ordinal 2 in OFF_HAND (ordinal 1) gives 8123 + 20 + 1 = 8144.
     */
    @GameTest(template = "fate_test")
    public static void rightClickRollsRandomSystemFromEitherHand(GameTestHelper helper) {
        for (OuterSystemType type : OuterSystemType.values()) {
            for (InteractionHand hand : InteractionHand.values()) {
                try (Fixture fixture = new Fixture(helper)) {
                    ItemStack stack = OuterSystemItem.create(type);
                    // The custom name is an unrelated component that must survive the reroll;
                    // expected copies the stack and swaps only the type.
                    stack.set(DataComponents.CUSTOM_NAME, Component.literal("used-" + type.id()));
                    ItemStack expected = stack.copy();
                    long seed = 8123L + type.ordinal() * 10L + hand.ordinal();
                    OuterSystemType rolled = expectedRoll(seed);
                    OuterSystemItem.setType(expected, rolled);
                    fixture.player.getRandom().setSeed(seed);
                    fixture.player.setItemInHand(hand, stack);
                    InteractionResultHolder<ItemStack> result = stack.getItem().use(fixture.player.level(),
                            fixture.player, hand);
                    // The used hand must be empty afterwards, which shows the single item came
                    // from that hand and not the other.
                    helper.assertTrue(result.getResult().consumesAction()
                                    && fixture.player.getItemInHand(hand).isEmpty(),
                            "Right-click consumes one system from the actual used hand: " + hand);
                    helper.assertTrue(ItemStack.isSameItemSameComponents(
                                    OuterSystemData.equipped(fixture.player).orElseThrow(), expected),
                            "Right-click rolls server-side and preserves other item metadata: " + type);
                    // Runs body maintenance on an ordinary player to check that it neither removes
                    // nor rerolls a right-click binding.
                    OuterSystemManager.onBodyTypeChanged(fixture.player);
                    helper.assertTrue(OuterSystemData.type(fixture.player) == rolled
                                    && OuterSystemData.equipped(fixture.player).isPresent(),
                            "Right-click binding persists on an ordinary body");
                }
            }
        }
        helper.succeed();
    }

    /**
     * Binds by pickup first, then uses a second item; the use must not consume, and the saved tag
     * must be equal to the snapshot taken before.
     */
    @GameTest(template = "fate_test")
    public static void rightClickCannotReplaceExistingSystem(GameTestHelper helper) {
        try (Fixture fixture = new Fixture(helper)) {
            fixture.drop(OuterSystemItem.create(OuterSystemType.SYSTEM_SHOP)).playerTouch(fixture.player);
            CompoundTag before = OuterSystemData.read(fixture.player);
            OuterSystemType initial = OuterSystemData.type(fixture.player);
            ItemStack spare = OuterSystemItem.create(OuterSystemType.DAILY_SIGN_IN);
            fixture.player.setItemInHand(InteractionHand.MAIN_HAND, spare);
            InteractionResultHolder<ItemStack> result = spare.getItem().use(fixture.player.level(), fixture.player,
                    InteractionHand.MAIN_HAND);
            helper.assertTrue(!result.getResult().consumesAction()
                            && spare.getCount() == 1
                            && OuterSystemData.type(fixture.player) == initial
                            && before.equals(OuterSystemData.read(fixture.player)),
                    "Using another system preserves current binding and unused item");
        }
        helper.succeed();
    }

    /**
     * Creative mode with two items in the off hand: after two uses one item remains and the
     * equipped stack is still a single item of the same type, so the second use neither consumes
     * nor stacks into the slot.
     */
    @GameTest(template = "fate_test")
    public static void repeatedCreativeUseCannotDuplicateBinding(GameTestHelper helper) {
        try (Fixture fixture = new Fixture(helper)) {
            fixture.player.getAbilities().instabuild = true;
            ItemStack stack = OuterSystemItem.create(OuterSystemType.DIVINE_GACHA);
            stack.setCount(2);
            fixture.player.setItemInHand(InteractionHand.OFF_HAND, stack);
            stack.getItem().use(fixture.player.level(), fixture.player, InteractionHand.OFF_HAND);
            OuterSystemType initial = OuterSystemData.type(fixture.player);
            stack.getItem().use(fixture.player.level(), fixture.player, InteractionHand.OFF_HAND);
            helper.assertTrue(stack.getCount() == 1
                            && OuterSystemData.equipped(fixture.player).orElseThrow().getCount() == 1
                            && OuterSystemData.type(fixture.player) == initial,
                    "Repeated right-click cannot consume more items or duplicate an equipped system");
        }
        helper.succeed();
    }

    /**
     * Drops a copy so the original stack stays unchanged; seed 4827 plus the type ordinal keeps
     * each roll reproducible.
     */
    @GameTest(template = "fate_test")
    public static void pickupRollsRandomSystemAndPreservesOtherItemData(GameTestHelper helper) {
        for (OuterSystemType type : OuterSystemType.values()) {
            try (Fixture fixture = new Fixture(helper)) {
                ItemStack stack = OuterSystemItem.create(type);
                stack.set(DataComponents.CUSTOM_NAME, Component.literal("picked-" + type.id()));
                long seed = 4827L + type.ordinal();
                OuterSystemType rolled = expectedRoll(seed);
                fixture.player.getRandom().setSeed(seed);
                ItemStack expected = stack.copy();
                OuterSystemItem.setType(expected, rolled);
                ItemEntity item = fixture.drop(stack.copy());
                item.playerTouch(fixture.player);
                ItemStack equipped = OuterSystemData.equipped(fixture.player).orElseThrow();
                helper.assertTrue(ItemStack.isSameItemSameComponents(equipped, expected)
                                && equipped.getCount() == 1,
                        "Pickup rolls a system while preserving other metadata: " + type);
                // A removed entity together with zero system items in the inventory shows the
                // picked item went into the slot and nowhere else.
                helper.assertTrue(item.isRemoved()
                                && fixture.player.getInventory().countItem(ModItems.SYSTEM.get()) == 0,
                        "Exactly one picked-up system is consumed without duplication");
                OuterSystemManager.onBodyTypeChanged(fixture.player);
                helper.assertTrue(OuterSystemData.equipped(fixture.player).isPresent()
                                && OuterSystemData.type(fixture.player) == rolled,
                        "Ordinary body does not lose or reroll its picked-up system");
            }
        }
        helper.succeed();
    }

    /**
     * The second drop is touched right after the first, with no tick in between; it must land as a
     * normal inventory item while the slot keeps the first type.
     */
    @GameTest(template = "fate_test")
    public static void secondPickupNeverReplacesOrConsumesAnotherSystem(GameTestHelper helper) {
        try (Fixture fixture = new Fixture(helper)) {
            fixture.drop(OuterSystemItem.create(OuterSystemType.SYSTEM_SHOP)).playerTouch(fixture.player);
            OuterSystemType initial = OuterSystemData.type(fixture.player);
            fixture.drop(OuterSystemItem.create(OuterSystemType.LIFE_SIMULATION)).playerTouch(fixture.player);
            helper.assertTrue(OuterSystemData.type(fixture.player) == initial,
                    "A second pickup in the same tick cannot replace the first system");
            helper.assertTrue(fixture.player.getInventory().countItem(ModItems.SYSTEM.get()) == 1,
                    "Additional systems remain normal inventory items");
            ItemStack original = OuterSystemData.equipped(fixture.player).orElseThrow();
            helper.assertTrue(OuterSystemItem.getType(original) == initial,
                    "Existing slot contains its original system");
        }
        helper.succeed();
    }

    /**
     * Three failing pickups in turn: a 20-tick pickup delay, an item whose target is another
     * random player id, and a pickup after every main inventory slot is filled with 64 stone.
     */
    @GameTest(template = "fate_test")
    public static void invalidPickupsCannotGrantSystems(GameTestHelper helper) {
        try (Fixture fixture = new Fixture(helper)) {
            ItemEntity delayed = fixture.drop(OuterSystemItem.create(OuterSystemType.DIVINE_GACHA));
            delayed.setPickUpDelay(20);
            delayed.playerTouch(fixture.player);

            ItemEntity owned = fixture.drop(OuterSystemItem.create(OuterSystemType.DAILY_SIGN_IN));
            owned.setTarget(UUID.randomUUID());
            owned.playerTouch(fixture.player);

            for (int slot = 0; slot < fixture.player.getInventory().items.size(); slot++) {
                fixture.player.getInventory().setItem(slot, new ItemStack(Items.STONE, 64));
            }
            ItemEntity full = fixture.drop(OuterSystemItem.create(OuterSystemType.KILL_GROWTH));
            full.playerTouch(fixture.player);

            // A missing PICKUP_BOUND key reads as false, so this also holds if no state was ever
            // saved.
            helper.assertTrue(OuterSystemData.equipped(fixture.player).isEmpty()
                            && !OuterSystemData.read(fixture.player).getBoolean(OuterSystemData.PICKUP_BOUND),
                    "Delay, ownership and full inventory cannot grant an uncollected system");
            // Each entity must still exist with count 1, so a refused pickup cannot have split or
            // shrunk the stack.
            helper.assertTrue(!delayed.isRemoved() && !owned.isRemoved() && !full.isRemoved()
                            && delayed.getItem().getCount() == 1 && owned.getItem().getCount() == 1
                            && full.getItem().getCount() == 1,
                    "Failed pickup keeps each original item intact");
        }
        helper.succeed();
    }

    /**
     * Two fixtures stand for a player before and after respawn; both are closed in reverse order
     * at the end.
     */
    @GameTest(template = "fate_test")
    public static void pickupBindingSurvivesCloneAndDestroyedSystemNeedsNewPickup(GameTestHelper helper) {
        try (Fixture original = new Fixture(helper); Fixture replacement = new Fixture(helper)) {
            original.drop(OuterSystemItem.create(OuterSystemType.LIFE_SIMULATION)).playerTouch(original.player);
            OuterSystemType initial = OuterSystemData.type(original.player);
            // Copies only the saved tag; the replacement gets its item back through
            // onBodyTypeChanged, not through the copy.
            OuterSystemData.copy(original.player, replacement.player);
            OuterSystemManager.onBodyTypeChanged(replacement.player);
            helper.assertTrue(OuterSystemData.equipped(replacement.player).isPresent()
                            && OuterSystemData.type(replacement.player) == initial,
                    "Saved pickup binding restores on respawn without special body");

            // Marks the system destroyed through the normal read, edit, save cycle.
            CompoundTag state = OuterSystemData.read(replacement.player);
            state.putBoolean(OuterSystemData.DESTROYED, true);
            OuterSystemData.save(replacement.player, state);
            // Maintenance runs twice to show that a second pass does not recreate the item either.
            OuterSystemManager.onBodyTypeChanged(replacement.player);
            OuterSystemManager.onBodyTypeChanged(replacement.player);
            helper.assertTrue(OuterSystemData.equipped(replacement.player).isEmpty(),
                    "Destroyed system is not regenerated by binding maintenance");

            // A fresh pickup must bind a new system and clear the DESTROYED flag.
            replacement.drop(OuterSystemItem.create(OuterSystemType.DIVINE_GACHA)).playerTouch(replacement.player);
            OuterSystemType renewed = OuterSystemData.type(replacement.player);
            OuterSystemManager.onBodyTypeChanged(replacement.player);
            helper.assertTrue(OuterSystemData.type(replacement.player) == renewed
                            && OuterSystemData.equipped(replacement.player).isPresent()
                            && !OuterSystemData.read(replacement.player).getBoolean(OuterSystemData.DESTROYED),
                    "A new valid pickup can bind a replacement system");
        }
        helper.succeed();
    }
}
