/*
 * Edits a SkillConfig in place through three screens. The top screen holds the two global numbers.
 * From it, the player opens a rank editor for one skill id or the list of compression mappings,
 * and every way off the top screen runs commit first, so invalid text keeps it open. The rank
 * editor shows one rank at a time and writes its five fields back into that rank and the skill.
 * The mapping list pages through the compression map four entries at a time and uses the item
 * picker for both sides of each entry.
 */
package dev.ralvifen.spcobblegen.client;

import dev.ralvifen.spcobblegen.SkillConfig;
import dev.ralvifen.spcobblegen.WorldStore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Editor for the skill configuration: global values, per-skill ranks and compression mappings. */
final class SkillEditor extends Screen {
	private final Screen parent;
	/**
	 * Edited directly; every screen here writes into this same object rather than into a copy.
	 */
	private final SkillConfig config;
	private EditBox blocks;
	private EditBox bonus;
	/**
	 * Shown centred above the back button; commit sets it on failure and clears it on success.
	 */
	private String error = "";

	SkillEditor(Screen parent, SkillConfig config) {
		super(ConfigScreen.tr("skills.settings"));
		this.parent = parent;
		this.config = config;
	}

	private Button button(Component text, int x, int y, int w, Runnable run) {
		return addRenderableWidget(Button.builder(text, b -> run.run()).bounds(x, y, w, 20).build());
	}

	private EditBox field(String value, int y, Component label) {
		EditBox f = addRenderableWidget(new EditBox(font, width / 2 + 60, y, 90, 20, label));
		// Seven characters is enough for "1000000", the largest blocks-per-point value commit
		// accepts.
		f.setMaxLength(7);
		f.setValue(value);
		return f;
	}

	@Override protected void init() {
		blocks = field(config.blocksPerPoint + "", 30, ConfigScreen.tr("skills.blocksPerPoint"));
		bonus = field(config.pointsPerLevel + "", 56, ConfigScreen.tr("skills.pointsPerLevel"));
		// Skill buttons form two columns, with index i in column i % 2 and row i / 2; for example,
		// i = 3 lands at x = width/2 + 5, y = 109.
		for (int i = 0; i < SkillConfig.IDS.length; i++) {
			String id = SkillConfig.IDS[i];
			button(ConfigScreen.tr("skills." + id), width / 2 - 150 + (i % 2) * 155, 85 + i / 2 * 24, 145,
				() -> { if (commit()) minecraft.gui.setScreen(new Branch(this, config.skill(id))); });
		}
		// Placed in the right column at the height of the third row of skill buttons (85 + 2 * 24
		// = 133).
		button(ConfigScreen.tr("skills.mappings"), width / 2 + 5, 133, 145,
			() -> { if (commit()) minecraft.gui.setScreen(new Mappings(this)); });
		button(ConfigScreen.tr("back"), width / 2 - 150, height - 28, 300, this::onClose);
	}

	/**
	 * Parses both boxes and stores them only if both are in range; a parse error or a range
	 * failure falls into the catch, leaves the config untouched and returns false. For example,
	 * "0" blocks per point is rejected, while 100 points per level is accepted.
	 */
	private boolean commit() {
		try {
			int blocksPerPoint = Integer.parseInt(blocks.getValue()), pointsPerLevel = Integer.parseInt(bonus.getValue());
			if (blocksPerPoint < 1 || blocksPerPoint > 1000000 || pointsPerLevel < 0 || pointsPerLevel > 100) throw new IllegalArgumentException();
			config.blocksPerPoint = blocksPerPoint; config.pointsPerLevel = pointsPerLevel; error = "";
			return true;
		} catch (Exception e) {
			error = ConfigScreen.tr("invalid").getString();
			return false;
		}
	}

	@Override public void onClose() {
		// An invalid value keeps this screen open with the error shown.
		if (commit()) minecraft.gui.setScreen(parent);
	}

	@Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float d) {
		super.extractRenderState(g, x, y, d);
		g.centeredText(font, title, width / 2, 10, 0xFFF3D589);
		// Labels sit 6 pixels below their field's top edge (36 vs 30, 62 vs 56) so they line up
		// with the text in the 20-pixel boxes.
		g.text(font, ConfigScreen.tr("skills.blocksPerPoint"), width / 2 - 150, 36, 0xFFFFFFFF);
		g.text(font, ConfigScreen.tr("skills.pointsPerLevel"), width / 2 - 150, 62, 0xFFFFFFFF);
		g.centeredText(font, Component.literal(error), width / 2, height - 42, 0xFFFFAA66);
	}

	private static final class Branch extends Screen {
		private final SkillEditor parent;
		private final SkillConfig.Skill skill;
		/**
		 * Zero-based index of the shown rank; it survives rebuildWidgets because init clamps it
		 * instead of resetting it.
		 */
		private int rank;
		/**
		 * Filled in LABELS order by init; commit reads the boxes by position 0 to 4.
		 */
		private final List<EditBox> fields = new ArrayList<>();
		private String error = "";

		Branch(SkillEditor parent, SkillConfig.Skill skill) {
			super(ConfigScreen.tr("skills." + skill.id));
			this.parent = parent; this.skill = skill;
		}

		private Button button(Component text, int x, int y, int w, Runnable run) {
			return addRenderableWidget(Button.builder(text, b -> run.run()).bounds(x, y, w, 20).build());
		}

		/**
		 * The order matches the values array in init and the indices in commit; the last entry
		 * belongs to the skill, not to the rank.
		 */
		private static final String[] LABELS = {"effect", "pointCost", "itemCount", "requiredLevel", "prerequisiteRank"};

		@Override protected void init() {
			int x = width / 2 - 150;
			// The "−" button is only active with more than one rank, so the list keeps at least
			// one entry to clamp into.
			rank = Math.min(rank, skill.ranks.size() - 1);
			SkillConfig.Rank v = skill.ranks.get(rank);
			// The arrows commit before moving, so edits to the current rank are stored before the
			// widgets are rebuilt.
			button(Component.literal("<"), x, 27, 25, () -> { if (commit()) { rank--; rebuildWidgets(); } }).active = rank > 0;
			button(Component.literal(">"), x + 100, 27, 25, () -> { if (commit()) { rank++; rebuildWidgets(); } }).active = rank + 1 < skill.ranks.size();
			button(Component.literal("+"), x + 135, 27, 25, () -> {
				if (!commit()) return;
				// Serializes the last rank and reads it back, giving a separate Rank with the same
				// values that becomes the shown rank; the limit of 10 matches the
				// prerequisite-rank range in commit.
				SkillConfig.Rank copy = WorldStore.JSON.fromJson(WorldStore.JSON.toJson(skill.ranks.getLast()), SkillConfig.Rank.class);
				skill.ranks.add(copy); rank = skill.ranks.size() - 1; rebuildWidgets();
			}).active = skill.ranks.size() < 10;
			button(Component.literal("−"), x + 165, 27, 25, () -> {
				// Commits the typed values first, then keeps the rank index inside the list after the
				// last rank is removed.
				if (!commit()) return;
				skill.ranks.removeLast(); rank = Math.min(rank, skill.ranks.size() - 1); rebuildWidgets();
			}).active = skill.ranks.size() > 1;
			// init runs again on each rebuild, so the old boxes must be dropped or commit would
			// read them at indices 0 to 4.
			fields.clear();
			String[] values = {v.effect + "", v.points + "", v.count + "", v.level + "", skill.prerequisiteRank + ""};
			for (int i = 0; i < LABELS.length; i++) {
				EditBox f = addRenderableWidget(new EditBox(font, x + 205, 53 + i * 24, 95, 20,
					ConfigScreen.tr("skills." + LABELS[i])));
				f.setMaxLength(8); f.setValue(values[i]); fields.add(f);
			}
			// The item text is trimmed to 134 pixels inside the 145-wide button. The picker
			// callback stores the id into the shown rank and returns here, and the rebuild then
			// shows the new label.
			button(Component.literal(font.plainSubstrByWidth(v.item, 134)), x, 174, 145,
				() -> { if (commit()) minecraft.gui.setScreen(new ConfigScreen.Picker(this, false, id -> {
					skill.ranks.get(rank).item = id; minecraft.gui.setScreen(this);
				})); }).setTooltip(Tooltip.create(ConfigScreen.tr("skills.costItem")));
			button(skill.prerequisite.isEmpty() ? ConfigScreen.tr("skills.noPrerequisite")
					: ConfigScreen.tr("skills." + skill.prerequisite), x + 155, 174, 145,
				() -> {
					if (!commit()) return;
					// Cycles through "" (no prerequisite) and then every other id. For example,
					// with ids a, b, c on skill b the choices are "", a, c, and from c the next is
					// index 3 % 3 = 0, back to none; an unknown value gives -1 + 1 = 0.
					ArrayList<String> choices = new ArrayList<>(List.of(""));
					for (String id : SkillConfig.IDS) if (!id.equals(skill.id)) choices.add(id);
					skill.prerequisite = choices.get((choices.indexOf(skill.prerequisite) + 1) % choices.size());
					rebuildWidgets();
				}).setTooltip(Tooltip.create(ConfigScreen.tr("skills.prerequisite")));
			button(ConfigScreen.tr("back"), x, height - 28, 300, this::onClose);
		}

		private boolean commit() {
			try {
				// A comma is accepted as the decimal mark, so "2,5" parses as 2.5.
				double effect = Double.parseDouble(fields.get(0).getValue().replace(',', '.'));
				int pts = Integer.parseInt(fields.get(1).getValue());
				int count = Integer.parseInt(fields.get(2).getValue());
				int level = Integer.parseInt(fields.get(3).getValue());
				int pre = Integer.parseInt(fields.get(4).getValue());
				// The isFinite check is needed because NaN passes both effect < 0 and effect > 100
				// as false.
				if (!Double.isFinite(effect) || effect < 0 || effect > 100 || pts < 0 || pts > 100000
					|| count < 0 || count > 2304 || level < 1 || level > 128 || pre < 1 || pre > 10)
					throw new IllegalArgumentException();
				SkillConfig.Rank v = skill.ranks.get(rank);
				v.effect = effect; v.points = pts; v.count = count; v.level = level;
				skill.prerequisiteRank = pre; error = ""; return true;
			} catch (Exception e) {
				error = ConfigScreen.tr("invalid").getString(); return false;
			}
		}

		@Override public void onClose() {
			if (commit()) minecraft.gui.setScreen(parent);
		}

		@Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float delta) {
			super.extractRenderState(g, x, y, delta);
			g.centeredText(font, title, width / 2, 10, 0xFFF3D589);
			// Shows the rank one-based, e.g. "2 / 3".
			g.text(font, (rank + 1) + " / " + skill.ranks.size(), width / 2 - 115, 33, 0xFFFFFFFF);
			for (int i = 0; i < LABELS.length; i++) g.text(font, ConfigScreen.tr("skills." + LABELS[i]), width / 2 - 150, 59 + i * 24, 0xFFFFFFFF);
			g.centeredText(font, Component.literal(error), width / 2, height - 42, 0xFFFFAA66);
		}
	}

	private static final class Mappings extends Screen {
		private final SkillEditor parent;
		private int page;

		Mappings(SkillEditor parent) {
			super(ConfigScreen.tr("skills.mappings"));
			this.parent = parent;
		}

		private Button button(Component text, int x, int y, int w, Runnable run) {
			return addRenderableWidget(Button.builder(text, b -> run.run()).bounds(x, y, w, 20).build());
		}

		@Override protected void init() {
			int x = width / 2 - 150;
			// A snapshot of the keys in the map's iteration order, which decides the row and page
			// of each entry.
			ArrayList<String> keys = new ArrayList<>(parent.config.compression.keySet());
			// Clamps the page after deletions. For example, 9 keys allow pages 0 to 2, and
			// removing one leaves (8 - 1) / 4 = 1; an empty map gives (-1) / 4 = 0.
			page = Math.max(0, Math.min(page, Math.max(0, (keys.size() - 1) / 4)));
			for (int row = 0; row < 4; row++) {
				int i = page * 4 + row;
				if (i >= keys.size()) break;
				String key = keys.get(i), label = key + " → " + parent.config.compression.get(key);
				// Clicking a row picks a new output for that key and replaces its value.
				button(Component.literal(font.plainSubstrByWidth(label, 254)), x, 35 + row * 30, 266,
					() -> selectOutput(key)).setTooltip(Tooltip.create(Component.literal(label)));
				button(Component.literal("×"), x + 272, 35 + row * 30, 28,
					() -> { parent.config.compression.remove(key); rebuildWidgets(); });
			}
			button(Component.literal("<"), x, 163, 35, () -> { page--; rebuildWidgets(); }).active = page > 0;
			// Active while another page exists; for example, page 0 with 5 keys has 4 < 5.
			button(Component.literal(">"), x + 265, 163, 35, () -> { page++; rebuildWidgets(); }).active = (page + 1) * 4 < keys.size();
			// The first picker chooses the input, and selectOutput then opens a second picker for
			// the output; picking an input that is already a key overwrites its output.
			button(ConfigScreen.tr("add"), x + 45, 163, 210,
				() -> minecraft.gui.setScreen(new ConfigScreen.Picker(this, false, this::selectOutput)))
				.active = keys.size() < 128;
			button(ConfigScreen.tr("back"), x, height - 28, 300, this::onClose);
		}

		private void selectOutput(String input) {
			// The callback stores input → output and returns to this screen, whose init rebuilds
			// the rows.
			minecraft.gui.setScreen(new ConfigScreen.Picker(this, false, output -> {
				parent.config.compression.put(input, output);
				minecraft.gui.setScreen(this);
			}));
		}

		/**
		 * Closes without a commit step, since map changes are applied as soon as they are made.
		 */
		@Override public void onClose() { minecraft.gui.setScreen(parent); }

		@Override public void extractRenderState(GuiGraphicsExtractor g, int x, int y, float d) {
			super.extractRenderState(g, x, y, d);
			g.centeredText(font, title, width / 2, 10, 0xFFF3D589);
			g.centeredText(font, ConfigScreen.tr("skills.mappingHint"), width / 2, 190, 0xFFBBBBBB);
		}
	}
}
