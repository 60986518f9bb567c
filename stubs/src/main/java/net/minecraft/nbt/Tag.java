// Stand-in for the host (Minecraft): an NBT value.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_DOUBLE = 6;
    byte TAG_COMPOUND = 10;

    Tag copy();
}
