/*
 * Admin screen for placing and wording the generator HUD: it reads the current HUD fields from the
 * admin view's sp_cobble_gen module, keeps them as strings in a map, and mirrors them onto a
 * preview frame drawn live behind the controls. Sliders and edit boxes change the map and call
 * sync(), which updates the preview's position, radius and label. Saving sends the map with the
 * revision captured at open and disables every widget; tick() then waits for a new admin view. A
 * reply starting with "Saved" returns to the parent screen, any other reply is shown, and after
 * 100 ticks a timeout message appears.
 */
package dev.ralvifen.spcobblegen.client;

import dev.ralvifen.spcobblegen.GeneratorHud;
import dev.ralvifen.spcobblegen.WorldStore;
import dev.ralvifen.spcore.admin.AdminNetwork;
import dev.ralvifen.spcore.api.admin.AdminPanel;
import dev.ralvifen.spcore.client.AdminClient;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class HudPositionScreen extends Screen {
    private final Screen parent;
    private final Map<String, String> values = new HashMap<>();
    /**
     * Captured when the screen opens and sent unchanged with the save.
     */
    private final String revision;
    private final GeneratorHud.View preview;
    /**
     * The admin view at save time; tick() treats any different instance as the server's reply.
     */
    private AdminNetwork.View submitted;
    private boolean pending, onlyPreview;
    private int ticks, left;
    private String message = "";

    public HudPositionScreen(Screen parent) {
        super(Component.literal("Cobble GEN HUD"));
        this.parent = parent;
        var state = AdminClient.view;
        // Opening without an authorized admin view fails at construction instead of showing empty
        // fields.
        if (state == null || !state.authorized) throw new IllegalArgumentException("Administrator permission required.");
        revision = state.revisions.get("sp_cobble_gen");
        AdminPanel.Module module = state.modules.stream().filter(m -> m.id().equals("sp_cobble_gen")).findFirst().orElseThrow();
        // Only the first row of the hud page is read; each field's id and value become one entry
        // in values.
        module.pages().stream().filter(p -> p.id().equals("hud")).findFirst().orElseThrow().rows().getFirst().fields()
            .forEach(f -> values.put(f.id(), f.value()));
        // A JSON round trip copies the live frame, so preview edits never change what CobbleHud
        // renders.
        if (CobbleHud.view != null && CobbleHud.view.visible) preview = WorldStore.JSON.fromJson(WorldStore.JSON.toJson(CobbleHud.view), GeneratorHud.View.class);
        else {
            preview = new GeneratorHud.View(); preview.name = "Level 2"; preview.level = 2; preview.current = 120;
            preview.required = 400; preview.total = 220; preview.progress = .3F; preview.points = 3; preview.pointProgress = 20; preview.blocksPerPoint = 100;
        }
        sync();
    }

    private static Component tr(String key) { return ConfigScreen.tr("hudEditor." + key); }
    private void button(Component label, int x, int y, int w, Runnable run) { addRenderableWidget(Button.builder(label, b -> run.run()).bounds(x, y, w, 20).build()); }
    private void slider(String label, int y, int initial, int min, int max, IntConsumer change) {
        // The initial position maps to 0..1; max - min is floored at 1 so a zero-width range does
        // not divide by zero.
        addRenderableWidget(new AbstractSliderButton(left + 6, y, 148, 20, Component.literal(label + ": " + initial), Math.clamp((initial - min) / (double) Math.max(1, max - min), 0, 1)) {
            @Override protected void updateMessage() { setMessage(Component.literal(label + ": " + Math.round(min + value * (max - min)))); }
            // The slider fraction is mapped back to the range and rounded, e.g. .5 on 0..256 gives
            // radius 128.
            @Override protected void applyValue() { change.accept((int) Math.round(min + value * (max - min))); sync(); }
        });
    }
    // Applies the edited values to the preview and fills the label template
    private void sync() {
        // Integer.parseInt throws on non-numeric text, so the offset and radius fields must hold
        // whole numbers.
        preview.anchor = values.get("hudAnchor"); preview.offsetX = Integer.parseInt(values.get("hudOffsetX"));
        preview.offsetY = Integer.parseInt(values.get("hudOffsetY")); preview.radius = Integer.parseInt(values.get("hudRadius"));
        // The max template is used when required is 0, matching how CobbleHud picks its label.
        String template = values.get(preview.required == 0 ? "hudMaxText" : "hudText");
        Map<String, String> tokens = Map.of("level", preview.level + "", "name", preview.name, "current", preview.current + "",
            "required", preview.required + "", "total", preview.total + "", "remaining", Math.max(0, preview.required - preview.current) + "");
        Matcher matcher = Pattern.compile("\\{(level|name|current|required|total|remaining)\\}").matcher(template);
        // quoteReplacement keeps a name containing $ or a backslash from being read as a group
        // reference; unknown braces stay as typed.
        preview.label = matcher.replaceAll(m -> Matcher.quoteReplacement(tokens.get(m.group(1))));
    }

    @Override protected void init() {
        CobbleHud.Bounds b = CobbleHud.bounds(width, height, preview);
        // Controls go on the side away from the panel: a panel in the left third puts them at the
        // right edge.
        left = b.x() < width / 3 ? width - 166 : 6;
        if (onlyPreview) {
            button(tr("controls"), width / 2 - 75, height - 26, 150, () -> { onlyPreview = false; rebuildWidgets(); });
            return;
        }
        // Moving X switches the anchor to TOP_LEFT, so the slider value becomes the panel's
        // absolute left edge; it starts at the current clamped x.
        slider("X", 30, b.x(), 4, Math.max(4, width - b.width() - 4), v -> { values.put("hudAnchor", "TOP_LEFT"); values.put("hudOffsetX", v + ""); });
        slider("Y", 54, b.y(), 4, Math.max(4, height - b.height() - 4), v -> values.put("hudOffsetY", v + ""));
        slider(tr("radius").getString(), 78, preview.radius, 0, 256, v -> values.put("hudRadius", v + ""));
        EditBox label = addRenderableWidget(new EditBox(font, left + 6, 119, 148, 20, tr("label"))); label.setMaxLength(160); label.setValue(values.get("hudText")); label.setResponder(s -> { values.put("hudText", s); sync(); });
        EditBox max = addRenderableWidget(new EditBox(font, left + 6, 155, 148, 20, tr("max"))); max.setMaxLength(160); max.setValue(values.get("hudMaxText")); max.setResponder(s -> { values.put("hudMaxText", s); sync(); });
        button(tr("save"), left + 6, 184, 72, this::save);
        button(tr("cancel"), left + 82, 184, 72, this::onClose);
        button(tr("preview"), left + 6, 208, 148, () -> { onlyPreview = true; rebuildWidgets(); });
        // While a save is pending, rebuilt widgets stay disabled so the values cannot change
        // mid-request.
        if (pending) for (GuiEventListener child : children()) if (child instanceof AbstractWidget w) w.active = false;
    }

    private void save() {
        if (pending) return;
        // The view is captured before sending so a reply that replaces it can be detected.
        pending = true; ticks = 0; submitted = AdminClient.view;
        AdminClient.send("sp_cobble_gen", "hud", "configure", "hud", Map.copyOf(values), revision);
        rebuildWidgets();
    }

    @Override public void tick() {
        // Losing admin access closes the screen entirely, even mid-save.
        if (AdminClient.view == null || !AdminClient.view.authorized) { minecraft.gui.setScreen(null); return; }
        if (!pending) return;
        // A new admin view means the server answered the save request
        if (AdminClient.view != submitted) {
            pending = false; message = AdminClient.view.message;
            if (message.startsWith("Saved")) { minecraft.gui.setScreen(parent); return; }
            rebuildWidgets();
        } else if (++ticks > 100) { pending = false; message = tr("timeout").getString(); rebuildWidgets(); }
    }

    /**
     * Escape does nothing while a save awaits its reply; tick() then closes the screen or
     * re-enables it.
     */
    @Override public void onClose() { if (!pending) minecraft.gui.setScreen(parent); }
    @Override public boolean isPauseScreen() { return false; }
    @Override public void extractBackground(GuiGraphicsExtractor g, int x, int y, float d) { }
    @Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float d) {
        CobbleHud.draw(g, preview, 6);
        if (!onlyPreview) {
            g.fill(left, 5, left + 160, 232, 0xE8172522); g.fill(left, 5, left + 2, 232, 0xFFE7C76C);
            g.text(font, title, left + 6, 12, 0xFFE7C76C);
            g.text(font, tr("label"), left + 6, 108, 0xFFDFE9DD); g.text(font, tr("max"), left + 6, 144, 0xFFDFE9DD);
        }
        if (!message.isEmpty()) g.text(font, font.plainSubstrByWidth(message, width - 12), 6, height - 10, 0xFFFFB66B);
        super.extractRenderState(g, x, y, d);
    }
}
