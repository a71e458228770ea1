/*
 * Builds the admin panel for the generator's shared settings and writes submitted edits back into
 * them. register() installs one provider whose per-admin page memory is cleared on server stop and
 * on disconnect. snapshot() checks permission and renders the world store's config through panel()
 * into General, HUD, paged Levels, Skills and Resources pages. execute() checks permission again
 * and compares the client's revision with a fresh snapshot. It then either moves the Levels page
 * or runs apply() on a copy of the config, validates the copy against the block and item
 * registries, stores it and refreshes generator status.
 */
package dev.ralvifen.spcobblegen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.ralvifen.spcore.admin.AdminNetwork;
import dev.ralvifen.spcore.admin.AdminWire;
import dev.ralvifen.spcore.api.admin.AdminPanel;
import dev.ralvifen.spcore.api.admin.AdminProvider;
import dev.ralvifen.spcore.api.admin.AdminRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;

public final class CobbleAdmin implements AdminProvider {
	// Levels page currently shown to each admin.
	private final Map<UUID, Integer> pages = new HashMap<>();

	public static void register() {
		CobbleAdmin provider = new CobbleAdmin();
		AdminRegistry.register("sp_cobble_gen", provider);
		// Dropping the page memory when the server stops keeps page indices from one server run
		// out of the next.
		ServerLifecycleEvents.SERVER_STOPPED.register(s -> provider.pages.clear());
		// Removing the entry on disconnect keeps the map from growing with every player, and a
		// returning admin starts again on the first Levels page.
		ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> provider.pages.remove(h.player.getUUID()));
	}

	/**
	 * Every value travels as text via String.valueOf, and apply() parses it back with integer(),
	 * number() or bool().
	 */
	private static AdminPanel.Field field(String id, String name, Object value, int max) {
		return new AdminPanel.Field(id, name, String.valueOf(value), max);
	}

	/**
	 * The offered choices for booleans are exactly "true" and "false", the only two strings bool()
	 * accepts when the form comes back.
	 */
	private static AdminPanel.Field choice(String id, String name, Object value, String... choices) {
		return new AdminPanel.Field(id, name, String.valueOf(value), 24, AdminPanel.Kind.CHOICE, List.of(choices), List.of(), 0, 0);
	}

	/**
	 * List rows are sent as one JSON array string capped at 16384 characters, the same length
	 * rows() rejects on the way back; child fields describe the columns and min/max the row count.
	 */
	private static AdminPanel.Field list(String id, String name, List<Map<String, String>> rows, int min, int max, AdminPanel.Field... child) {
		return new AdminPanel.Field(id, name, AdminWire.JSON.toJson(rows), 16384, AdminPanel.Kind.LIST, List.of(), List.of(child), min, max);
	}

	private static AdminPanel.Row row(String id, String name, String info, List<AdminPanel.Field> fields) {
		return new AdminPanel.Row(id, name, "Settings", "—", "—", "Ready", info, info, "", fields);
	}

	private static AdminPanel.Page page(String id, String title, List<AdminPanel.Row> rows, List<AdminPanel.Action> actions) {
		return new AdminPanel.Page(id, title, rows, actions, "Apply saves shared settings. Cancelling keeps the original values. Earned progress is never reset.");
	}

	private static AdminPanel.Action edit() {
		return new AdminPanel.Action("edit", "Edit", true, List.of());
	}

	/**
	 * Requests from non-admins or from any thread other than the server thread are rejected before
	 * config is read or changed.
	 */
	private static void authorized(ServerPlayer player) {
		if (!AdminNetwork.admin(player) || !player.level().getServer().isSameThread()) {
			throw new IllegalArgumentException("Game-master permission required.");
		}
	}

	@Override
	public AdminPanel.Module snapshot(ServerPlayer player) {
		authorized(player);
		WorldStore store = SpCobbleGen.store(player.level().getServer());
		// A missing store for the current server stops the request instead of rendering an empty
		// panel.
		if (store == null) throw new IllegalArgumentException("Generator data unavailable.");
		// Admins who never paged see the first Levels page.
		return panel(store.data.config, pages.getOrDefault(player.getUUID(), 0));
	}

	public static AdminPanel.Module panel(GeneratorConfig c, int requestedPage) {
		List<AdminPanel.Field> general = List.of(
				choice("enabled", "Generation enabled", c.enabled, "true", "false"),
				field("blocksPerPoint", "Survival blocks per skill point", c.skills.blocksPerPoint, 7),
				field("pointsPerLevel", "Points per level-up", c.skills.pointsPerLevel, 3),
				choice("chestEffects", "Chest sound and particles", c.chestEffects, "true", "false"),
				choice("levelEffects", "Level-up sound and particles", c.levelEffects, "true", "false"));
		List<AdminPanel.Field> hud = List.of(
				field("hudRadius", "Visibility radius (0 hides HUD)", c.hudRadius, 3),
				choice("hudAnchor", "Position", c.hudAnchor, "TOP_RIGHT", "TOP_LEFT", "TOP_CENTER"),
				field("hudOffsetX", "Horizontal inset / center shift (pixels)", c.hudOffsetX, 4),
				field("hudOffsetY", "Top inset (pixels)", c.hudOffsetY, 4),
				field("hudText", "Progress label (blank = automatic)", c.hudText, 160),
				field("hudMaxText", "Maximum-level label", c.hudMaxText, 160));
		ArrayList<AdminPanel.Page> result = new ArrayList<>();
		// The general row carries the config revision, so any config change also changes the
		// snapshot that execute() compares against.
		String fingerprint = AdminWire.revision(c);
		result.add(page("general", "General", List.of(new AdminPanel.Row("general", "Generator rules", "Settings", "—", "—", c.enabled ? "Enabled" : "Disabled", "Control generation, skill points and celebrations.", "Settings apply to every world in this installation.", "", general, Map.of("_revision", fingerprint))), List.of(edit())));
		result.add(page("hud", "HUD", List.of(row("hud", "Nearby generator panel", "Use sliders with live preview. Tokens: {level}, {name}, {current}, {required}, {total}, {remaining}.", hud)), List.of(new AdminPanel.Action("configure", "Edit HUD"))));
		// Clamps the page to the range that has tiers, four per page: with 10 tiers the last page
		// is (10 - 1) / 4 = 2, so a request for 5 shows page 2 and -1 shows page 0.
		int page = Math.max(0, Math.min(requestedPage, (c.tiers.size() - 1) / 4));
		ArrayList<AdminPanel.Row> levels = new ArrayList<>();
		// Row ids are zero-based tier indices, which apply() parses back, while labels count from
		// 1; page 2 of 10 tiers lists indices 8 and 9 as "9." and "10.".
		for (int i = page * 4; i < Math.min(c.tiers.size(), page * 4 + 4); i++) levels.add(row(i + "", (i + 1) + ". " + c.tiers.get(i).name, "Unlocks at " + c.tiers.get(i).threshold + " total mined blocks.", tierFields(c.tiers.get(i))));
		ArrayList<AdminPanel.Action> actions = new ArrayList<>();
		actions.add(edit());
		// Adding is offered only below 128 tiers and while the last threshold can still grow; the
		// form is prefilled from newTier().
		if (c.tiers.size() < 128 && c.tiers.getLast().threshold < Long.MAX_VALUE) actions.add(new AdminPanel.Action("add", "Add level", false, tierFields(newTier(c))));
		actions.add(new AdminPanel.Action("remove", "Remove level", true, List.of()));
		if (page > 0) actions.add(new AdminPanel.Action("previous", "Previous levels"));
		// Next appears only when tiers lie beyond this page: with 8 tiers, page 1 gives (1 + 1) *
		// 4 = 8, which is not below 8, so no Next.
		if ((page + 1) * 4 < c.tiers.size()) actions.add(new AdminPanel.Action("next", "Next levels"));
		result.add(page("levels", "Levels " + (page + 1), levels, actions));
		ArrayList<AdminPanel.Row> skills = new ArrayList<>();
		for (SkillConfig.Skill s : c.skills.skills) {
			ArrayList<Map<String, String>> ranks = new ArrayList<>();
			// Each rank becomes a map of strings matching the ranks list columns declared below.
			for (SkillConfig.Rank v : s.ranks) ranks.add(Map.of("effect", v.effect + "", "points", v.points + "", "item", v.item, "count", v.count + "", "level", v.level + ""));
			ArrayList<String> options = new ArrayList<>(List.of("none"));
			// Prerequisite choices are "none" plus every other skill id, so a skill cannot list
			// itself.
			for (String id : SkillConfig.IDS) if (!id.equals(s.id)) options.add(id);
			skills.add(row(s.id, s.id, "Effects are cumulative totals at each rank, not additions.", List.of(
					new AdminPanel.Field("prerequisite", "Prerequisite", s.prerequisite.isEmpty() ? "none" : s.prerequisite, 16, AdminPanel.Kind.CHOICE, options, List.of(), 0, 0),
					field("prerequisiteRank", "Prerequisite rank", s.prerequisiteRank, 2),
					list("ranks", "Ranks", ranks, 1, 10, field("effect", "Total effect %", "10", 8), field("points", "Point cost", "1", 6), field("item", "Cost item ID", "minecraft:iron_ingot", 160), field("count", "Item count", "0", 4), field("level", "Generator level", "1", 3)))));
		}
		result.add(page("skills", "Skills", skills, List.of(edit())));
		ArrayList<Map<String, String>> mappings = new ArrayList<>();
		// Each compression entry becomes one input/output row for the mappings list.
		c.skills.compression.forEach((input, output) -> mappings.add(Map.of("input", input, "output", output)));
		result.add(page("resources", "Resources", List.of(row("resources", "Resource jackpots", "Replace one matching drop when the jackpot triggers.", List.of(list("mappings", "Resource mappings", mappings, 0, 128, field("input", "Input item ID", "minecraft:iron_ingot", 160), field("output", "Output item ID", "minecraft:iron_block", 160))))), List.of(edit())));
		return new AdminPanel.Module("sp_cobble_gen", "SP Cobble GEN", "0.5.1", "minecraft:cobblestone", result);
	}

	/**
	 * Template for the Add level form: next ordinal name, a single cobblestone ore, and a
	 * threshold 100 above the last tier.
	 */
	private static GeneratorConfig.Tier newTier(GeneratorConfig c) {
		GeneratorConfig.Tier t = new GeneratorConfig.Tier();
		t.name = "Level " + (c.tiers.size() + 1);
		long last = c.tiers.getLast().threshold;
		// Saturates instead of overflowing: a last threshold of 500 gives 600, one within 100 of
		// Long.MAX_VALUE gives Long.MAX_VALUE.
		t.threshold = last > Long.MAX_VALUE - 100 ? Long.MAX_VALUE : last + 100;
		t.ores.add(new GeneratorConfig.Ore("minecraft:cobblestone", 100.0));
		return t;
	}

	/**
	 * Shared by the level rows and the add action, so both forms expose the same fields that
	 * apply() reads for a tier.
	 */
	private static List<AdminPanel.Field> tierFields(GeneratorConfig.Tier t) {
		ArrayList<Map<String, String>> ores = new ArrayList<>();
		for (GeneratorConfig.Ore o : t.ores) ores.add(Map.of("id", o.id, "weight", o.weight + ""));
		ArrayList<Map<String, String>> loot = new ArrayList<>();
		for (GeneratorConfig.Loot v : t.loot) loot.add(Map.of("id", v.id, "min", v.min + "", "max", v.max + "", "chance", v.chance + ""));
		return List.of(field("name", "Level name", t.name, 60), field("threshold", "Total blocks to unlock", t.threshold, 19), field("chestChance", "Chest chance %", t.chestChance, 12),
				list("ores", "Block pool", ores, 1, 512, field("id", "Registered block ID", "minecraft:cobblestone", 160), field("weight", "Weight", "10", 12)),
				list("loot", "Chest contents", loot, 0, 27, field("id", "Registered item ID", "minecraft:diamond", 160), field("min", "Min", "1", 2), field("max", "Max", "1", 2), field("chance", "Chance %", "100", 12)));
	}

	@Override
	public String execute(ServerPlayer player, String page, String action, String row, Map<String, String> values, String revision) throws Exception {
		authorized(player);
		// Levels and skills accept any row id, other pages need the row id to equal the page id,
		// and an empty HUD configure request passes regardless of row.
		if (!page.equals("levels") && !page.equals("skills") && !page.equals(row) && !(page.equals("hud") && action.equals("configure") && values.isEmpty())) throw new IllegalArgumentException("Unknown row.");
		// A panel built from older settings yields a different revision, so edits from a stale
		// form are refused.
		if (!AdminWire.revision(snapshot(player)).equals(revision)) throw new IllegalArgumentException("Settings changed. Cancel and reload.");
		if (page.equals("hud") && action.equals("configure")) {
			// An empty HUD configure only asks the client to open its local editor; a filled one
			// is saved as a normal edit.
			if (values.isEmpty()) return "Open local editor";
			action = "edit";
		}
		if (page.equals("levels") && (action.equals("previous") || action.equals("next"))) {
			if (!values.isEmpty()) throw new IllegalArgumentException("Unexpected fields.");
			// The stored page is first clamped to the last page that panel() can show, since a
			// removed level can leave it past the end.
			int last = (SpCobbleGen.store(player.level().getServer()).data.config.tiers.size() - 1) / 4;
			// Example: a stored page 3 with last page 1 clamps to 1 and Next stores 2, which
			// panel() clamps back to 1; Previous from 0 stays 0.
			pages.put(player.getUUID(), Math.max(0, Math.min(pages.getOrDefault(player.getUUID(), 0), last) + (action.equals("next") ? 1 : -1)));
			return "Action completed.";
		}
		WorldStore store = SpCobbleGen.store(player.level().getServer());
		// Working on a copy means a parse or validation failure leaves the stored config
		// untouched.
		GeneratorConfig draft = apply(store.copyConfig(), page, action, row, values);
		// Block and item ids are only checked against the registries here, since apply() validates
		// with predicates that accept every id.
		draft.validate(SpCobbleGen::validBlock, SpCobbleGen::validItem);
		store.replaceConfig(draft);
		GeneratorStatus.update(player.level().getServer());
		return "Saved. Shared settings updated; world progress preserved.";
	}

	public static GeneratorConfig apply(GeneratorConfig c, String page, String action, String row, Map<String, String> v) {
		// Edit is allowed on every page, while add and remove are allowed only on the levels page.
		if (!action.equals("edit") && !(page.equals("levels") && (action.equals("add") || action.equals("remove")))) throw new IllegalArgumentException("Unknown action.");
		switch (page) {
			case "general" -> {
				keys(v, "enabled", "blocksPerPoint", "pointsPerLevel", "chestEffects", "levelEffects");
				c.enabled = bool(v, "enabled");
				c.skills.blocksPerPoint = integer(v, "blocksPerPoint");
				c.skills.pointsPerLevel = integer(v, "pointsPerLevel");
				c.chestEffects = bool(v, "chestEffects");
				c.levelEffects = bool(v, "levelEffects");
			}
			case "hud" -> {
				keys(v, "hudRadius", "hudAnchor", "hudOffsetX", "hudOffsetY", "hudText", "hudMaxText");
				c.hudRadius = integer(v, "hudRadius"); c.hudAnchor = v.get("hudAnchor");
				c.hudOffsetX = integer(v, "hudOffsetX"); c.hudOffsetY = integer(v, "hudOffsetY"); c.hudText = v.get("hudText"); c.hudMaxText = v.get("hudMaxText");
			}
			case "levels" -> {
				// Removal takes no fields and refuses index 0 and any index outside the list, so
				// the first tier always remains.
				if (action.equals("remove")) { keys(v); int i = Integer.parseInt(row); if (i <= 0 || i >= c.tiers.size()) throw new IllegalArgumentException("Keep the first level."); c.tiers.remove(i); }
				else {
					keys(v, "name", "threshold", "chestChance", "ores", "loot");
					// A whole new tier is built from the form, so editing replaces every field of
					// the tier at that index; malformed numbers throw NumberFormatException.
					GeneratorConfig.Tier t = new GeneratorConfig.Tier(); t.name = v.get("name"); t.threshold = Long.parseLong(v.get("threshold")); t.chestChance = number(v, "chestChance");
					for (Map<String, String> o : rows(v, "ores", 512)) { keys(o, "id", "weight"); t.ores.add(new GeneratorConfig.Ore(o.get("id"), number(o, "weight"))); }
					for (Map<String, String> o : rows(v, "loot", 27)) { keys(o, "id", "min", "max", "chance"); GeneratorConfig.Loot l = new GeneratorConfig.Loot(o.get("id")); l.min = integer(o, "min"); l.max = integer(o, "max"); l.chance = number(o, "chance"); t.loot.add(l); }
					// Edit uses the row as a list index, so a row outside the tier list fails here
					// rather than appending.
					if (action.equals("add")) c.tiers.add(t); else c.tiers.set(Integer.parseInt(row), t);
				}
			}
			case "skills" -> {
				keys(v, "prerequisite", "prerequisiteRank", "ranks");
				// "none" maps back to an empty prerequisite, mirroring how panel() displays it;
				// ranks are cleared and rebuilt entirely from the submitted list.
				SkillConfig.Skill s = c.skills.skill(row); s.prerequisite = v.get("prerequisite").equals("none") ? "" : v.get("prerequisite"); s.prerequisiteRank = integer(v, "prerequisiteRank"); s.ranks.clear();
				for (Map<String, String> o : rows(v, "ranks", 10)) { keys(o, "effect", "points", "item", "count", "level"); SkillConfig.Rank r = new SkillConfig.Rank(); r.effect = number(o, "effect"); r.points = integer(o, "points"); r.item = o.get("item"); r.count = integer(o, "count"); r.level = integer(o, "level"); s.ranks.add(r); }
			}
			case "resources" -> {
				keys(v, "mappings"); c.skills.compression.clear();
				// The mapping is rebuilt from scratch, and a second row with an input already seen
				// is rejected rather than overwriting the first.
				for (Map<String, String> o : rows(v, "mappings", 128)) { keys(o, "input", "output"); if (c.skills.compression.put(o.get("input"), o.get("output")) != null) throw new IllegalArgumentException("Duplicate input item."); }
			}
			default -> throw new IllegalArgumentException("Unknown page.");
		}
		// Runs the config's own checks with permissive id predicates, so apply() can be used
		// without a running server.
		c.validate(id -> true, id -> true);
		return c;
	}
	/**
	 * The submitted keys must equal the expected set exactly, with no extra, missing or null
	 * values; called with no names it demands an empty map.
	 */
	private static void keys(Map<String, String> v, String... names) { if (v == null || !v.keySet().equals(Set.of(names)) || v.values().stream().anyMatch(Objects::isNull)) throw new IllegalArgumentException("Missing or unknown fields."); }
	private static int integer(Map<String, String> v, String key) { return Integer.parseInt(v.get(key)); }
	/**
	 * Accepts a comma as decimal separator: "12,5" parses as 12.5.
	 */
	private static double number(Map<String, String> v, String key) { return Double.parseDouble(v.get(key).replace(',', '.')); }
	/**
	 * Only the exact strings "true" and "false" pass, since Boolean.parseBoolean would silently
	 * read any other text as false.
	 */
	private static boolean bool(Map<String, String> v, String key) { if (!List.of("true", "false").contains(v.get(key))) throw new IllegalArgumentException("Choose true or false."); return Boolean.parseBoolean(v.get(key)); }
	/**
	 * Expects a JSON array of objects whose values are all strings, such as
	 * [{"id":"minecraft:stone","weight":"10"}]; numbers, nested values or too many entries are
	 * rejected before any row is used.
	 */
	private static List<Map<String, String>> rows(Map<String, String> v, String key, int max) { String raw = v.get(key); if (raw.length() > 16384) throw new IllegalArgumentException("List too large for Core's editor; use the local editor."); JsonArray a = JsonParser.parseString(raw).getAsJsonArray(); if (a.size() > max) throw new IllegalArgumentException("Too many entries."); ArrayList<Map<String, String>> result = new ArrayList<>(); for (JsonElement element : a) { HashMap<String, String> map = new HashMap<>(); for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) { if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) map.put(e.getKey(), e.getValue().getAsString()); else throw new IllegalArgumentException("Expected text fields."); } result.add(map); } return result; }
}
