// Stand-in for the host (Minecraft): the client, joined to a server in this same process.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The GUI-scaled size of the default 854x480 window at GUI scale 2. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    public final Font font = new Font();
    public Screen screen;
    public ClientLevel level;
    public Player player;
    private MinecraftServer server;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    private final LanguageManager languageManager = new LanguageManager();

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    /** One client tick: the open screen ticks, between the tick events. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The host's part: the client plays as this server player (null leaves the world). */
    public void joinAs(ServerPlayer serverPlayer) {
        if (player != null) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        setScreen(null);
        player = serverPlayer;
        server = serverPlayer == null ? null : serverPlayer.server;
        level = serverPlayer == null ? null : new ClientLevel((ServerLevel) serverPlayer.level());
    }

    /** A single-player game stands still while a pausing screen is open. */
    public boolean isPaused() {
        return server != null && screen != null && screen.isPauseScreen();
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    public void setScreen(Screen newScreen) {
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }
}
