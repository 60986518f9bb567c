/*
 * Tests SystemBootScreen's boot sequence on the client. Text appears one character per client
 * tick, and all input is ignored until the sequence ends. After that, Enter or a left-click on the
 * close button closes the screen. RecordingGraphics captures each string drawn so the tests can
 * read the screen's text. tickUntilComplete() advances the client until the continue prompt is
 * drawn. A second test runs the same under the Chinese language.
 */
package com.example.immortal_cultivation_mod.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class SystemBootScreenTest {
    /** Paints as usual and keeps the texts drawn, in order. */
    private static final class RecordingGraphics extends GuiGraphics {
        /**
         * Strings in draw order. render() makes a new instance each time, so each list holds one
         * frame.
         */
        final List<String> texts = new ArrayList<>();

        RecordingGraphics() {
            super(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        }

        @Override
        public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
            texts.add(text);
            return super.drawString(font, text, x, y, color, dropShadow);
        }
    }

    @BeforeAll
    static void load() {
        ModLoader.load(Dist.CLIENT);
    }

    private static RecordingGraphics render(SystemBootScreen screen) {
        RecordingGraphics graphics = new RecordingGraphics();
        screen.render(graphics, 0, 0, 0);
        return graphics;
    }

    /** The middle of the close button: the window is 460x290, less a 12px margin each side, centred. */
    private static int closeButtonX(SystemBootScreen screen) {
        // With a screen 480 wide, the window is min(460, 456) = 456 and its left edge is at 12.
        // The button centre is then at 12 + 456 - 17 = 451.
        int windowW = Math.min(460, screen.width - 24);
        return (screen.width - windowW) / 2 + windowW - 17;
    }

    private static int closeButtonY(SystemBootScreen screen) {
        // The same rule vertically: window height min(290, height - 24), centred, with the button
        // centre 17 below its top.
        return (screen.height - Math.min(290, screen.height - 24)) / 2 + 17;
    }

    /** Ticks the client, 50 ticks at a time, until the continue prompt shows. */
    private static void tickUntilComplete(SystemBootScreen screen, String prompt) {
        // Gives up after 5000 ticks, which is 100 rounds of 50, so a sequence that never ends
        // fails the test.
        for (int ticks = 0; !render(screen).texts.contains(prompt); ticks += 50) {
            assertTrue(ticks < 5000, "the boot sequence never completes");
            for (int tick = 0; tick < 50; tick++) {
                Minecraft.getInstance().tick();
            }
        }
    }

    @Test
    void bootTypesOneCharacterATickIgnoresInputUntilDoneThenClosesOnEnter() {
        Minecraft minecraft = Minecraft.getInstance();
        SystemBootScreen screen = new SystemBootScreen("kill_growth");
        minecraft.setScreen(screen);
        for (int tick = 0; tick < 3; tick++) {
            minecraft.tick();
        }
        // Three ticks give three characters, followed by "_".
        assertEquals("[BO_", render(screen).texts.getLast());

        // Enter, Escape and a click on the close button all come before the sequence ends, and the
        // screen stays open.
        screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        screen.mouseClicked(closeButtonX(screen), closeButtonY(screen), 0);
        assertSame(screen, minecraft.screen);

        tickUntilComplete(screen, "> Press Enter to continue");
        RecordingGraphics done = render(screen);
        assertTrue(done.texts.contains("[SUCCESS] Granted system: Kill Growth System"));

        // Once the sequence is complete, a key other than Enter does nothing.
        screen.keyPressed(GLFW.GLFW_KEY_A, 0, 0);
        assertSame(screen, minecraft.screen);
        screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        assertNull(minecraft.screen);
    }

    @Test
    void chineseClientsGetTheChineseSequenceAndTheCloseButtonClosesIt() {
        Minecraft minecraft = Minecraft.getInstance();
        // zh_cn is selected before the screen is made, so the screen shows Chinese text. The
        // finally block restores en_us for the other tests.
        minecraft.getLanguageManager().setSelected("zh_cn");
        try {
            SystemBootScreen screen = new SystemBootScreen("divine_gacha");
            minecraft.setScreen(screen);
            tickUntilComplete(screen, "> 按回车键继续");
            assertTrue(render(screen).texts.contains("【绑定完成】你已获得：神级抽奖系统"));
            // A right-click on the button and a left-click 20 pixels left of it both leave the
            // screen open; only a left-click on the button closes it.
            screen.mouseClicked(closeButtonX(screen), closeButtonY(screen), 1);
            screen.mouseClicked(closeButtonX(screen) - 20, closeButtonY(screen), 0);
            assertSame(screen, minecraft.screen);
            screen.mouseClicked(closeButtonX(screen), closeButtonY(screen), 0);
            assertNull(minecraft.screen);
        } finally {
            minecraft.getLanguageManager().setSelected("en_us");
        }
    }
}
