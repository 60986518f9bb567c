// Stand-in for the host (Minecraft): text that can be shown, such as a component.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
