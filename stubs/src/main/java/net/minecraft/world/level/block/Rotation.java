// Stand-in for the host (Minecraft): a quarter-turn rotation about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    // ordinal() is the number of clockwise quarter turns.

    /** Turns a horizontal direction clockwise (seen from above) by this rotation; up and down stay. */
    public Direction rotate(Direction direction) {
        Direction result = direction;
        for (int i = 0; i < ordinal(); i++) {
            result = switch (result) {
                case NORTH -> Direction.EAST;
                case EAST -> Direction.SOUTH;
                case SOUTH -> Direction.WEST;
                case WEST -> Direction.NORTH;
                default -> result;
            };
        }
        return result;
    }
}
