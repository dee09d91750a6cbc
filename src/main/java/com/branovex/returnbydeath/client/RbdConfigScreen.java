/*
 * Builds an in-game settings screen that edits the mod's shared config object,
 * ReturnByDeathMod.CONFIG, directly while the player clicks, across two tabs. The server tab lays
 * out a scrollable two-column grid of toggles, mode cycles and clamped number fields. Every
 * scroll, scrollbar drag and tab switch rebuilds all widgets through init, so typed numbers are
 * first written back through pendingParsers, or they would be lost. Save hands the config to
 * RbdConfig.save, Cancel copies back a snapshot taken when the screen was built, and each edit
 * path checks canEditServerSettings again when clicked. The custom scrollbar and hover tooltip use
 * the same layout helpers as the widgets, so they line up with the rows.
 */
package com.branovex.returnbydeath.client;

import com.branovex.returnbydeath.ReturnByDeathMod;
import com.branovex.returnbydeath.config.RbdConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class RbdConfigScreen extends Screen {
    private static final int ROW_HEIGHT = 24;
    /**
     * Must equal both the length of LABELS and the number of add calls in init, because
     * contentHeight derives the scroll range from it: 29 settings give 15 rows of 24 pixels, which
     * is 360 pixels.
     */
    private static final int SETTING_COUNT = 29;
    /**
     * ARGB colours for the hand-drawn scrollbar and tooltip, with alpha in the high byte.
     */
    private static final int SCROLLBAR_BG = 0xAA1A1024;
    private static final int SCROLLBAR_THUMB = 0xFF8E57C8;
    private static final int SCROLLBAR_THUMB_DARK = 0xFF4B2768;
    private static final int TOOLTIP_BG = 0xEE08060D;
    private static final int TOOLTIP_BORDER = 0xFF8E57C8;
    /**
     * Indexed in the same order as the add calls in init, because settingIndexAt turns a hovered
     * grid cell into an index and the tooltip is looked up by the label at that index.
     */
    private static final String[] LABELS = {
            "Unlock Mode", "All Players Cursed", "Notify Checkpoints", "Advancement Checkpoints", "Sleep Checkpoints",
            "Checkpoint Time", "Checkpoint Random", "Checkpoint Chance", "Witch Strengthening", "Offerings Required",
            "Witch NPC", "Lingering Memory", "Max RBD Level", "Rare Mercy", "Mercy Chance", "Mercy Min Level",
            "Unseen Hand", "Unseen Level", "Unseen Range", "Moving Radius", "Level IV Radius", "Block Rewind", "Entity Rewind",
            "Track Containers", "Delete Timeline Items", "Player Rewind", "Rewind Mode", "UH Affects Players", "UH Require PvP"
    };

    private final Screen parent;
    /**
     * Snapshot of the config made by serializing and re-parsing it when the screen is constructed;
     * Cancel restores from it even after Reset Defaults has replaced CONFIG.
     */
    private final RbdConfig original = RbdConfig.fromJson(RbdConfig.toJson(ReturnByDeathMod.CONFIG));
    /**
     * One parser per number field currently on screen; each copies its text box back into the
     * config. The list is rebuilt by every init.
     */
    private final List<Runnable> pendingParsers = new ArrayList<>();

    private int scrollOffset = 0;
    private int selectedTab = 0; // 0 = Server/host settings, 1 = Client/personal settings
    private boolean draggingScrollbar = false;
    /**
     * Distance from the top of the thumb to the point the mouse grabbed, so that while dragging
     * the thumb stays at the same spot under the cursor.
     */
    private int scrollbarGrabOffset = 0;

    public RbdConfigScreen(Screen parent) {
        super(Component.literal("Return By Death Config"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        this.clearWidgets();
        this.pendingParsers.clear();
        // A resize changes contentBottom and therefore maxScroll, so the kept offset is clamped
        // again. For example, a height of 400 allows 106 pixels of scroll, while a height of 600
        // allows none.
        this.scrollOffset = clamp(this.scrollOffset, 0, maxScroll());

        int totalW = totalWidth();
        int x0 = startX();
        int titleW = Math.min(320, totalW);
        // Header drawn as a button with an empty handler; it does nothing when clicked.
        this.addRenderableWidget(Button.builder(Component.literal("Return By Death Config"), b -> {})
                .bounds(this.width / 2 - titleW / 2, 10, titleW, 20)
                .build());

        // Needs no applyTextFields, because this button is only active on the client tab, and that
        // tab's init returns before any number field registers a parser.
        Button serverTab = Button.builder(Component.literal(selectedTab == 0 ? "[Server / Host]" : "Server / Host"), b -> {
                    selectedTab = 0;
                    scrollOffset = 0;
                    init();
                })
                .bounds(x0, 34, totalW / 2 - 4, 20)
                .build();
        // The tab that is already selected is disabled, so clicking it again cannot reset the
        // scroll position.
        serverTab.active = selectedTab != 0;
        this.addRenderableWidget(serverTab);

        Button clientTab = Button.builder(Component.literal(selectedTab == 1 ? "[Client / Personal]" : "Client / Personal"), b -> {
                    // Leaving the server tab discards its widgets, so typed numbers are committed
                    // first.
                    applyTextFields();
                    selectedTab = 1;
                    scrollOffset = 0;
                    init();
                })
                .bounds(x0 + totalW / 2 + 4, 34, totalW / 2 - 4, 20)
                .build();
        clientTab.active = selectedTab != 1;
        this.addRenderableWidget(clientTab);

        // The client tab shows only a disabled notice and a Back button, then stops before any
        // setting widget is added.
        if (selectedTab == 1) {
            Button info = Button.builder(Component.literal("No personal client options yet. Gameplay settings are controlled by the host/server."), b -> {})
                    .bounds(x0, 62, totalW, 20)
                    .build();
            info.active = false;
            this.addRenderableWidget(info);
            this.addRenderableWidget(Button.builder(Component.literal("Back"), b -> onClose()).bounds(this.width / 2 - 45, this.height - 28, 90, 20).build());
            return;
        }

        Button warning = Button.builder(Component.literal("⚠ Server/host settings affect everyone. Only the host/server can change them."), b -> {})
                .bounds(x0, 62, totalW, 20)
                .build();
        warning.active = false;
        this.addRenderableWidget(warning);

        // Each add call takes the next slot: even indexes go to the left column and odd ones to
        // the right, two per row.
        int index = 0;
        addModeCycle(index++, "Unlock Mode");
        addToggle(index++, "All Players Cursed", () -> ReturnByDeathMod.CONFIG.allReturnByDeath = !ReturnByDeathMod.CONFIG.allReturnByDeath, () -> String.valueOf(ReturnByDeathMod.CONFIG.allReturnByDeath));
        addToggle(index++, "Notify Checkpoints", () -> ReturnByDeathMod.CONFIG.notifyCheckpoints = !ReturnByDeathMod.CONFIG.notifyCheckpoints, () -> String.valueOf(ReturnByDeathMod.CONFIG.notifyCheckpoints));
        addToggle(index++, "Advancement Checkpoints", () -> ReturnByDeathMod.CONFIG.achievementCheckpoints = !ReturnByDeathMod.CONFIG.achievementCheckpoints, () -> String.valueOf(ReturnByDeathMod.CONFIG.achievementCheckpoints));
        addToggle(index++, "Sleep Checkpoints", () -> ReturnByDeathMod.CONFIG.sleepCheckpoints = !ReturnByDeathMod.CONFIG.sleepCheckpoints, () -> String.valueOf(ReturnByDeathMod.CONFIG.sleepCheckpoints));
        addNumberInput(index++, "Checkpoint Time", "s", () -> ReturnByDeathMod.CONFIG.checkpointTime, v -> ReturnByDeathMod.CONFIG.checkpointTime = clamp(v, 1, 86400), 1, 86400);
        addNumberInput(index++, "Checkpoint Random", "s", () -> ReturnByDeathMod.CONFIG.checkpointRandomness, v -> ReturnByDeathMod.CONFIG.checkpointRandomness = clamp(v, 0, 86400), 0, 86400);
        addNumberInput(index++, "Checkpoint Chance", "%", () -> ReturnByDeathMod.CONFIG.checkpointChance, v -> ReturnByDeathMod.CONFIG.checkpointChance = clamp(v, 0, 100), 0, 100);
        addToggle(index++, "Witch Strengthening", () -> ReturnByDeathMod.CONFIG.allowWitchStrengthening = !ReturnByDeathMod.CONFIG.allowWitchStrengthening, () -> String.valueOf(ReturnByDeathMod.CONFIG.allowWitchStrengthening));
        addToggle(index++, "Offerings Required", () -> ReturnByDeathMod.CONFIG.witchUpgradeRequiresOfferings = !ReturnByDeathMod.CONFIG.witchUpgradeRequiresOfferings, () -> String.valueOf(ReturnByDeathMod.CONFIG.witchUpgradeRequiresOfferings));
        addToggle(index++, "Witch NPC", () -> ReturnByDeathMod.CONFIG.witchNpcEnabled = !ReturnByDeathMod.CONFIG.witchNpcEnabled, () -> String.valueOf(ReturnByDeathMod.CONFIG.witchNpcEnabled));
        addToggle(index++, "Lingering Memory", () -> ReturnByDeathMod.CONFIG.enableLingeringMemoryHints = !ReturnByDeathMod.CONFIG.enableLingeringMemoryHints, () -> String.valueOf(ReturnByDeathMod.CONFIG.enableLingeringMemoryHints));
        addNumberInput(index++, "Max RBD Level", "", () -> ReturnByDeathMod.CONFIG.maxRbdLevel, v -> ReturnByDeathMod.CONFIG.maxRbdLevel = clamp(v, 1, 5), 1, 5);
        addToggle(index++, "Rare Mercy", () -> ReturnByDeathMod.CONFIG.enableRareMercyReturn = !ReturnByDeathMod.CONFIG.enableRareMercyReturn, () -> String.valueOf(ReturnByDeathMod.CONFIG.enableRareMercyReturn));
        addNumberInput(index++, "Mercy Chance", "%", () -> ReturnByDeathMod.CONFIG.rareMercyReturnChance, v -> ReturnByDeathMod.CONFIG.rareMercyReturnChance = clamp(v, 0, 100), 0, 100);
        addNumberInput(index++, "Mercy Min Level", "", () -> ReturnByDeathMod.CONFIG.mercyMinimumRbdLevel, v -> ReturnByDeathMod.CONFIG.mercyMinimumRbdLevel = clamp(v, 1, 5), 1, 5);
        addToggle(index++, "Unseen Hand", () -> ReturnByDeathMod.CONFIG.enableUnseenHand = !ReturnByDeathMod.CONFIG.enableUnseenHand, () -> String.valueOf(ReturnByDeathMod.CONFIG.enableUnseenHand));
        addNumberInput(index++, "Unseen Level", "", () -> ReturnByDeathMod.CONFIG.unseenHandRequiredLevel, v -> ReturnByDeathMod.CONFIG.unseenHandRequiredLevel = clamp(v, 1, 5), 1, 5);
        addNumberInput(index++, "Unseen Range", "", () -> ReturnByDeathMod.CONFIG.unseenHandRange, v -> ReturnByDeathMod.CONFIG.unseenHandRange = clamp(v, 1, 64), 1, 64);
        addNumberInput(index++, "Moving Radius", "", () -> ReturnByDeathMod.CONFIG.movingRewindRadius, v -> ReturnByDeathMod.CONFIG.movingRewindRadius = clamp(v, 1, 256), 1, 256);
        addNumberInput(index++, "Level IV Radius", "", () -> ReturnByDeathMod.CONFIG.levelFourMovingRewindRadius, v -> ReturnByDeathMod.CONFIG.levelFourMovingRewindRadius = clamp(v, 1, 512), 1, 512);
        addToggle(index++, "Block Rewind", () -> ReturnByDeathMod.CONFIG.enableBlockRewind = !ReturnByDeathMod.CONFIG.enableBlockRewind, () -> String.valueOf(ReturnByDeathMod.CONFIG.enableBlockRewind));
        addToggle(index++, "Entity Rewind", () -> ReturnByDeathMod.CONFIG.enableEntityRewind = !ReturnByDeathMod.CONFIG.enableEntityRewind, () -> String.valueOf(ReturnByDeathMod.CONFIG.enableEntityRewind));
        addToggle(index++, "Track Containers", () -> ReturnByDeathMod.CONFIG.trackContainersTouchedByPlayer = !ReturnByDeathMod.CONFIG.trackContainersTouchedByPlayer, () -> String.valueOf(ReturnByDeathMod.CONFIG.trackContainersTouchedByPlayer));
        addToggle(index++, "Delete Timeline Items", () -> ReturnByDeathMod.CONFIG.deleteTimelineItemEntitiesOnReturn = !ReturnByDeathMod.CONFIG.deleteTimelineItemEntitiesOnReturn, () -> String.valueOf(ReturnByDeathMod.CONFIG.deleteTimelineItemEntitiesOnReturn));
        addToggle(index++, "Player Rewind", () -> ReturnByDeathMod.CONFIG.multiplayerPlayerRewind = !ReturnByDeathMod.CONFIG.multiplayerPlayerRewind, () -> String.valueOf(ReturnByDeathMod.CONFIG.multiplayerPlayerRewind));
        addRewindModeCycle(index++, "Rewind Mode");
        addToggle(index++, "UH Affects Players", () -> ReturnByDeathMod.CONFIG.unseenHandAffectsPlayers = !ReturnByDeathMod.CONFIG.unseenHandAffectsPlayers, () -> String.valueOf(ReturnByDeathMod.CONFIG.unseenHandAffectsPlayers));
        addToggle(index++, "UH Require PvP", () -> ReturnByDeathMod.CONFIG.requirePvpForUnseenHandPlayers = !ReturnByDeathMod.CONFIG.requirePvpForUnseenHandPlayers, () -> String.valueOf(ReturnByDeathMod.CONFIG.requirePvpForUnseenHandPlayers));

        int bottomY = this.height - 28;
        // Computed once for the initial enabled state; the handlers below check again when
        // clicked.
        boolean canEdit = canEditServerSettings();

        Button reset = Button.builder(Component.literal("Reset Defaults"), b -> {
                    if (!canEditServerSettings()) return;
                    // Replaces the whole object rather than resetting its fields; the setting
                    // lambdas read CONFIG on every access, so they pick up the new instance after
                    // init.
                    ReturnByDeathMod.CONFIG = new RbdConfig();
                    scrollOffset = 0;
                    init();
                })
                .bounds(x0, bottomY, 135, 20)
                .build();
        reset.active = canEdit;
        this.addRenderableWidget(reset);

        Button save = Button.builder(Component.literal("Save"), b -> {
                    if (!canEditServerSettings()) return;
                    // Unparsed text in the number fields would otherwise be left out of the saved
                    // config.
                    applyTextFields();
                    RbdConfig.save(ReturnByDeathMod.CONFIG);
                    onClose();
                })
                .bounds(this.width / 2 - 75, bottomY, 70, 20)
                .build();
        save.active = canEdit;
        this.addRenderableWidget(save);

        // Cancel puts back the config as it was when the screen opened.
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> {
                    // Typed but unapplied field text is never parsed here, so it is simply
                    // discarded.
                    ReturnByDeathMod.CONFIG.copyFrom(original);
                    onClose();
                })
                .bounds(this.width / 2 + 5, bottomY, 70, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The scrollbar and tooltip are drawn after the widgets, so they appear on top of them.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        drawScrollbar(graphics);
        drawTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Scrolling outside the settings band falls through to the default handling.
        if (mouseY < contentTop() || mouseY > contentBottom()) return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
        applyTextFields();
        // One wheel step moves one row. For example, an offset of 48 with deltaY -1 becomes 48 +
        // 24 = 72, then clamped to maxScroll.
        scrollOffset = clamp(scrollOffset - (int)Math.round(deltaY * ROW_HEIGHT), 0, maxScroll());
        init();
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // Scrollbar clicks are handled before the widgets, because the hit area reaches 3 pixels
        // past the track on each side.
        if (isOverScrollbar(mouseX, mouseY)) {
            applyTextFields();
            // Dragging starts on a track click as well as a thumb click, so a click that jumps the
            // thumb can continue straight into a drag.
            this.draggingScrollbar = true;
            int thumbY = thumbY();
            int thumbH = thumbHeight();
            if (mouseY >= thumbY && mouseY <= thumbY + thumbH) {
                this.scrollbarGrabOffset = (int)mouseY - thumbY;
            } else {
                // Clicking the bare track centres the thumb on the cursor.
                this.scrollbarGrabOffset = thumbH / 2;
                setScrollFromMouse(mouseY);
            }
            init();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Swallows the release that ends a scrollbar drag so no widget receives it.
        if (this.draggingScrollbar) {
            this.draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (this.draggingScrollbar) {
            applyTextFields();
            setScrollFromMouse(event.y());
            // The widget positions depend on scrollOffset, so each drag step rebuilds them.
            init();
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    private void drawScrollbar(GuiGraphicsExtractor graphics) {
        int maxScroll = maxScroll();
        // With nothing to scroll, no scrollbar is drawn; isOverScrollbar makes the same check, so
        // the hit area disappears as well.
        if (maxScroll <= 0) return;
        int trackX = scrollbarX();
        int top = contentTop();
        int bottom = contentBottom();
        int thumbH = thumbHeight();
        int thumbY = thumbY();
        graphics.fill(trackX, top, trackX + 8, bottom, SCROLLBAR_BG);
        // The thumb is a dark 8-pixel block with a lighter fill inset by 1 pixel, which leaves a
        // dark outline.
        graphics.fill(trackX, thumbY, trackX + 8, thumbY + thumbH, SCROLLBAR_THUMB_DARK);
        graphics.fill(trackX + 1, thumbY + 1, trackX + 7, thumbY + thumbH - 1, SCROLLBAR_THUMB);
    }

    private void drawTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (selectedTab != 0) return;
        int index = settingIndexAt(mouseX, mouseY);
        // A hover over the empty right cell of the last row gives index 29, which this check
        // drops.
        if (index < 0 || index >= LABELS.length) return;
        String label = LABELS[index];
        String tip = tooltipFor(label);
        if (tip == null || tip.isBlank()) return;

        // Wraps at 48 characters and then measures the lines in pixels. Width is the widest line
        // plus 8 pixels of padding on each side; height is 11 pixels per line plus 10.
        List<String> lines = wrap(tip, 48);
        int w = 0;
        for (String line : lines) w = Math.max(w, this.font.width(line));
        w += 16;
        int h = lines.size() * 11 + 10;
        // Placed 12 pixels below and right of the cursor, but pulled back so it stays at least 8
        // pixels from the right and bottom edges.
        int x = Math.min(mouseX + 12, this.width - w - 8);
        int y = Math.min(mouseY + 12, this.height - h - 8);
        // The border is a fill 1 pixel larger on every side, drawn first and then covered by the
        // background.
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, TOOLTIP_BORDER);
        graphics.fill(x, y, x + w, y + h, TOOLTIP_BG);
        int ty = y + 5;
        for (String line : lines) {
            graphics.text(this.font, line, x + 8, ty, 0xFFEDE6FF, true);
            ty += 11;
        }
    }

    private void addToggle(int index, String label, Runnable toggle, Supplier<String> value) {
        int x = columnX(index);
        int y = settingY(index);
        int w = columnWidth();
        // Rows scrolled out of view get no widget at all; because every scroll calls init, only
        // visible rows exist.
        if (!visibleRow(y)) return;
        boolean canEdit = canEditServerSettings();
        Button button = Button.builder(Component.literal(label + ": " + value.get()), b -> {
                    // Permission is checked again on click, because the state may change after the
                    // button was built.
                    if (!canEditServerSettings()) return;
                    toggle.run();
                    // The label is rebuilt from the supplier after toggling, so the text shows the
                    // stored value rather than a guess.
                    b.setMessage(Component.literal(label + ": " + value.get()));
                })
                .bounds(x, y, w, 20)
                .build();
        button.active = canEdit;
        this.addRenderableWidget(button);
    }

    private void addModeCycle(int index, String label) {
        int x = columnX(index);
        int y = settingY(index);
        int w = columnWidth();
        if (!visibleRow(y)) return;
        boolean canEdit = canEditServerSettings();
        Button button = Button.builder(Component.literal(label + ": " + safeMode()), b -> {
                    if (!canEditServerSettings()) return;
                    String mode = safeMode();
                    // Cycles automatic, then witch, then op_only, then back to automatic. Any
                    // unrecognised stored value also goes to automatic, and a null one shows as
                    // automatic, so its first click gives witch.
                    ReturnByDeathMod.CONFIG.unlockMode = mode.equals("automatic") ? "witch" : mode.equals("witch") ? "op_only" : "automatic";
                    b.setMessage(Component.literal(label + ": " + safeMode()));
                })
                .bounds(x, y, w, 20)
                .build();
        button.active = canEdit;
        this.addRenderableWidget(button);
    }

    private void addRewindModeCycle(int index, String label) {
        int x = columnX(index);
        int y = settingY(index);
        int w = columnWidth();
        if (!visibleRow(y)) return;
        boolean canEdit = canEditServerSettings();
        Button button = Button.builder(Component.literal(label + ": " + safeRewindMode()), b -> {
                    if (!canEditServerSettings()) return;
                    // Alternates between nearby and all; any value other than nearby becomes
                    // nearby, and null shows as nearby, so its first click gives all.
                    ReturnByDeathMod.CONFIG.multiplayerRewindMode = safeRewindMode().equals("nearby") ? "all" : "nearby";
                    b.setMessage(Component.literal(label + ": " + safeRewindMode()));
                })
                .bounds(x, y, w, 20)
                .build();
        button.active = canEdit;
        this.addRenderableWidget(button);
    }

    /**
     * Null or blank values show as the fallback only on screen; the stored field is left unchanged
     * until a click writes to it.
     */
    private String safeRewindMode() {
        String mode = ReturnByDeathMod.CONFIG.multiplayerRewindMode;
        return mode == null || mode.isBlank() ? "nearby" : mode;
    }

    private String safeMode() {
        String mode = ReturnByDeathMod.CONFIG.unlockMode;
        return mode == null || mode.isBlank() ? "automatic" : mode;
    }

    private void addNumberInput(int index, String label, String suffix, IntSupplier getter, IntConsumer setter, int min, int max) {
        int x = columnX(index);
        int y = settingY(index);
        int w = columnWidth();
        if (!visibleRow(y)) return;
        int resetW = 54;
        int boxW = 56;
        // The label takes whatever width the text box, Reset button and gaps leave, but at least
        // 88 pixels. For a 374-pixel column: label 256, box at x+260, Reset at x+320, ending at
        // x+374.
        int labelW = Math.max(88, w - boxW - resetW - 8);
        int boxX = x + labelW + 4;
        int resetX = boxX + boxW + 4;
        boolean canEdit = canEditServerSettings();

        Button labelButton = Button.builder(Component.literal(label + (suffix.isBlank() ? "" : " (" + suffix + ")")), b -> {})
                .bounds(x, y, labelW, 20)
                .build();
        labelButton.active = false;
        this.addRenderableWidget(labelButton);

        EditBox box = new EditBox(this.font, boxX, y, boxW, 20, Component.literal(label));
        box.setValue(String.valueOf(getter.getAsInt()));
        // Eight characters is enough for every range used here; the largest maximum, 86400, has
        // five digits.
        box.setMaxLength(8);
        box.active = canEdit;
        this.addRenderableWidget(box);
        // The typed value is only applied when applyTextFields runs, not on each keystroke.
        pendingParsers.add(() -> {
            if (!canEditServerSettings()) return;
            // Text that does not parse, including an empty box, leaves the config value unchanged;
            // numbers outside the range are clamped to min or max.
            try { setter.accept(clamp(Integer.parseInt(box.getValue().trim()), min, max)); } catch (Exception ignored) {}
        });

        Button reset = Button.builder(Component.literal("Reset"), b -> {
                    if (!canEditServerSettings()) return;
                    // Looks the default up by label. The setter clamps the result, and the box
                    // then shows what was actually stored.
                    setter.accept(defaultValueFor(label));
                    box.setValue(String.valueOf(getter.getAsInt()));
                })
                .bounds(resetX, y, resetW, 20)
                .build();
        reset.active = canEdit;
        this.addRenderableWidget(reset);
    }

    /**
     * Returns true when there is no client instance, when an integrated server exists, when there
     * is no network connection, or when either reflective lookup fails. It returns false only when
     * a connection exists and no integrated server was found.
     */
    private boolean canEditServerSettings() {
        if (minecraft == null) return true;
        try {
            Object server = minecraft.getClass().getMethod("getSingleplayerServer").invoke(minecraft);
            if (server != null) return true;
        } catch (Throwable ignored) {
        }
        try {
            Object connection = minecraft.getClass().getMethod("getConnection").invoke(minecraft);
            return connection == null;
        } catch (Throwable ignored) {
            return true;
        }
    }

    private int defaultValueFor(String label) {
        // A fresh config object serves as the source of defaults, so these values follow whatever
        // RbdConfig's own initial values are.
        RbdConfig defaults = new RbdConfig();
        // Keys must match the labels passed to addNumberInput exactly; an unmatched label returns
        // 0, which the field's setter then clamps up to its minimum.
        return switch (label) {
            case "Checkpoint Time" -> defaults.checkpointTime;
            case "Checkpoint Random" -> defaults.checkpointRandomness;
            case "Checkpoint Chance" -> defaults.checkpointChance;
            case "Mercy Chance" -> defaults.rareMercyReturnChance;
            case "Mercy Min Level" -> defaults.mercyMinimumRbdLevel;
            case "Max RBD Level" -> defaults.maxRbdLevel;
            case "Unseen Level" -> defaults.unseenHandRequiredLevel;
            case "Unseen Range" -> defaults.unseenHandRange;
            case "Moving Radius" -> defaults.movingRewindRadius;
            case "Level IV Radius" -> defaults.levelFourMovingRewindRadius;
            default -> 0;
        };
    }

    /**
     * Keyed by the same label strings as LABELS; the blank default makes drawTooltip skip the
     * tooltip.
     */
    private String tooltipFor(String label) {
        return switch (label) {
            case "Unlock Mode" -> "automatic: everyone starts cursed. witch: players must meet the Shadow Witch. op_only: commands decide who has Return by Death.";
            case "All Players Cursed" -> "When true, every player can trigger Return by Death regardless of unlock mode.";
            case "Notify Checkpoints" -> "Shows cryptic messages when automatic checkpoints happen. Off is more mysterious.";
            case "Advancement Checkpoints" -> "Creates a major checkpoint when a player earns an advancement.";
            case "Sleep Checkpoints" -> "Creates checkpoints when a player sleeps. Disabled by default so checkpoints stay rarer.";
            case "Checkpoint Time" -> "Base automatic checkpoint interval in seconds. Default 1200 seconds = 20 minutes = one Minecraft day.";
            case "Checkpoint Random" -> "Random seconds added/subtracted from checkpoint time so players cannot predict exact checkpoint moments.";
            case "Checkpoint Chance" -> "Percent chance that an automatic checkpoint actually saves when the timer fires.";
            case "Witch Strengthening" -> "Allows the Shadow Witch to deepen a player's RBD level.";
            case "Offerings Required" -> "Requires the final tribute for the last upgrade to RBD V / Unseen Hand.";
            case "Witch NPC" -> "Enables the Shadow Witch NPC at shrines and the summon command. Shrine placement is handled by real worldgen.";
            case "Lingering Memory" -> "RBD II hint system. After returning, the player gets a vague memory of the failed timeline.";
            case "Max RBD Level" -> "Highest RBD level allowed. Level V unlocks Unseen Hand by default.";
            case "Rare Mercy" -> "Enables rare Mercy Return during bad death loops. It can give short protection and stronger effects.";
            case "Mercy Chance" -> "Percent chance for Mercy Return once the death-loop conditions are met.";
            case "Mercy Min Level" -> "Minimum RBD level needed before Mercy Return can trigger.";
            case "Unseen Hand" -> "Enables the forbidden Unseen Hand ability.";
            case "Unseen Level" -> "Minimum RBD level required to use Unseen Hand. Default is 5.";
            case "Unseen Range" -> "How far Unseen Hand can reach in blocks.";
            case "Moving Radius" -> "How far around the cursed player the moving timeline scanner tracks blocks/entities.";
            case "Level IV Radius" -> "Stronger moving rewind radius used after reaching RBD IV.";
            case "Block Rewind" -> "Restores tracked block changes after Return by Death.";
            case "Entity Rewind" -> "Restores tracked nearby entities after Return by Death.";
            case "Track Containers" -> "Tracks containers the cursed player touches to reduce item duplication exploits.";
            case "Delete Timeline Items" -> "Deletes tracked item entities from failed timelines to reduce duplication exploits. Server/host controlled. Affects all players.";
            case "Player Rewind" -> "Rewinds affected online players when someone returns by death. Server/host controlled. Affects all players.";
            case "Rewind Mode" -> "nearby = players near the checkpoint/death area. all = every online player. Server/host controlled.";
            case "UH Affects Players" -> "Allows Unseen Hand to target players. Server/host controlled. Affects all players.";
            case "UH Require PvP" -> "If true, Unseen Hand can only grab players when PvP is enabled. Server/host controlled.";
            default -> "";
        };
    }

    /**
     * Must run before anything that calls init or saves, since those steps throw away or persist
     * the current field values.
     */
    private void applyTextFields() {
        for (Runnable r : pendingParsers) r.run();
    }

    /**
     * Example for a window 854 pixels wide: total width 760, startX 47, column width 374, right
     * column at 433.
     */
    private int totalWidth() { return Math.min(this.width - 70, 760); }
    private int startX() { return this.width / 2 - totalWidth() / 2; }
    private int columnGap() { return 12; }
    private int columnWidth() { return (totalWidth() - columnGap()) / 2; }
    private int columnX(int index) { return startX() + (index % 2) * (columnWidth() + columnGap()); }
    /**
     * Rows are 24 pixels apart with 20-pixel widgets, which leaves a 4-pixel gap. For example,
     * index 5 sits in row 2, at y = 90 + 48 − scrollOffset.
     */
    private int settingY(int index) { return contentTop() + (index / 2) * ROW_HEIGHT - scrollOffset; }
    /**
     * A row counts as visible if any part of its 20-pixel height overlaps the content band.
     */
    private boolean visibleRow(int y) { return y + 20 >= contentTop() && y <= contentBottom(); }
    private int contentTop() { return 90; }
    private int contentBottom() { return this.height - 56; }
    private int contentHeight() { return ((SETTING_COUNT + 1) / 2) * ROW_HEIGHT; }
    private int maxScroll() { return Math.max(0, contentHeight() - (contentBottom() - contentTop())); }
    private int scrollbarX() { return startX() + totalWidth() + 8; }
    private int thumbHeight() {
        int trackH = contentBottom() - contentTop();
        int contentH = contentHeight();
        // The thumb height is the track's share of the content, with at least 22 pixels. For
        // example, a 254-pixel track with 360 pixels of content gives 64516 / 360 = 179.
        return Math.max(22, trackH * trackH / Math.max(trackH, contentH));
    }
    private int thumbY() {
        int top = contentTop();
        int trackH = contentBottom() - contentTop();
        int thumbH = thumbHeight();
        // Maps the offset linearly onto the free travel. With travel 75, maxScroll 106 and offset
        // 53, this gives 90 + 75 * 53 / 106 = 127. The max with 1 guards against dividing by zero
        // when nothing scrolls.
        return top + (trackH - thumbH) * scrollOffset / Math.max(1, maxScroll());
    }
    private boolean isOverScrollbar(double mouseX, double mouseY) {
        if (maxScroll() <= 0) return false;
        int trackX = scrollbarX();
        return mouseX >= trackX - 3 && mouseX <= trackX + 11 && mouseY >= contentTop() && mouseY <= contentBottom();
    }
    private void setScrollFromMouse(double mouseY) {
        int top = contentTop();
        int trackH = contentBottom() - contentTop();
        int thumbH = thumbHeight();
        int y = (int)mouseY - this.scrollbarGrabOffset;
        int travel = Math.max(1, trackH - thumbH);
        // The inverse of thumbY. For example, mouseY 150 with a grab offset of 20 gives y = 130,
        // so (130 − 90) * 106 / 75 = 56.
        this.scrollOffset = clamp((y - top) * maxScroll() / travel, 0, maxScroll());
    }
    private int settingIndexAt(int mouseX, int mouseY) {
        if (mouseY < contentTop() || mouseY > contentBottom()) return -1;
        int sx=startX(), cw=columnWidth(), gap=columnGap();
        int col;
        // The gap between the columns matches neither branch, so hovering there shows no tooltip;
        // the gaps between rows still map to the row above.
        if (mouseX >= sx && mouseX <= sx + cw) col=0;
        else if (mouseX >= sx+cw+gap && mouseX <= sx+cw+gap+cw) col=1;
        else return -1;
        int row = (mouseY - contentTop() + scrollOffset) / ROW_HEIGHT;
        int index = row * 2 + col;
        return index >= 0 && index < LABELS.length ? index : -1;
    }
    private List<String> wrap(String text, int maxChars) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            // Greedy wrapping by character count rather than pixels, with the joining space
            // counted; a word longer than maxChars still gets a line of its own.
            if (line.length() + word.length() + 1 > maxChars && !line.isEmpty()) { out.add(line.toString()); line.setLength(0); }
            if (!line.isEmpty()) line.append(' ');
            line.append(word);
        }
        if (!line.isEmpty()) out.add(line.toString());
        return out;
    }

    /**
     * If min were greater than max, the result would be min.
     */
    private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }

    /**
     * Goes back to the parent screen without saving or restoring anything; Save and Cancel do
     * their own work before calling this.
     */
    @Override public void onClose() { if (this.minecraft != null) this.minecraft.gui.setScreen(parent); }
}
