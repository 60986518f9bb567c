package com.example.immortal_cultivation_mod.screen;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Draws the system windows from flat fills; the frame art is not shipped. The close button sits at
 * the right end of the title bar.
 */
public final class SystemGuiTextures {
    private static final int BORDER = 0xFF3C9BE0;
    private static final int CLOSE_SIZE = 13;

    private SystemGuiTextures() {
    }

    public static void drawWindow(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, BORDER);
        graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0xFF08162C);
        graphics.fill(x + 4, y + 4, x + width - 4, y + 31, 0xFF0E2A50);
        graphics.fill(x + 4, y + 31, x + width - 4, y + 32, BORDER);
        int closeX = closeX(x, width);
        int closeY = closeY(y);
        graphics.fill(closeX, closeY, closeX + CLOSE_SIZE, closeY + CLOSE_SIZE, BORDER);
        graphics.fill(closeX + 1, closeY + 1, closeX + CLOSE_SIZE - 1, closeY + CLOSE_SIZE - 1, 0xFF0E2A50);
        for (int i = 3; i < CLOSE_SIZE - 3; i++) {
            graphics.fill(closeX + i, closeY + i, closeX + i + 1, closeY + i + 1, 0xFFFFFFFF);
            graphics.fill(closeX + CLOSE_SIZE - 1 - i, closeY + i, closeX + CLOSE_SIZE - i, closeY + i + 1, 0xFFFFFFFF);
        }
    }

    /**
     * A sunken panel: a darker frame line on top and left, a lighter one on bottom and right.
     */
    public static void drawInsetPanel(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + height, 0xFF1F5F99);
        graphics.fill(x, y, x + width - 1, y + height - 1, 0xFF020A16);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, color);
    }

    public static boolean isOverClose(double mouseX, double mouseY, int x, int y, int width) {
        int closeX = closeX(x, width);
        int closeY = closeY(y);
        return mouseX >= closeX && mouseX < closeX + CLOSE_SIZE && mouseY >= closeY && mouseY < closeY + CLOSE_SIZE;
    }

    private static int closeX(int x, int width) {
        return x + width - 10 - CLOSE_SIZE;
    }

    private static int closeY(int y) {
        return y + 11;
    }
}
