/*
 * Turns skill ranks into gameplay: a skill-adjusted copy of the generator tier, and skill points
 * earned from survival mining.
 */
package dev.ralvifen.spcobblegen;

public final class SkillLogic {
    private SkillLogic() { }

    public static GeneratorConfig.Tier effectiveTier(GeneratorConfig config, WorldStore.Progress p) {
        var base = config.tier(p.mined);
        var tier = new GeneratorConfig.Tier();
        tier.name = base.name; tier.threshold = base.threshold; tier.loot = base.loot;
        // Treasure scales the chest chance, capped at 100, so a base of 5 with treasure 30 gives
        // 6.5.
        tier.chestChance = Math.min(100, base.chestChance * (1 + config.skills.effect(p, "treasure") / 100));
        double reduction = 1 - config.skills.effect(p, "ore") / 100;
        for (var ore : base.ores) {
            // The ore skill lowers only cobblestone's weight; at ore 100 that weight reaches 0 and
            // cobblestone leaves the table.
            double weight = ore.weight * (ore.id.equals("minecraft:cobblestone") ? reduction : 1);
            if (weight > 0) tier.ores.add(new GeneratorConfig.Ore(ore.id, weight));
        }
        return tier;
    }

    public static void award(WorldStore.Progress p, SkillConfig config, boolean survival, boolean leveledUp) {
        if (!survival) return;
        if (p.survivalMined < Long.MAX_VALUE) p.survivalMined++;
        if (p.pointProgress < Long.MAX_VALUE) p.pointProgress++;
        // Points come from whole multiples of blocksPerPoint and the remainder carries over, so
        // with 100, progress 99 becomes 100, gains 1 point and resets to 0. The sums stop at
        // Long.MAX_VALUE.
        long gain = p.pointProgress / config.blocksPerPoint;
        p.pointProgress %= config.blocksPerPoint;
        if (leveledUp) gain += config.pointsPerLevel;
        p.points = p.points > Long.MAX_VALUE - gain ? Long.MAX_VALUE : p.points + gain;
    }
}
