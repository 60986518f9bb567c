/*
 * Plays a typed-out boot sequence for an outer system over the game. The constructor builds a
 * fixed script in the client's language, tick moves a typing cursor through it, and render draws
 * the finished lines plus the partly typed one. The fields lineIndex, characterIndex, pauseTicks
 * and complete are written only by init and tick, and are read by render and the input handlers.
 * Until complete is set, every key and click is swallowed and Esc does not close the screen. After
 * that, Esc, Enter, Space or a left click on the close control dismisses it.
 */
package com.example.immortal_cultivation_mod.screen;

import com.example.immortal_cultivation_mod.system.OuterSystemType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class SystemBootScreen extends Screen {
    /**
     * Preferred window size; render and mouseClicked shrink it to leave a 12-pixel margin on each
     * side when the screen is smaller.
     */
    private static final int WINDOW_W = 460;
    private static final int WINDOW_H = 290;
    /**
     * Height of the header strip; the inset text panel starts this far below the window top.
     */
    private static final int TITLE_HEIGHT = 35;

    /**
     * This is the number of characters revealed per tick.
     */
    private static final int CHARACTERS_PER_TICK = 1;
    /**
     * Idle ticks after each finished line, blank lines included, before the next line starts
     * typing.
     */
    private static final int LINE_PAUSE_TICKS = 6;

    private final String systemType;
    /**
     * Built once at construction, so the language and system name shown do not change while the
     * screen is open.
     */
    private final List<String> lines;

    /**
     * Index of the line being typed; reaches lines.size() once every line is done, which is also
     * the count of finished lines render draws.
     */
    private int lineIndex;
    /**
     * Characters of the current line revealed so far, from 0 up to its length.
     */
    private int characterIndex;
    private int pauseTicks;
    /**
     * Set once the script has run out; it gates the continue prompt and every way of closing.
     */
    private boolean complete;

    public SystemBootScreen(String systemType) {
        super(Component.translatable(
                "screen.immortal_cultivation_mod.system.boot_title"
        ));

        this.systemType = systemType;
        this.lines = bootLines(systemType);
    }

    @Override
    protected void init() {
        // Runs each time the screen is initialised, on resize as well as on first opening, so the
        // animation restarts from the first line then.
        this.lineIndex = 0;
        this.characterIndex = 0;
        this.pauseTicks = 0;
        this.complete = false;
    }

    @Override
    public void tick() {
        if (this.complete) {
            return;
        }

        // A pause returns before any typing, so a finished line and the first character of the
        // next are separated by exactly LINE_PAUSE_TICKS idle ticks.
        if (this.pauseTicks > 0) {
            this.pauseTicks--;
            return;
        }

        // Reached only with an empty script, because the advance below already marks completion
        // after the last line.
        if (this.lineIndex >= this.lines.size()) {
            this.complete = true;
            return;
        }

        String line = this.lines.get(this.lineIndex);

        // Clamped to the line length; for example, a 30-character line takes 30 ticks at one
        // character per tick, and an empty line finishes on its first tick.
        this.characterIndex = Math.min(
                line.length(),
                this.characterIndex + CHARACTERS_PER_TICK
        );

        // A finished line advances lineIndex, which moves it into the finished list that render
        // draws, then resets the cursor and starts the pause.
        if (this.characterIndex >= line.length()) {
            this.lineIndex++;
            this.characterIndex = 0;
            this.pauseTicks = LINE_PAUSE_TICKS;

            if (this.lineIndex >= this.lines.size()) {
                this.complete = true;
            }
        }
    }

    @Override
    public void render(
            GuiGraphics graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        graphics.fill(
                0,
                0,
                this.width,
                this.height,
                0xEE020711
        );

        // Same geometry as in mouseClicked; the two must stay in step for the close hit test to
        // match what is drawn.
        int windowW = Math.min(WINDOW_W, this.width - 24);
        int windowH = Math.min(WINDOW_H, this.height - 24);
        int x = (this.width - windowW) / 2;
        int y = (this.height - windowH) / 2;

        SystemGuiTextures.drawWindow(graphics, x, y, windowW, windowH);
        SystemGuiTextures.drawInsetPanel(
                graphics,
                x + 7,
                y + TITLE_HEIGHT,
                windowW - 14,
                windowH - TITLE_HEIGHT - 8,
                0xFF010713
        );

        // Fills a rectangle 2 pixels inside each edge of the inset panel, using the same colour
        // passed to it.
        graphics.fill(
                x + 9,
                y + TITLE_HEIGHT + 2,
                x + windowW - 9,
                y + windowH - 10,
                0xFF010713
        );

        graphics.drawString(
                this.font,
                Component.translatable(
                        "screen.immortal_cultivation_mod.system.boot_header"
                ),
                x + 13,
                y + 13,
                0xFFFFFFFF,
                true
        );

        int textX = x + 18;
        int textTop = y + TITLE_HEIGHT + 14;
        int textBottom = y + windowH - 28;
        // Rows that fit at 11 pixels each, never fewer than 1; at full size the text area is 213
        // pixels tall, giving 19 rows.
        int maxVisible = Math.max(1, (textBottom - textTop) / 11);

        int finishedLines = Math.min(this.lineIndex, this.lines.size());
        // Keeps only the newest finished lines and leaves one row for the typing line; for
        // example, 25 finished lines with 19 rows start at index 7 and draw 18 lines.
        int first = Math.max(0, finishedLines - maxVisible + 1);
        int drawY = textTop;

        for (int index = first; index < finishedLines; index++) {
            graphics.drawString(
                    this.font,
                    this.lines.get(index),
                    textX,
                    drawY,
                    colorFor(this.lines.get(index)),
                    false
            );
            drawY += 11;
        }

        // The drawY check keeps the typing line inside the panel when the window is so short that
        // finished lines already fill it.
        if (!this.complete && this.lineIndex < this.lines.size() && drawY <= textBottom) {
            String line = this.lines.get(this.lineIndex);
            // The underscore acts as a cursor; during a pause characterIndex is already 0 for the
            // next line, so only the cursor shows on the new row.
            String visible = line.substring(0, Math.min(this.characterIndex, line.length()));

            graphics.drawString(
                    this.font,
                    visible + "_",
                    textX,
                    drawY,
                    colorFor(line),
                    false
            );
        } else if (this.complete) {
            // Placed at a fixed offset from the window bottom, below the text area, not after the
            // last drawn line.
            graphics.drawString(
                    this.font,
                    Component.translatable(
                            "screen.immortal_cultivation_mod.system.continue"
                    ),
                    textX,
                    y + windowH - 23,
                    0xFF78D6FF,
                    false
            );
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int windowW = Math.min(WINDOW_W, this.width - 24);
        int windowH = Math.min(WINDOW_H, this.height - 24);
        int x = (this.width - windowW) / 2;
        int y = (this.height - windowH) / 2;

        if (this.complete
                && button == 0
                && SystemGuiTextures.isOverClose(mouseX, mouseY, x, y, windowW)) {
            this.onClose();
            return true;
        }

        // Every click reports handled whether or not it closed the screen.
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (this.complete && (
                keyCode == GLFW.GLFW_KEY_ESCAPE
                        || keyCode == GLFW.GLFW_KEY_ENTER
                        || keyCode == GLFW.GLFW_KEY_SPACE
        )) {
            this.onClose();
            return true;
        }

        // Returning true without calling the superclass keeps every other key, Esc before
        // completion included, from reaching default screen handling.
        return true;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return this.complete;
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the screen in single player.
        return false;
    }

    /**
     * Warning markers win over success markers, which win over the default colour; the checks are
     * case-sensitive substring tests, so any line containing OK gets the success colour.
     */
    private static int colorFor(String line) {
        if (line.contains("WARN") || line.contains("警告")) {
            return 0xFFFFCF54;
        }

        if (line.contains("SUCCESS")
                || line.contains("绑定完成")
                || line.contains("OK")
                || line.contains("通过")) {
            return 0xFF64FF91;
        }

        return 0xFF72CFFF;
    }

    private static List<String> bootLines(String typeId) {
        // Any selected language code starting with zh gets the Chinese script, and every other
        // language gets the English one.
        boolean chinese = Minecraft.getInstance()
                .getLanguageManager()
                .getSelected()
                .startsWith("zh");

        // The granted system's display name is translated once here and placed in the final line
        // of either script.
        String typeName = Component.translatable(
                OuterSystemType.byId(typeId).translationKey()
        ).getString();

        List<String> result = new ArrayList<>();

        // Blank strings act as spacer lines, each still costing one typing tick and a full pause.
        if (chinese) {
            result.addAll(List.of(
                    "【未知协议】检测到可承载个体。",
                    "【未知协议】开始建立天外连接……",
                    "",

                    "【检定中】扫描神魂波动……",
                    "【检定中】扫描命格结构……",
                    "【检定中】扫描肉身承载……",
                    "【检定中】扫描灵气回路……",
                    "",

                    "【通过】宿主满足最低适配要求。",
                    "【通过】允许接入外序列。",
                    "",

                    "【连接中】正在开启天外检索……",
                    "【连接中】正在读取无主系统库……",
                    "【连接中】正在提取可适配模块……",
                    "",

                    "【警告】当前位面法则出现轻微排斥。",
                    "【警告】检测到异常因果扰动。",
                    "【警告】检测到未知高维注视。",
                    "",

                    "【抽取中】开始随机抽取系统……",
                    "【抽取中】正在演算命格分支……",
                    "【抽取中】正在移除冲突系统……",
                    "【抽取中】正在稳定最终结果……",
                    "",

                    "【锁定中】结果即将确定……",
                    "【锁定中】宿主唯一识别完成……",
                    "【锁定中】系统权限写入中……",
                    "",

                    "【绑定完成】系统接入成功。",
                    "【绑定完成】你已获得：" + typeName
            ));
        } else {
            result.addAll(List.of(
                    "[BOOT] Unknown protocol detected...",
                    "[BOOT] Establishing outer-link...",
                    "",
                    "[SCAN] Host soul signature detected.",
                    "[SCAN] Verifying body compatibility...",
                    "[SCAN] Verifying fate deviation...",
                    "[SCAN] Verifying spiritual vessel...",
                    "",
                    "[OK] Minimum conditions satisfied.",
                    "[OK] Host accepted.",
                    "",
                    "[LINK] Accessing outer sequence...",
                    "[LINK] Reading unbound system archive...",
                    "[LINK] Extracting candidate modules...",
                    "",
                    "[WARN] Local reality instability detected.",
                    "[WARN] Non-native authority entering current world.",
                    "",
                    "[ROLL] Beginning system randomization...",
                    "[ROLL] Locking host identity...",
                    "[ROLL] Calculating destiny branch...",
                    "[ROLL] Filtering incompatible modules...",
                    "[ROLL] Stabilizing sequence...",
                    "",
                    "[......]",
                    "[......]",
                    "[......]",
                    "",
                    "[RESULT] Candidate selected.",
                    "[RESULT] Preparing final bind...",
                    "[BIND] Writing system authority into host...",
                    "[BIND] Sealing connection...",
                    "[BIND] Preventing manual removal...",
                    "[BIND] Finalizing...",
                    "",
                    "[SUCCESS] System bound successfully.",
                    "[SUCCESS] Granted system: " + typeName
            ));
        }

        return result;
    }
}
