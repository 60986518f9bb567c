// Stand-in for the host (Minecraft): a player placing a block item against a face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final ItemStack stack;
    private final BlockHitResult hit;

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.level = level;
        this.player = player;
        this.stack = stack;
        this.hit = hit;
    }

    public Level getLevel() {
        return level;
    }

    public ItemStack getItemInHand() {
        return stack;
    }

    /** The block next to the clicked face, where the new block goes. */
    public BlockPos getClickedPos() {
        Direction face = hit.getDirection();
        return hit.getBlockPos().offset(face.getStepX(), face.getStepY(), face.getStepZ());
    }

    /** The horizontal direction the player looks along: yaw 0 is south, 90 west, 180 north, 270 east. */
    public Direction getHorizontalDirection() {
        int quarter = Math.floorMod(Math.round(player.getYRot() / 90.0F), 4);
        return new Direction[]{Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[quarter];
    }
}
