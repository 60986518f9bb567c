// Stand-in for the host (Minecraft): the client's view of a level; in this one process it shows the server level's blocks and entities.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel shown;

    public ClientLevel(ServerLevel shown) {
        super(shown);
        this.shown = shown;
    }

    /** The server's time reaches the client. */
    @Override
    public long getGameTime() {
        return shown.getGameTime();
    }

    /** The client holds the chunks within its render distance (plus the 3 the cache keeps) of the player's chunk. */
    public boolean hasChunkAt(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        int range = Math.max(2, mc.options.renderDistance().get()) + 3;
        return mc.player != null && Math.abs((pos.getX() >> 4) - (mc.player.blockPosition().getX() >> 4)) <= range
                && Math.abs((pos.getZ() >> 4) - (mc.player.blockPosition().getZ() >> 4)) <= range;
    }
}
