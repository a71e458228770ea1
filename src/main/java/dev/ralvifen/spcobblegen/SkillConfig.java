/*
 * Holds the skill-tree settings: blocks per skill point, points per level, five skill branches
 * with ordered ranks, and an item-to-block compression map. defaults() builds a starting tree,
 * validate() rejects bad values by throwing, and effect() turns a stored rank into the percentage
 * that the drop and tier code reads. effect() throws if a branch id is missing, so validation
 * should come first.
 */
package dev.ralvifen.spcobblegen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class SkillConfig {
    /**
     * The fixed set of branch ids: validate() requires exactly one skill per id, and defaults()
     * relies on this order, using index 4 for compress.
     */
    public static final String[] IDS = {"ore", "treasure", "double", "smelt", "compress"};

    public int blocksPerPoint = 100;
    public int pointsPerLevel = 1;
    public List<Skill> skills = new ArrayList<>();
    public Map<String, String> compression = new LinkedHashMap<>();

    public static final class Skill {
        public String id;
        public String prerequisite = "";
        public int prerequisiteRank = 1;
        public List<Rank> ranks = new ArrayList<>();
    }

    public static final class Rank {
        public double effect;
        public int points = 1;
        public String item = "minecraft:iron_ingot";
        public int count;
        public int level = 1;
    }

    public static SkillConfig defaults() {
        SkillConfig c = new SkillConfig();
        // Per-rank effect increment per branch, in IDS order; rank r gets steps[i] * r, so ore
        // reaches 50 at rank 5 and compress reaches 0.5.
        double[] steps = {10, 10, 2, 20, 0.1};
        for (int i = 0; i < IDS.length; i++) {
            Skill s = new Skill();
            s.id = IDS[i];
            if (i == 4) s.prerequisite = "smelt";
            for (int rank = 1; rank <= 5; rank++) {
                Rank v = new Rank();
                v.effect = steps[i] * rank;
                v.points = rank;
                // Rank 1 costs no items and each later rank adds 16, so rank 5 costs 64. The
                // required level rises every two ranks: ranks 1–2 need 1, ranks 3–4 need 2 and
                // rank 5 needs 3.
                v.count = rank == 1 ? 0 : 16 * (rank - 1);
                v.level = 1 + (rank - 1) / 2;
                // Compress depends on smelt and is priced in diamonds, so rank 3 costs 6 diamonds
                // and 4 points.
                if (i == 4) {
                    v.item = "minecraft:diamond";
                    v.count = rank * 2;
                    v.points = rank + 1;
                }
                s.ranks.add(v);
            }
            c.skills.add(s);
        }
        for (String metal : List.of("iron", "gold", "copper", "netherite")) {
            c.compression.put("minecraft:" + metal + "_ingot", "minecraft:" + metal + "_block");
        }
        return c;
    }

    public Skill skill(String id) { return skills.stream().filter(s -> s.id.equals(id)).findFirst().orElseThrow(); }
    /**
     * An unranked skill gives 0, and a stored rank above the configured count uses the last rank,
     * so rank 7 with five ranks reads ranks[4].
     */
    public double effect(WorldStore.Progress p, String id) {
        int rank = p.ranks.getOrDefault(id, 0);
        Skill s = skill(id);
        return rank == 0 ? 0 : s.ranks.get(Math.min(rank, s.ranks.size()) - 1).effect;
    }

    public void validate(Predicate<String> itemExists) {
        require(blocksPerPoint >= 1 && blocksPerPoint <= 1_000_000, "Blocks per skill point: 1–1000000.");
        require(pointsPerLevel >= 0 && pointsPerLevel <= 100, "Level point reward: 0–100.");
        require(skills != null && skills.size() == IDS.length, "Exactly five skill branches are required.");
        HashSet<String> seen = new HashSet<>();
        for (Skill s : skills) {
            // seen.add runs only for a known id, so a repeated id fails here; together with the
            // size check, every id in IDS appears exactly once.
            require(s != null && Arrays.asList(IDS).contains(s.id) && seen.add(s.id), "Invalid or duplicate skill.");
            require(s.ranks != null && !s.ranks.isEmpty() && s.ranks.size() <= 10, "Use 1–10 ranks per skill.");
            require(s.prerequisite != null && (s.prerequisite.isEmpty() || Arrays.asList(IDS).contains(s.prerequisite) && !s.id.equals(s.prerequisite)), "Invalid prerequisite.");
            require(s.prerequisiteRank >= 1 && s.prerequisiteRank <= 10, "Prerequisite rank: 1–10.");
            double previous = -1;
            for (Rank rank : s.ranks) {
                // Effects may stay equal but never drop, and previous starts at -1 so the first
                // rank only needs to be at least 0.
                require(rank != null && Double.isFinite(rank.effect) && rank.effect >= 0 && rank.effect <= 100 && rank.effect >= previous, "Effects must increase and stay within 0–100%.");
                previous = rank.effect;
                require(rank.points >= 0 && rank.points <= 100_000 && rank.count >= 0 && rank.count <= 2304 && rank.level >= 1 && rank.level <= 128, "Invalid cost or required level.");
                require(rank.item != null && itemExists.test(rank.item), "Unknown cost item: " + rank.item);
            }
        }
        // The earlier checks guarantee that every prerequisite names an existing skill, so skill()
        // finds its target here. Recording the visited ids catches cycles such as smelt needing
        // compress while compress needs smelt.
        for (Skill s : skills) {
            HashSet<String> path = new HashSet<>();
            Skill current = s;
            while (!current.prerequisite.isEmpty()) {
                require(path.add(current.id), "Skill prerequisites must not form a cycle.");
                Skill target = skill(current.prerequisite);
                require(current.prerequisiteRank <= target.ranks.size(), "Prerequisite rank does not exist.");
                current = target;
            }
        }
        require(compression != null && compression.size() <= 128, "Use at most 128 compression mappings.");
        for (Map.Entry<String, String> e : compression.entrySet())
            require(itemExists.test(e.getKey()) && e.getValue() != null && itemExists.test(e.getValue()), "Unknown compression item.");
    }

    private static void require(boolean condition, String message) { if (!condition) throw new IllegalArgumentException(message); }
}
