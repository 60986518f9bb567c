// Stand-in for the host (NeoForge): what a payload handler knows about the packet it handles.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender on the server, or the client's own player on the client. */
    Player player();
}
