/*
 * Shows a centred 300 by 146 panel with a target box and a message box, and on Send or Enter sends
 * the entered text to the server as one ServerboundSendMessage payload. The longRange flag picks
 * the title and the range shown (1000 or 100), and it is carried in the payload. Blank input is
 * ignored, and the screen closes after a send or on Cancel.
 */
package com.example.immortal_cultivation_mod.screen;

import com.example.immortal_cultivation_mod.network.TalismanPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/** Client screen for message talismans. */
public final class TalismanMessageScreen extends Screen {
    /**
     * Carried unchanged into every payload this screen sends.
     */
    private final boolean longRange;
    private EditBox targetBox;
    private EditBox messageBox;

    public TalismanMessageScreen(boolean longRange) {
        super(Component.translatable(longRange
                ? "item.immortal_cultivation_mod.qianli_chuanxun_talisman"
                : "item.immortal_cultivation_mod.chuanyin_talisman"));
        this.longRange = longRange;
    }

    @Override
    protected void init() {
        // Panel origin for a centred 300 by 146 panel; render recomputes the same values, so both
        // must change together.
        int panelX = width / 2 - 150;
        int panelY = height / 2 - 72;

        targetBox = new EditBox(font, panelX + 18, panelY + 34, 264, 20, text("target"));
        // The text boxes cap target names at 16 characters and messages at 200.
        targetBox.setMaxLength(16);
        targetBox.setHint(text("target_hint"));
        addRenderableWidget(targetBox);

        messageBox = new EditBox(font, panelX + 18, panelY + 70, 264, 20, text("content"));
        messageBox.setMaxLength(200);
        messageBox.setHint(text("content_hint"));
        addRenderableWidget(messageBox);

        addRenderableWidget(Button.builder(text("send"), button -> submit())
                .bounds(panelX + 18, panelY + 108, 124, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose())
                .bounds(panelX + 158, panelY + 108, 124, 20).build());

        setInitialFocus(targetBox);
    }

    private void submit() {
        // The blank checks use trimmed text, but the payload carries the values untrimmed,
        // surrounding spaces included.
        if (targetBox.getValue().trim().isEmpty() || messageBox.getValue().trim().isEmpty()) {
            return;
        }
        PacketDistributor.sendToServer(new TalismanPayloads.ServerboundSendMessage(
                targetBox.getValue(), messageBox.getValue(), longRange));
        // Closing only after a send leaves the screen open for editing when a submission is
        // rejected as blank.
        onClose();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter and keypad Enter submit even while a text box has focus. Other keys fall through
        // so typing and Esc still work.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            submit();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background, panel and labels are drawn first and the widgets last, so the boxes and
        // buttons sit on top of the panel.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int panelX = width / 2 - 150;
        int panelY = height / 2 - 72;
        graphics.fill(panelX, panelY, panelX + 300, panelY + 146, 0xE015120C);
        graphics.renderOutline(panelX, panelY, 300, 146, 0xFFD9B967);
        graphics.drawCenteredString(font, title, width / 2, panelY + 12, 0xFFF5D982);
        graphics.drawString(font, text("target"), panelX + 18, panelY + 23, 0xFFD8C9A2, false);
        graphics.drawString(font, text("content"), panelX + 18, panelY + 59, 0xFFD8C9A2, false);
        // The range number is passed as a format argument to the translated range text, for
        // example 1000 for the long-range talisman.
        graphics.drawCenteredString(font, text("range", longRange ? 1000 : 100),
                width / 2, panelY + 94, 0xFFB9AA86);
        for (Renderable renderable : renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Builds a key under the talisman_message prefix, so text("send") resolves the .send key, and
     * passes any arguments through for formatting.
     */
    private static Component text(String suffix, Object... args) {
        return Component.translatable("screen.immortal_cultivation_mod.talisman_message." + suffix, args);
    }
}
