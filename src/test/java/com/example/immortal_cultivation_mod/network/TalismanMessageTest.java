/*
 * Tests the message talisman end to end on one server. Alice's client opens TalismanMessageScreen
 * by using the talisman, and she types a recipient and a message. The server answers with a
 * TalismanMessageEntity courier that flies toward the recipient, or with an action-bar refusal.
 * Each test starts a fresh server with Alice at z=0, Bob 60 blocks south and three talismans in
 * Alice's hand. send() drives the screen by keystrokes as a player would. Outcomes are read from
 * the chat and action-bar texts each player received, the couriers alive in the overworld and the
 * talismans left in Alice's hand.
 */
package com.example.immortal_cultivation_mod.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.immortal_cultivation_mod.entity.ModEntities;
import com.example.immortal_cultivation_mod.entity.TalismanMessageEntity;
import com.example.immortal_cultivation_mod.item.ModItems;
import com.example.immortal_cultivation_mod.screen.TalismanMessageScreen;
import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Alice, at z=0 looking south (+z), sends to Bob, 60 blocks south, through the screen the talisman opens. */
class TalismanMessageTest {
    /**
     * The single client, which plays as Alice in every test.
     */
    private static final Minecraft MC = Minecraft.getInstance();
    private MinecraftServer server;
    private ServerPlayer alice;
    private ServerPlayer bob;

    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    @BeforeEach
    void twoPlayers() {
        // A new server for each test keeps couriers, players and received messages from one test
        // out of the next.
        server = new MinecraftServer();
        alice = join("Alice", server.overworld(), 0);
        bob = join("Bob", server.overworld(), 60);
        // The client plays as Alice, so the screen the talisman opens and the keys typed later
        // belong to her.
        MC.joinAs(alice);
        hold(ModItems.CHUANYIN_TALISMAN.get());
    }

    private ServerPlayer join(String name, ServerLevel level, double z) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), name), ClientInformation.createDefault());
        player.setPos(0.5, 64, z);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    private void hold(Item talisman) {
        alice.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(talisman, 3));
    }

    /** Alice uses the talisman on her client, types the name, Tab, the message, and then presses Enter. */
    private void send(String target, String message) {
        // Using the item on the client's level opens the screen. The name field takes the first
        // text, and Tab moves focus to the message field.
        alice.getItemInHand(InteractionHand.MAIN_HAND).getItem().use(MC.level, alice, InteractionHand.MAIN_HAND);
        type(target);
        MC.screen.keyPressed(GLFW.GLFW_KEY_TAB, 0, 0);
        type(message);
        MC.screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
    }

    private static void type(String text) {
        // Each character goes to the open screen as one typed char, as a keyboard would deliver
        // it.
        text.chars().forEach(c -> MC.screen.charTyped((char) c, 0));
    }

    /**
     * Every courier now in the overworld; a courier that has delivered or failed no longer appears
     * here.
     */
    private List<TalismanMessageEntity> couriers() {
        return server.overworld().getAllEntities().stream()
                .filter(TalismanMessageEntity.class::isInstance).map(TalismanMessageEntity.class::cast).toList();
    }

    private static List<String> texts(ServerPlayer player, boolean actionBar) {
        // true reads the action-bar texts, false the chat texts.
        return player.receivedMessages(actionBar).stream().map(Component::getString).toList();
    }

    private int talismans() {
        return alice.getItemInHand(InteractionHand.MAIN_HAND).getCount();
    }

    @Test
    void courierFliesOutReappearsNearTheRecipientAndDeliversOnce() {
        // Carol stands in the courier's way: only the recipient stops it.
        ServerPlayer carol = join("Carol", server.overworld(), 10);
        // Sending closes the screen and uses up one of the three talismans at once.
        send("Bob", "Meet at the peak");
        assertNull(MC.screen);
        assertEquals(2, talismans());
        List<Vec3> track = new ArrayList<>();
        // Records the courier's position before each server tick until it is gone, for at most 60
        // ticks.
        for (int tick = 0; tick < 60 && !couriers().isEmpty(); tick++) {
            track.add(couriers().getFirst().position());
            server.tickServer();
        }
        assertTrue(couriers().isEmpty());
        assertTrue(track.getFirst().distanceTo(alice.getEyePosition()) < 1.0);
        // Bob's centre lies 0.55 of his bounding-box height above his feet.
        Vec3 bobCenter = bob.position().add(0, bob.getBbHeight() * 0.55, 0);
        // It leaves Alice 1.55 blocks a tick, vanishes after 20 blocks and comes back 20 blocks from Bob,
        // flying on 1.55 blocks in that same tick.
        assertEquals(1.55, track.get(1).distanceTo(track.getFirst()), 1.0E-9);
        // 20 blocks less one step of 1.55 gives 18.45 blocks from Bob's centre.
        assertTrue(track.stream().anyMatch(p -> Math.abs(p.distanceTo(bobCenter) - 18.45) < 1.0E-6));
        // Bob gets exactly one chat message and Alice exactly one action-bar confirmation. Carol
        // at z=10 gets nothing, though the courier passed her.
        assertEquals(List.of("A message talisman from Alice: Meet at the peak"), texts(bob, false));
        assertEquals(List.of("Your message talisman reached Bob"), texts(alice, true));
        assertTrue(carol.receivedMessages(false).isEmpty());
    }

    @Test
    void blankFieldsKeepTheScreenOpenAndTheSendButtonSendsOnceFilled() {
        // Each pair has a blank name or a blank message, and Enter then leaves the screen open.
        for (String[] fields : new String[][] {{"   ", "hello"}, {"Bob", ""}, {"Bob", "  "}}) {
            MC.setScreen(null);
            send(fields[0], fields[1]);
            assertInstanceOf(TalismanMessageScreen.class, MC.screen);
        }
        // The panel is centred; the send button is at (18, 108) in it, the message box at (18, 70).
        int panelX = MC.screen.width / 2 - 150;
        int panelY = MC.screen.height / 2 - 72;
        MC.screen.mouseClicked(panelX + 30, panelY + 115, 0);
        assertInstanceOf(TalismanMessageScreen.class, MC.screen);
        assertTrue(couriers().isEmpty());
        assertEquals(3, talismans());
        // Clicking at (30, 80) inside the panel focuses the message box, so the typed text makes
        // the message non-blank. The name "Bob" typed in the last round stays.
        MC.screen.mouseClicked(panelX + 30, panelY + 80, 0);
        type("hi");
        MC.screen.mouseClicked(panelX + 30, panelY + 115, 0);
        assertNull(MC.screen);
        assertEquals(1, couriers().size());
        assertEquals(2, talismans());
    }

    @Test
    void serverRefusesUnknownFarAwayAndOtherWorldRecipients() {
        // Three refusals in a row: no such player, Bob moved to z=500 (500 blocks off against a
        // range of 100), and Dave in the Nether. Each is answered on Alice's action bar and spends
        // no talisman.
        send("Carol", "hi");
        bob.setPos(0.5, 64, 500);
        send("Bob", "hi");
        ServerPlayer dave = join("Dave", server.getLevel(Level.NETHER), 0);
        send("Dave", "hi");
        assertEquals(List.of("No player named Carol is online", "Bob is beyond this talisman's range of 100 blocks",
                "The recipient is not in this world"), texts(alice, true));
        assertTrue(couriers().isEmpty());
        assertEquals(3, talismans());
        assertTrue(dave.receivedMessages(false).isEmpty());

        // The long-range talisman reaches 1000 blocks; names match whatever their case; creative keeps the talisman.
        hold(ModItems.QIANLI_CHUANXUN_TALISMAN.get());
        alice.getAbilities().instabuild = true;
        // Bob at z=500 is within the long-range talisman's 1000 blocks. The lower-case name still
        // finds him, and the creative player keeps all three talismans.
        send("bob", "far");
        assertEquals(1, couriers().size());
        assertTrue(couriers().getFirst().longRange());
        assertEquals(3, talismans());
        // A client that no longer holds the talisman is refused.
        alice.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        MC.setScreen(new TalismanMessageScreen(true));
        type("Bob");
        MC.screen.keyPressed(GLFW.GLFW_KEY_TAB, 0, 0);
        type("far");
        MC.screen.keyPressed(GLFW.GLFW_KEY_KP_ENTER, 0, 0);
        assertEquals("Hold the talisman to send the message", texts(alice, true).getLast());
        assertEquals(1, couriers().size());
    }

    @Test
    void courierFailsOnAnEscapingOrLeavingRecipientOrABlock() {
        // Bob starts 60 blocks north, behind Alice. He then moves 2 blocks further north every
        // tick, more than the courier's 1.55, and the courier is expected to fail.
        bob.setPos(0.5, 64, -60);
        send("Bob", "catch me");
        for (int tick = 0; tick < 170; tick++) {
            bob.setPos(0.5, 64, bob.getZ() - 2.0);
            server.tickServer();
        }
        assertEquals(List.of("Your message talisman could not reach its recipient"), texts(alice, true));

        bob.setPos(0.5, 64, 60);
        send("Bob", "bye");
        // Removing Bob mid-flight makes the courier fail within 20 ticks with the
        // not-in-this-world text.
        server.getPlayerList().remove(bob);
        for (int tick = 0; tick < 20; tick++) {
            server.tickServer();
        }
        assertEquals("The recipient is not in this world", texts(alice, true).getLast());

        bob = join("Bob", server.overworld(), 60);
        // A 5 by 5 stone wall at z=8, from x=-2 to 2 and y=63 to 67, blocks the path. At 1.55
        // blocks a tick from Alice at z=0, the courier reaches it well within 10 ticks.
        for (int x = -2; x <= 2; x++) {
            for (int y = 63; y <= 67; y++) {
                server.overworld().setBlockAndUpdate(new BlockPos(x, y, 8), Blocks.STONE.defaultBlockState());
            }
        }
        send("Bob", "wall");
        for (int tick = 0; tick < 10; tick++) {
            server.tickServer();
        }
        assertEquals("Your message talisman struck a block and burned out", texts(alice, true).getLast());
        // Three failed couriers, three action-bar texts: each failure is reported once.
        assertEquals(3, texts(alice, true).size());
        assertTrue(couriers().isEmpty());
        assertTrue(bob.receivedMessages(false).isEmpty());
    }

    @Test
    void courierSavedInFlightFliesOnWhenLoaded() {
        hold(ModItems.QIANLI_CHUANXUN_TALISMAN.get());
        send("Bob", "still here");
        // After 18 ticks the long-range courier is still in flight.
        for (int tick = 0; tick < 18; tick++) {
            server.tickServer();
        }
        TalismanMessageEntity saved = couriers().getFirst();
        CompoundTag tag = saved.saveWithoutId(new CompoundTag());
        // The original is discarded and a tick passes, so it is gone before the copy is added.
        saved.discard();
        server.tickServer();
        TalismanMessageEntity loaded = ModEntities.TALISMAN_MESSAGE.get().create(server.overworld());
        loaded.load(tag);
        server.overworld().addFreshEntity(loaded);
        assertEquals(saved.position(), loaded.position());
        assertTrue(loaded.longRange());
        // The loaded courier resumes and delivers. One message each shows the discarded original
        // never delivered as well.
        for (int tick = 0; tick < 40 && !loaded.isRemoved(); tick++) {
            server.tickServer();
        }
        assertEquals(List.of("A message talisman from Alice: still here"), texts(bob, false));
        assertEquals(List.of("Your message talisman reached Bob"), texts(alice, true));
    }

    @Test
    void screenDrawsItsPanelAndTitle() {
        hold(ModItems.QIANLI_CHUANXUN_TALISMAN.get());
        alice.getItemInHand(InteractionHand.MAIN_HAND).getItem().use(MC.level, alice, InteractionHand.MAIN_HAND);
        type("Bob");
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        MC.screen.render(graphics, 0, 0, 0);
        int panelX = MC.screen.width / 2 - 150;
        int panelY = MC.screen.height / 2 - 72;
        // The panel's top-left pixel must be the panel colour.
        assertEquals(0xFFD9B967, graphics.image().getRGB(panelX, panelY));
        // Counts pixels of the title colour in a band 10 to 22 pixels below the panel top, across
        // the panel's 300-pixel width. More than 50 means the title was drawn.
        int titlePixels = 0;
        for (int x = panelX; x < panelX + 300; x++) {
            for (int y = panelY + 10; y < panelY + 22; y++) {
                titlePixels += graphics.image().getRGB(x, y) == 0xFFF5D982 ? 1 : 0;
            }
        }
        assertTrue(titlePixels > 50);
    }
}
