/*
 * Client-side editor for the generator configuration of the current singleplayer world. open runs
 * permission and store checks on the integrated server thread, copies the config and finds the
 * player's nearest generator, then switches back to the client thread to show either this screen
 * or a Notice. The tier list and the nested HudEditor, TierEditor, EntryEditor and Picker screens
 * all change one shared draft in place, and each returns to its parent through onClose. save
 * validates the draft and sends a JSON copy to the server thread, which stores it only if the
 * stored config still serializes to the text captured when the screen was built. init is rerun by
 * rebuildWidgets, so all screen state lives in fields and the widgets are rebuilt from them.
 */
package dev.ralvifen.spcobblegen.client;

import dev.ralvifen.spcobblegen.GeneratorAccess;
import dev.ralvifen.spcobblegen.GeneratorConfig;
import dev.ralvifen.spcobblegen.SpCobbleGen;
import dev.ralvifen.spcobblegen.WorldStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public final class ConfigScreen extends Screen {
    /**
     * Screen shown again after a successful save or a cancel.
     */
    private final Screen parent;
    /**
     * Working config that every nested editor changes in place; nothing reaches the store until
     * save succeeds.
     */
    private final GeneratorConfig draft;
    /**
     * JSON of the draft as it stood at construction, before any edit, and used by save to detect a
     * config changed elsewhere.
     */
    private final String original;
    /**
     * Nearest-generator text built by open; empty when the dimension has no generator.
     */
    private final String progress;
    /**
     * Index of the four-tier page shown; init clamps it to the list size.
     */
    private int page;
    private String message = "";
    /**
     * True while a save waits on the server thread; it disables every widget and blocks onClose.
     */
    private boolean saving;

    /**
     * Prefixes every key with "spcg.", so tr("save") looks up the translation key "spcg.save".
     */
    public static Component tr(String key, Object... args) {
        return Component.translatable("spcg." + key, args);
    }

    public static void open(Screen parent) {
        var mc = Minecraft.getInstance();
        var server = mc.getSingleplayerServer();
        // Returns without a screen when there is no integrated server or the client player may not
        // edit.
        if (server == null || !GeneratorAccess.canEdit(mc.player)) return;
        // Id, position and dimension are read on the client thread before handing off, because the
        // lambda below runs on the server thread.
        var playerId = mc.player.getUUID();
        var pos = mc.player.blockPosition();
        var dimension = mc.level.dimension().identifier().toString();
        server.execute(() -> {
            // Permission is checked again on the server thread against the server's own player
            // object, looked up by UUID.
            if (!GeneratorAccess.canEdit(server.getPlayerList().getPlayer(playerId))) return;
            var s = SpCobbleGen.store(server);
            // Without a store, a Notice carrying the server's error text is shown instead of the
            // editor.
            if (s == null) {
                String error = SpCobbleGen.error(server);
                mc.execute(() -> mc.gui.setScreen(new Notice(parent, error)));
                return;
            }
            // The screen edits whatever copyConfig returns, not s.data.config.
            var copy = s.copyConfig();
            String prefix = dimension + "/";
            // Generator keys are "<dimension>/<packed BlockPos>"; pick the closest one in the player's dimension.
            var nearest = s.data.generators.entrySet().stream()
                    .filter(e -> e.getKey().startsWith(prefix))
                    .min(Comparator.comparingDouble(e -> BlockPos.of(Long.parseLong(e.getKey().substring(prefix.length()))).distSqr(pos)))
                    .orElse(null);
            // Built as "x, y, z | mined | tier name", for example "10, 64, -3 | 250 | Level 2",
            // with the tier picked by the copied config for that mined count.
            String info = "";
            if (nearest != null) {
                var at = BlockPos.of(Long.parseLong(nearest.getKey().substring(prefix.length())));
                info = at.getX() + ", " + at.getY() + ", " + at.getZ() + " | "
                        + nearest.getValue().mined + " | " + copy.tier(nearest.getValue().mined).name;
            }
            // Effectively final copy of info so the lambda below can capture it.
            String snapshot = info;
            // Screens may only be set on the client thread, so the result is handed back through
            // mc.execute.
            mc.execute(() -> mc.gui.setScreen(new ConfigScreen(parent, copy, snapshot)));
        });
    }

    /**
     * original is taken here, before any edit; save succeeds only while the stored config still
     * serializes to exactly this string.
     */
    private ConfigScreen(Screen parent, GeneratorConfig draft, String progress) {
        super(Component.literal("SP Cobble GEN"));
        this.parent = parent; this.draft = draft; this.progress = progress;
        original = WorldStore.JSON.toJson(draft);
    }

    /**
     * Every button is 20 pixels high and is registered as a widget, so rebuildWidgets clears and
     * recreates it.
     */
    private Button button(Component text, int x, int y, int w, Runnable action) {
        return addRenderableWidget(Button.builder(text, b -> action.run()).bounds(x, y, w, 20).build());
    }

    @Override protected void init() {
        // All controls sit in a 300-pixel column centred on the screen.
        int x = width / 2 - 150;
        // Rebuilding after the toggle makes the label show the new state.
        button(tr(draft.enabled ? "enabled" : "disabled"), x, 28, 94, () -> { draft.enabled = !draft.enabled; rebuildWidgets(); });
        // The skill editor gets this screen as its parent and the draft's skills object to edit.
        button(tr("skills.settings"), x + 103, 28, 94, () -> minecraft.gui.setScreen(new SkillEditor(this, draft.skills)));
        button(tr("addLevel"), x + 206, 28, 94, () -> {
            // Adding stops at 128 tiers.
            if (draft.tiers.size() >= 128) return;
            var t = new GeneratorConfig.Tier();
            t.name = "Level " + (draft.tiers.size() + 1);
            // New threshold is the last tier's plus 100, so a last threshold of 500 gives 600;
            // getLast needs at least one tier, and the disabled remove button on row 0 keeps the
            // first one.
            t.threshold = draft.tiers.getLast().threshold + 100;
            t.ores.add(new GeneratorConfig.Ore("minecraft:cobblestone", 100));
            draft.tiers.add(t);
            // Jumps to the page holding the new tier: with 5 tiers, (5 - 1) / 4 = 1.
            page = (draft.tiers.size() - 1) / 4;
            rebuildWidgets();
        });
        // Keeps page in range after removals: going from 5 tiers to 4 turns page 1 into (4 - 1) /
        // 4 = 0; with no tiers Java's truncating division also gives 0.
        page = Math.max(0, Math.min(page, (draft.tiers.size() - 1) / 4));
        for (int row = 0; row < 4; row++) {
            // Global tier index of this row; the loop stops early on a short last page.
            int i = page * 4 + row;
            if (i >= draft.tiers.size()) break;
            var t = draft.tiers.get(i);
            // The label is cut to 254 pixels so it fits the 266-wide button, and a click opens
            // TierEditor on the same Tier object, so its edits go straight into the draft.
            button(Component.literal(font.plainSubstrByWidth((i + 1) + ". " + t.name + " (" + t.threshold + ")", 254)),
                    x, 55 + row * 24, 266, () -> minecraft.gui.setScreen(new TierEditor(this, t, i)))
                    .setTooltip(Tooltip.create(tr("thresholdHelp", t.threshold)));
            // Removes by the index captured for this row; the rebuild then renumbers the rows and
            // clamps the page.
            var remove = button(Component.literal("×"), x + 272, 55 + row * 24, 28, () -> {
                draft.tiers.remove(i); rebuildWidgets();
            });
            // The first tier can never be removed.
            remove.active = i > 0;
        }
        // Next is active only if tiers remain beyond this page, for example page 0 with 5 tiers
        // gives 4 < 5.
        button(Component.literal("<"), x, 153, 35, () -> { page--; rebuildWidgets(); }).active = page > 0;
        button(Component.literal(">"), x + 265, 153, 35, () -> { page++; rebuildWidgets(); }).active = (page + 1) * 4 < draft.tiers.size();
        // The label shows the current radius, and it updates when HudEditor returns because init
        // runs again.
        button(tr("hudSettings", draft.hudRadius), x + 45, 153, 210, () -> minecraft.gui.setScreen(new HudEditor(this)));
        button(tr("save"), x, height - 28, 145, this::save).active = !saving;
        button(tr("cancel"), x + 155, height - 28, 145, this::onClose).active = !saving;
        // While saving, every widget already added, tier rows included, is switched off, not only
        // Save and Cancel.
        if (saving) children().forEach(child -> {
            if (child instanceof AbstractWidget widget) widget.active = false;
        });
    }

    private void save() {
        // Client-side checks give quick feedback; the server thread repeats them before storing.
        if (!GeneratorAccess.canEdit(minecraft.player)) { message = tr("noEditPermission").getString(); return; }
        // Any validation failure shows the exception's message and leaves the draft untouched.
        try { draft.validate(SpCobbleGen::validBlock, SpCobbleGen::validItem); }
        catch (Exception e) { message = e.getMessage(); return; }
        var server = minecraft.getSingleplayerServer();
        if (server == null) { message = "World closed."; return; }
        // The flag is set and the widgets rebuilt before handing off, so the screen is locked
        // while the server works.
        saving = true;
        rebuildWidgets();
        var playerId = minecraft.player.getUUID();
        // The JSON round trip gives the server thread its own GeneratorConfig instance instead of
        // the one this screen holds.
        var copy = WorldStore.JSON.fromJson(WorldStore.JSON.toJson(draft), GeneratorConfig.class);
        server.execute(() -> {
            try {
                // Permission can change while the screen is open, so it is checked again on the
                // server thread.
                if (!GeneratorAccess.canEdit(server.getPlayerList().getPlayer(playerId)))
                    throw new IllegalStateException(tr("noEditPermission").getString());
                // The copy is validated again on the server thread before it is stored.
                copy.validate(SpCobbleGen::validBlock, SpCobbleGen::validItem);
                var s = SpCobbleGen.store(server);
                if (s == null) throw new IllegalStateException(SpCobbleGen.error(server));
                // Refuse to overwrite a config that changed since this screen was opened.
                if (!WorldStore.JSON.toJson(s.data.config).equals(original))
                    throw new IllegalArgumentException(tr("skills.stale").getString());
                // Reached only after the permission, validation, store and stale checks have all
                // passed.
                s.replaceConfig(copy);
                // Success returns to the parent on the client thread and clears the lock.
                minecraft.execute(() -> {
                    saving = false; minecraft.gui.setScreen(parent);
                });
            } catch (Exception e) {
                // Any failure comes back to the client thread, shows its message and rebuilds,
                // which re-enables the widgets.
                minecraft.execute(() -> {
                    saving = false; message = e.getMessage(); rebuildWidgets();
                });
            }
        });
    }

    /**
     * Ignored during a save, so Escape cannot leave while the result is pending.
     */
    @Override public void onClose() { if (!saving) minecraft.gui.setScreen(parent); }

    /**
     * Draws the title, the nearest-generator line when there is one, and the last message in
     * orange above the bottom buttons.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float delta) {
        super.extractRenderState(g, x, y, delta);
        g.centeredText(font, title, width / 2, 10, -1);
        if (!progress.isEmpty()) g.centeredText(font,
                Component.literal(font.plainSubstrByWidth(tr("nearest", progress).getString(), width - 16)),
                width / 2, 181, 0xFFBBBBBB);
        g.centeredText(font, Component.literal(font.plainSubstrByWidth(message, width - 12)), width / 2, height - 42, 0xFFFFAA66);
    }

    /**
     * Edits the HUD fields of the parent's draft; the two effect toggles are kept locally and
     * written only on Apply, so Cancel drops them.
     */
    private static final class HudEditor extends Screen {
        private final ConfigScreen parent;
        private EditBox radius;
        private EditBox label;
        private EditBox maxLabel;
        private boolean chestEffects;
        private boolean levelEffects;
        private String error = "";

        HudEditor(ConfigScreen parent) {
            super(tr("hudTitle"));
            this.parent = parent;
            chestEffects = parent.draft.chestEffects;
            levelEffects = parent.draft.levelEffects;
        }

        @Override protected void init() {
            // The radius box allows three characters, enough for the 0–256 range Apply checks.
            radius = addRenderableWidget(new EditBox(
                    font, width / 2 + 65, 32, 85, 20, tr("hudRadius")));
            radius.setMaxLength(3);
            radius.setValue(Integer.toString(parent.draft.hudRadius));
            radius.setTooltip(Tooltip.create(tr("hudRange")));

            label = addRenderableWidget(new EditBox(
                    font, width / 2 - 150, 72, 300, 20, tr("hudText")));
            label.setMaxLength(160);
            label.setValue(parent.draft.hudText);
            label.setHint(tr("hudAuto"));
            label.setTooltip(Tooltip.create(tr("hudTokens")));

            maxLabel = addRenderableWidget(new EditBox(
                    font, width / 2 - 150, 112, 300, 20, tr("hudMaxText")));
            maxLabel.setMaxLength(160);
            maxLabel.setValue(parent.draft.hudMaxText);
            maxLabel.setHint(tr("hudAuto"));
            maxLabel.setTooltip(Tooltip.create(tr("hudTokens")));

            // The toggles change their own label without a rebuild; the local flags keep the
            // choice if init runs again.
            addRenderableWidget(Button.builder(tr("chestEffects", tr(chestEffects ? "enabled" : "disabled")),
                    b -> { chestEffects = !chestEffects;
                        b.setMessage(tr("chestEffects", tr(chestEffects ? "enabled" : "disabled"))); })
                    .bounds(width / 2 - 150, 163, 145, 20).build());
            addRenderableWidget(Button.builder(tr("levelEffects", tr(levelEffects ? "enabled" : "disabled")),
                    b -> { levelEffects = !levelEffects;
                        b.setMessage(tr("levelEffects", tr(levelEffects ? "enabled" : "disabled"))); })
                    .bounds(width / 2 + 5, 163, 145, 20).build());

            // Every input is checked before any field is written, so a rejected Apply leaves the
            // draft as it was.
            addRenderableWidget(Button.builder(tr("apply"), b -> {
                try {
                    // NumberFormatException extends IllegalArgumentException, so text such as
                    // "abc" reaches the catch below like an out-of-range "300".
                    int value = Integer.parseInt(radius.getValue());
                    if (value < 0 || value > 256) throw new IllegalArgumentException();
                    if (!GeneratorConfig.validHudText(label.getValue())
                            || !GeneratorConfig.validHudText(maxLabel.getValue()))
                        throw new IllegalArgumentException();
                    parent.draft.hudText = label.getValue();
                    parent.draft.hudMaxText = maxLabel.getValue();
                    parent.draft.chestEffects = chestEffects;
                    parent.draft.levelEffects = levelEffects;
                    parent.draft.hudRadius = value;
                    onClose();
                } catch (IllegalArgumentException e) {
                    // Every failure, including rejected HUD text, shows the same hudRange message.
                    error = tr("hudRange").getString();
                }
            }).bounds(width / 2 - 150, height - 28, 145, 20).build());
            addRenderableWidget(Button.builder(tr("cancel"), b -> onClose())
                    .bounds(width / 2 + 5, height - 28, 145, 20).build());
            setInitialFocus(radius);
        }

        /**
         * Returns to ConfigScreen, whose init reruns so the HUD button shows the new radius.
         */
        @Override public void onClose() { minecraft.gui.setScreen(parent); }

        @Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float d) {
            super.extractRenderState(g, x, y, d);
            g.centeredText(font, title, width / 2, 12, -1);
            g.text(font, tr("hudRadius"), width / 2 - 150, 38, -1);
            g.text(font, tr("hudText"), width / 2 - 150, 58, -1);
            g.text(font, tr("hudMaxText"), width / 2 - 150, 98, -1);
            g.centeredText(font, tr("hudExample"), width / 2, 140, 0xFFBBBBBB);
            g.centeredText(font, Component.literal(error), width / 2, height - 42, 0xFFFFAA66);
        }
    }

    /**
     * Shows the server's error text when open finds no store, with a single Back button.
     */
    private static final class Notice extends Screen {
        private final Screen parent;
        private final String message;

        Notice(Screen parent, String message) {
            super(Component.literal("SP Cobble GEN"));
            this.parent = parent;
            this.message = message;
        }

        @Override protected void init() {
            addRenderableWidget(Button.builder(tr("back"), b -> onClose())
                    .bounds(width / 2 - 75, height - 30, 150, 20).build());
        }

        @Override public void onClose() { minecraft.gui.setScreen(parent); }

        @Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float d) {
            super.extractRenderState(g, x, y, d);
            // The message is cut to the screen width minus 20 pixels.
            g.centeredText(font, Component.literal(font.plainSubstrByWidth(message, width - 20)),
                    width / 2, 40, 0xFFFFAA66);
        }
    }

    /**
     * Edits one tier in place on three tabs: 0 for name, threshold and chest chance, 1 for
     * weighted blocks, 2 for loot entries; index marks the first tier, whose threshold is locked.
     */
    private static final class TierEditor extends Screen {
        private final ConfigScreen root;
        private final GeneratorConfig.Tier tier;
        private final int index;
        private int tab;
        private int page;
        private EditBox name;
        private EditBox threshold;
        private EditBox chest;
        private String error = "";

        TierEditor(ConfigScreen root, GeneratorConfig.Tier tier, int index) {
            super(Component.literal(tier.name));
            this.root = root; this.tier = tier; this.index = index;
        }

        private Button button(Component text, int x, int y, int w, Runnable run) {
            return addRenderableWidget(Button.builder(text, b -> run.run()).bounds(x, y, w, 20).build());
        }

        private EditBox field(String value, int x, int y, int w, String label) {
            var e = new EditBox(font, x, y, w, 20, tr(label));
            e.setMaxLength(80);
            e.setValue(value);
            e.setTooltip(Tooltip.create(tr(label)));
            return addRenderableWidget(e);
        }

        @Override protected void init() {
            int x = width / 2 - 150;
            for (int i = 0; i < 3; i++) {
                int n = i;
                // Changing tab first commits the settings fields, so invalid input keeps the user
                // on tab 0; the current tab's button is disabled.
                button(tr(new String[] {"settings", "blocks", "loot"}[i]), x + i * 102, 28, 96, () -> {
                    if (!commitFields()) return;
                    tab = n; page = 0; rebuildWidgets();
                }).active = tab != i;
            }
            // The fields are cleared so commitFields can tell that the settings tab is not shown.
            name = threshold = null;
            chest = null;
            if (tab != 0) {
                // Block tab counts ores, loot tab counts loot entries.
                int count = tab == 1 ? tier.ores.size() : tier.loot.size();
                // Clamps to the last page of the list, for example 9 entries allow pages 0 to 2.
                page = Math.max(0, Math.min(page, Math.max(0, (count - 1) / 4)));
                for (int r = 0; r < 4; r++) {
                    int n = page * 4 + r;
                    if (n >= count) break;
                    String id = tab == 1 ? tier.ores.get(n).id : tier.loot.get(n).id;
                    // Ores show their share of the total weight, so weights 30 and 10 give 75.0%
                    // and 25.0%; loot shows "min–max / chance%", for example "1–3 / 50.0%".
                    String value = tab == 1
                            ? String.format(Locale.ROOT, "%.1f%%", tier.ores.get(n).weight
                                / tier.ores.stream().mapToDouble(o -> o.weight).sum() * 100)
                            : tier.loot.get(n).min + "–" + tier.loot.get(n).max
                                + " / " + tier.loot.get(n).chance + "%";
                    // A click opens EntryEditor on index n of the list for the current tab.
                    button(Component.literal(font.plainSubstrByWidth(id, 170) + " " + value),
                            x, 55 + r * 24, 266, () -> minecraft.gui.setScreen(new EntryEditor(this, n)))
                            .setTooltip(Tooltip.create(Component.literal(id + " | " + value)));
                    // Removes from the list for the current tab, then rebuilds so the percentages
                    // and paging are recomputed.
                    button(Component.literal("×"), x + 272, 55 + r * 24, 28, () -> {
                        if (tab == 1) tier.ores.remove(n); else tier.loot.remove(n);
                        rebuildWidgets();
                    });
                }
                button(Component.literal("<"), x, 153, 35, () -> { page--; rebuildWidgets(); }).active = page > 0;
                // Opens Picker on blocks for tab 1 and items for tab 2; the callback adds an ore
                // with weight 10 or a new Loot entry, jumps to the last page and returns here,
                // which reruns init.
                button(tr("add"), x + 45, 153, 210, () -> minecraft.gui.setScreen(new Picker(this, tab == 1, id -> {
                    if (tab == 1) tier.ores.add(new GeneratorConfig.Ore(id, 10));
                    else tier.loot.add(new GeneratorConfig.Loot(id));
                    page = ((tab == 1 ? tier.ores.size() : tier.loot.size()) - 1) / 4;
                    minecraft.gui.setScreen(this);
                }))).active = count < (tab == 1 ? 512 : 27);
                button(Component.literal(">"), x + 265, 153, 35, () -> { page++; rebuildWidgets(); }).active = (page + 1) * 4 < count;
            } else {
                name = field(tier.name, x + 130, 62, 170, "name");
                threshold = field(Long.toString(tier.threshold), x + 130, 96, 170, "threshold");
                // The first tier's threshold is fixed.
                threshold.setEditable(index != 0);
                // Chest chance is shown with Double.toString and read back in commitFields.
                chest = field(Double.toString(tier.chestChance), x + 130, 130, 170, "chestChance");
            }
            button(tr("back"), x, height - 28, 300, this::onClose);
        }

        /**
         * Returns true without touching the tier unless the settings fields are shown.
         */
        private boolean commitFields() {
            if (tab != 0 || name == null) return true;
            try {
                long n = Long.parseLong(threshold.getValue());
                // A comma is taken as the decimal mark, so "12,5" parses as 12.5.
                double p = Double.parseDouble(chest.getValue().replace(',', '.'));
                // The name must be non-blank and at most 60 characters, the threshold zero or
                // more, and the chest chance a finite value from 0 to 100.
                if (name.getValue().isBlank() || name.getValue().length() > 60
                        || n < 0 || !Double.isFinite(p) || p < 0 || p > 100)
                    throw new IllegalArgumentException();
                // Fields are written only after every check has passed.
                tier.name = name.getValue();
                tier.threshold = n;
                tier.chestChance = p;
                error = "";
                return true;
            } catch (Exception e) {
                // Returning false keeps the user on the settings tab or screen until the input is
                // fixed.
                error = tr("invalid").getString();
                return false;
            }
        }

        @Override public void onClose() {
            // Invalid settings keep this screen open instead of returning to the tier list.
            if (commitFields()) minecraft.gui.setScreen(root);
        }

        @Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float d) {
            super.extractRenderState(g, x, y, d);
            g.centeredText(font, Component.literal(tier.name), width / 2, 10, -1);
            // Labels are drawn only on the settings tab, the only tab with text fields.
            if (tab == 0) {
                int left = width / 2 - 150;
                g.text(font, tr("name"), left, 68, -1);
                g.text(font, tr("threshold"), left, 102, -1);
                g.text(font, tr("chestChance"), left, 136, -1);
            }
            g.centeredText(font, Component.literal(error), width / 2, height - 42, 0xFFFFAA66);
        }
    }

    /**
     * Edits one ore weight on tab 1, or one loot entry on tab 2, chosen by index in the parent's
     * list for its current tab.
     */
    private static final class EntryEditor extends Screen {
        private final TierEditor parent;
        private final int index;
        private EditBox primary;
        private EditBox maxField;
        private EditBox chanceField;
        private String error = "";

        EntryEditor(TierEditor parent, int index) {
            // The title is fixed from the parent's tab when the editor is created.
            super(tr(parent.tab == 1 ? "weight" : "lootEntry"));
            this.parent = parent; this.index = index;
        }

        private EditBox field(String value, int y, String label) {
            var f = new EditBox(font, width / 2 - 10, y, 160, 20, tr(label));
            // Inputs are limited to 16 characters.
            f.setMaxLength(16);
            f.setValue(value);
            return addRenderableWidget(f);
        }

        @Override protected void init() {
            // On the block tab only primary is made; maxField and chanceField stay null and are
            // read only on the loot branch.
            if (parent.tab == 1) primary = field(Double.toString(parent.tier.ores.get(index).weight), 75, "weight");
            else {
                var l = parent.tier.loot.get(index);
                primary = field(Integer.toString(l.min), 75, "min");
                maxField = field(Integer.toString(l.max), 105, "max");
                chanceField = field(Double.toString(l.chance), 135, "itemChance");
            }
            addRenderableWidget(Button.builder(tr("apply"), b -> apply())
                    .bounds(width / 2 - 150, height - 28, 145, 20).build());
            addRenderableWidget(Button.builder(tr("cancel"), b -> onClose())
                    .bounds(width / 2 + 5, height - 28, 145, 20).build());
        }

        private void apply() {
            try {
                if (parent.tab == 1) {
                    // A comma is accepted as the decimal mark, as in TierEditor.
                    double w = Double.parseDouble(primary.getValue().replace(',', '.'));
                    // A weight must be finite, above 0 and at most 1,000,000, so "0" is rejected.
                    if (!Double.isFinite(w) || w <= 0 || w > 1E06)
                        throw new IllegalArgumentException();
                    parent.tier.ores.get(index).weight = w;
                } else {
                    int min = Integer.parseInt(primary.getValue());
                    int max = Integer.parseInt(maxField.getValue());
                    double chance = Double.parseDouble(chanceField.getValue().replace(',', '.'));
                    // Loot needs 1 ≤ min ≤ max ≤ 64 and a finite chance from 0 to 100; parse
                    // failures reach the same catch.
                    if (min < 1 || max < min || max > 64
                            || !Double.isFinite(chance) || chance < 0 || chance > 100)
                        throw new IllegalArgumentException();
                    var l = parent.tier.loot.get(index);
                    l.min = min; l.max = max; l.chance = chance;
                }
                // Returns to TierEditor, whose init reruns and recomputes the percentages.
                onClose();
            } catch (Exception e) {
                error = tr("invalid").getString();
            }
        }

        @Override public void onClose() { minecraft.gui.setScreen(parent); }

        @Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float d) {
            super.extractRenderState(g, x, y, d);
            g.centeredText(font, title, width / 2, 12, -1);
            // The id is read from the parent's list on every frame.
            String id = parent.tab == 1 ? parent.tier.ores.get(index).id : parent.tier.loot.get(index).id;
            g.centeredText(font, Component.literal(font.plainSubstrByWidth(id, width - 20)),
                    width / 2, 43, 0xFFBBBBBB);
            g.text(font, tr(parent.tab == 1 ? "weight" : "min"), width / 2 - 150, 81, -1);
            if (parent.tab == 2) {
                g.text(font, tr("max"), width / 2 - 150, 111, -1);
                g.text(font, tr("itemChance"), width / 2 - 150, 141, -1);
            }
            g.centeredText(font, Component.literal(error), width / 2, height - 42, 0xFFFFAA66);
        }
    }

    /**
     * Searchable list of registry ids that hands the chosen one to a callback; it does not close
     * itself, so the callback decides which screen comes next.
     */
    static final class Picker extends Screen {
        private final Screen parent;
        private final Consumer<String> selected;
        private final List<String> all;
        private String query = "";
        private int page;
        private List<String> filtered = List.of();
        private final List<Button> rows = new ArrayList<>();
        private Button prev;
        private Button next;

        Picker(Screen parent, boolean blocks, Consumer<String> selected) {
            super(tr("choose"));
            this.parent = parent; this.selected = selected;
            // Built once per Picker from the string form of each block or item registry key,
            // filtered by the validBlock or validItem check and sorted.
            all = (blocks ? BuiltInRegistries.BLOCK.keySet().stream()
                    : BuiltInRegistries.ITEM.keySet().stream())
                    .map(Object::toString)
                    .filter(blocks ? SpCobbleGen::validBlock : SpCobbleGen::validItem)
                    .sorted().toList();
        }

        @Override protected void init() {
            int x = width / 2 - 150;
            // Recreated on each init with the saved query, so a rebuild keeps the search text.
            var search = addRenderableWidget(new EditBox(font, x, 30, 300, 20, tr("search")));
            search.setMaxLength(120);
            search.setValue(query);
            search.setHint(tr("search"));
            // Cleared because init can run again and the old buttons are removed by the rebuild.
            rows.clear();
            for (int i = 0; i < 5; i++) {
                int n = i;
                rows.add(addRenderableWidget(Button.builder(Component.empty(), b -> {
                    // The index is worked out at click time from the current page, so the five
                    // buttons serve every page.
                    int idx = page * 5 + n;
                    if (idx < filtered.size()) selected.accept(filtered.get(idx));
                }).bounds(x, 57 + i * 23, 300, 20).build()));
            }
            prev = addRenderableWidget(Button.builder(Component.literal("<"), b -> { page--; refresh(); })
                    .bounds(x, 175, 35, 20).build());
            next = addRenderableWidget(Button.builder(Component.literal(">"), b -> { page++; refresh(); })
                    .bounds(x + 265, 175, 35, 20).build());
            addRenderableWidget(Button.builder(tr("back"), b -> onClose())
                    .bounds(x, height - 28, 300, 20).build());
            // The responder is set after setValue, so restoring the saved query does not reset the
            // page; any later typing returns to page 0.
            search.setResponder(q -> { query = q; page = 0; refresh(); });
            // Fills the row labels and paging buttons for the initial query.
            refresh();
            setInitialFocus(search);
        }

        private void refresh() {
            // The query is lowercased and matched as a substring anywhere in the id, so "Stone"
            // matches "minecraft:stone".
            filtered = all.stream()
                    .filter(id -> id.contains(query.toLowerCase(Locale.ROOT)))
                    .toList();
            // Clamps to the last page of the results, for example 12 results allow pages 0 to 2.
            page = Math.max(0, Math.min(page, Math.max(0, (filtered.size() - 1) / 5)));
            for (int i = 0; i < rows.size(); i++) {
                int idx = page * 5 + i;
                var row = rows.get(i);
                // Rows past the end of the results are hidden.
                row.visible = idx < filtered.size();
                if (row.visible) row.setMessage(Component.literal(
                        font.plainSubstrByWidth(filtered.get(idx), 286)));
            }
            prev.active = page > 0;
            next.active = (page + 1) * 5 < filtered.size();
        }

        @Override public void onClose() { minecraft.gui.setScreen(parent); }

        @Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float d) {
            super.extractRenderState(g, x, y, d);
            g.centeredText(font, title, width / 2, 10, -1);
            // Pages are rounded up, so 12 results give (12 + 4) / 5 = 3; no results still show
            // "1/1 (0)".
            g.centeredText(font, Component.literal((page + 1) + "/" + Math.max(1, (filtered.size() + 4) / 5) + " (" + filtered.size() + ")"),
                    width / 2, 181, 0xFFBBBBBB);
        }
    }
}
