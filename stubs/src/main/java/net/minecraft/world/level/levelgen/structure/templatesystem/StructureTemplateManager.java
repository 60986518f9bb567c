// Stand-in for the host (Minecraft): the server's structure templates; the stand-in loads none.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
