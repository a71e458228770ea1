/*
 * Holds the generator settings: levels with a mined-count threshold, weighted block outputs, a
 * chest chance and chest loot, plus HUD placement and label templates. tierIndex maps a mined
 * count to a level, and the HUD label, progress fraction and chance table all derive from that
 * index and the next level's threshold. The other methods assume what validate enforces: at least
 * one level, with thresholds starting at 0 and strictly rising.
 */
package dev.ralvifen.spcobblegen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GeneratorConfig {
    public boolean enabled = true;
    public SkillConfig skills = SkillConfig.defaults();
    public int hudRadius = 20;
    public String hudAnchor = "TOP_RIGHT";
    public int hudOffsetX = 8;
    public int hudOffsetY = 80;
    public String hudText = "";
    public String hudMaxText = "";
    public boolean chestEffects = true;
    public boolean levelEffects = true;
    /**
     * Only these six braced tokens are replaced; any other braced text in a template stays as
     * written.
     */
    private static final Pattern HUD_TOKEN = Pattern.compile("\\{(level|name|current|required|total|remaining)\\}");
    public List<Tier> tiers = new ArrayList<>();

    public static final class Tier {
        public String name = "Level";
        public long threshold;
        public double chestChance;
        public List<Ore> ores = new ArrayList<>();
        public List<Loot> loot = new ArrayList<>();
    }

    public static final class Ore {
        public String id;
        public double weight;
        public Ore(String id, double weight) { this.id = id; this.weight = weight; }
    }

    public static final class Loot {
        public String id;
        public int min = 1, max = 1;
        public double chance = 100.0;
        public Loot(String id) { this.id = id; }
    }

    /**
     * Builds four levels at thresholds 0, 100, 500 and 1500; cobblestone gets weight 80 and the
     * other blocks split 20 evenly, so level 2 gives coal and iron 10 each.
     */
    public static GeneratorConfig defaults() {
        GeneratorConfig c = new GeneratorConfig();
        String[][] ids = {{"cobblestone","coal_ore"},{"cobblestone","coal_ore","iron_ore"},{"cobblestone","coal_ore","iron_ore","copper_ore","gold_ore"},{"cobblestone","coal_ore","iron_ore","gold_ore","redstone_ore","lapis_ore","diamond_ore","emerald_ore"}};
        long[] thresholds = {0,100,500,1500};
        for (int i = 0; i < ids.length; i++) {
            Tier t = new Tier(); t.name = "Level " + (i + 1); t.threshold = thresholds[i];
            for (int j = 0; j < ids[i].length; j++) t.ores.add(new Ore("minecraft:" + ids[i][j], j == 0 ? 80 : 20.0 / (ids[i].length - 1)));
            // The chest chance equals the zero-based index, giving 0, 1, 2 and 3 percent.
            t.chestChance = i == 0 ? 0.0 : i;
            // Every level drops 2–8 coal at 100%; iron ingots (1–3 at 40%) join from level 2, and
            // one diamond at 10% only at level 4.
            Loot coal = new Loot("minecraft:coal"); coal.min = 2; coal.max = 8; t.loot.add(coal);
            if (i > 0) { Loot iron = new Loot("minecraft:iron_ingot"); iron.max = 3; iron.chance = 40; t.loot.add(iron); }
            if (i > 2) { Loot diamond = new Loot("minecraft:diamond"); diamond.chance = 10; t.loot.add(diamond); }
            c.tiers.add(t);
        }
        return c;
    }

    /**
     * Returns the last level whose threshold has been reached, with index 0 as the floor; with
     * thresholds 0, 100, 500, 1500, 499 gives 1 and 500 gives 2.
     */
    public int tierIndex(long mined) {
        int selected = 0; for (int i = 1; i < tiers.size(); i++) if (mined >= tiers.get(i).threshold) selected = i; return selected;
    }

    public Tier tier(long mined) { return tiers.get(tierIndex(mined)); }

    /**
     * Uses the max template at the last level and returns null for a blank template so callers
     * keep their own text; thresholds 0, 100, 500 with 250 mined give level 2, current 150,
     * required 400, remaining 250.
     */
    public String hudLabel(long mined) {
        int index = tierIndex(mined); boolean max = index + 1 == tiers.size();
        String template = max ? hudMaxText : hudText; if (template.isBlank()) return null;
        long start = tiers.get(index).threshold, required = max ? 0 : tiers.get(index + 1).threshold - start;
        Matcher matcher = HUD_TOKEN.matcher(template);
        // quoteReplacement stops a $ or backslash in a level name from being read as a group
        // reference.
        return matcher.replaceAll(match -> Matcher.quoteReplacement(switch (match.group(1)) {
            case "level" -> Integer.toString(index + 1);
            case "name" -> tiers.get(index).name;
            case "current" -> Long.toString(mined - start);
            case "required" -> Long.toString(required);
            case "total" -> Long.toString(mined);
            case "remaining" -> Long.toString(max ? 0 : tiers.get(index + 1).threshold - mined);
            default -> match.group();
        }));
    }

    /**
     * Rejects null, more than 160 characters and any control character, which excludes line breaks
     * and tabs.
     */
    public static boolean validHudText(String text) { return text != null && text.length() <= 160 && text.chars().noneMatch(Character::isISOControl); }

    /**
     * Fraction from the current threshold to the next, clamped to 0–1; 250 mined between 100 and
     * 500 gives 0.375.
     */
    public float levelProgress(long mined) {
        int index = tierIndex(mined); if (index + 1 == tiers.size()) return 1f; long start = tiers.get(index).threshold, end = tiers.get(index + 1).threshold;
        return (float) Math.max(0.0, Math.min(1.0, (mined - start) / (double) (end - start)));
    }

    /**
     * Sums duplicate ids, keeps first-seen order and falls back to cobblestone alone; weights 80,
     * 10, 10 with a 1% chest chance give 79.2, 7.92 and 7.92.
     */
    public Map<String, Double> outputChances(Tier tier, Predicate<String> available) {
        LinkedHashMap<String, Double> weights = new LinkedHashMap<>();
        for (Ore ore : tier.ores) if (available.test(ore.id)) weights.merge(ore.id, ore.weight, Double::sum);
        if (weights.isEmpty()) weights.put("minecraft:cobblestone", 1.0);
        double total = weights.values().stream().mapToDouble(Double::doubleValue).sum();
        // Block shares fill whatever percentage the chest chance leaves over
        weights.replaceAll((id, weight) -> weight / total * (100.0 - tier.chestChance));
        return weights;
    }

    /**
     * Throws IllegalArgumentException at the first broken rule; nothing is repaired.
     */
    public void validate(Predicate<String> blockExists, Predicate<String> itemExists) {
        require(skills != null, "Missing skill settings."); skills.validate(itemExists);
        require(validHudText(hudText) && validHudText(hudMaxText), "HUD labels must be single-line text, at most 160 characters.");
        require(hudRadius >= 0 && hudRadius <= 256, "Progress bar radius must be 0–256 blocks (0 = hidden).");
        require(hudAnchor != null && List.of("TOP_RIGHT", "TOP_LEFT", "TOP_CENTER").contains(hudAnchor), "Invalid HUD anchor.");
        require(hudOffsetX >= 0 && hudOffsetX <= 2000 && hudOffsetY >= 0 && hudOffsetY <= 2000, "HUD offsets: 0–2000 pixels.");
        require(tiers != null && !tiers.isEmpty() && tiers.size() <= 128, "Use 1–128 levels.");
        // -1 means no level seen yet, forcing the first threshold to be exactly 0.
        long previous = -1;
        for (Tier t : tiers) {
            require(t != null && t.name != null && !t.name.isBlank() && t.name.length() <= 60, "Each level needs a name (1–60 characters).");
            require(t.threshold >= 0 && t.threshold > previous && (previous != -1 || t.threshold == 0), "First threshold must be 0; following thresholds must increase.");
            previous = t.threshold; require(percent(t.chestChance), "Chest chance must be 0–100%.");
            require(t.ores != null && !t.ores.isEmpty() && t.ores.size() <= 512, "Each level needs 1–512 blocks.");
            double total = 0; for (Ore o : t.ores) { require(o != null && o.id != null && blockExists.test(o.id), "Unknown or unsuitable block: " + (o == null ? "null" : o.id)); require(Double.isFinite(o.weight) && o.weight > 0 && o.weight <= 1_000_000, "Block weights must be greater than 0 and at most 1000000."); total += o.weight; }
            require(Double.isFinite(total), "Invalid total weight.");
            require(t.loot != null && t.loot.size() <= 27, "Use at most 27 chest entries.");
            require(t.chestChance == 0 || !t.loot.isEmpty(), "Add chest loot before enabling chests.");
            for (Loot l : t.loot) {
                require(l != null && l.id != null && itemExists.test(l.id), "Unknown item: " + (l == null ? "null" : l.id));
                require(l.min >= 1 && l.max >= l.min && l.max <= 64, "Loot quantity must be 1–64, with min ≤ max.");
                require(percent(l.chance), "Item chance must be 0–100%.");
            }
        }
    }

    /**
     * Clamps the roll below 1, scales it by the available weight and subtracts weights in order
     * until negative; 80, 10, 10 with roll 0.85 leaves 5 after cobblestone and picks the second
     * block.
     */
    public static String selectOre(Tier tier, double roll, Predicate<String> available) {
        List<Ore> valid = tier.ores.stream().filter(o -> available.test(o.id)).toList();
        double total = valid.stream().mapToDouble(o -> o.weight).sum();
        if (valid.isEmpty()) return "minecraft:cobblestone";
        double value = Math.max(0.0, Math.min(Math.nextDown(1.0), roll)) * total;
        for (Ore ore : valid) if ((value -= ore.weight) < 0) return ore.id;
        return valid.getLast().id;
    }

    private static boolean percent(double n) { return Double.isFinite(n) && n >= 0 && n <= 100; }
    private static void require(boolean valid, String message) { if (!valid) throw new IllegalArgumentException(message); }
}
