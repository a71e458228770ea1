/*
 * Shows the player's skill tree from a SkillNetwork.View snapshot. init lays out rank nodes for
 * each skill id plus a buy button for the selected skill, and rendering reads levels, costs,
 * effects and progress from the same view. Purchases and polls both go out as SkillNetwork.Action
 * packets carrying the view token, a skill id and the rank the client knows; the poll uses an
 * empty id. Sending sets pending, which keeps buying disabled until update installs the next view,
 * clears pending and rebuilds the widgets. tick drives the polling, a three-tick gap between
 * sends, and a timeout that closes the screen.
 */
package dev.ralvifen.spcobblegen.client;

import dev.ralvifen.spcobblegen.SkillConfig;
import dev.ralvifen.spcobblegen.SkillNetwork;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class SkillsScreen extends Screen {
	private SkillNetwork.View view;
	/**
	 * Id of the skill shown in the detail panel; nodes change it when pressed.
	 */
	private String selected = "ore";
	/**
	 * Only 0 or 1; the arrow buttons set it directly.
	 */
	private int rankPage;
	private int ticks;
	/**
	 * Starts far in the past, so on the first tick 1 - (-100) = 101 ≥ 20 and a poll is sent at
	 * once.
	 */
	private int lastSent = -100;
	/**
	 * True from send until update receives an answer.
	 */
	private boolean pending;
	private int left, top, panelWidth, detailX, nodeSize;
	private Button buy;
	/**
	 * Indexed by row, one icon for each entry of SkillConfig.IDS by position.
	 */
	private static final Item[] ICONS = {Items.DIAMOND_ORE, Items.CHEST, Items.DIAMOND, Items.FURNACE, Items.IRON_BLOCK};

	public SkillsScreen(SkillNetwork.View view) {
		super(Component.literal("SP COBBLE GEN"));
		this.view = view;
	}

	public void update(SkillNetwork.View next) {
		view = next;
		pending = false;
		rebuildWidgets();
	}

	/**
	 * Number of learned ranks for the selected skill, with 0 when the progress map has no entry.
	 */
	private int current() {
		return view.progress.ranks.getOrDefault(selected, 0);
	}

	private Button button(Component text, int x, int y, int w, Runnable action) {
		return addRenderableWidget(Button.builder(text, b -> action.run()).bounds(x, y, w, 20).build());
	}

	@Override
	protected void init() {
		// Layout example at 400 × 240: panelWidth = 388, left = 6, top = 4, detailX = 6 + 217 =
		// 223, and nodeSize = min(32, 182 / 5 = 36) = 32.
		panelWidth = Math.min(width - 12, 580);
		left = (width - panelWidth) / 2;
		top = Math.max(4, (height - 232) / 2);
		detailX = left + (int) (panelWidth * .56);
		nodeSize = Math.min(32, (detailX - left - 35) / 5);
		for (int row = 0; row < SkillConfig.IDS.length; row++) {
			String id = SkillConfig.IDS[row];
			SkillConfig.Skill skill = view.config.skill(id);
			int learned = view.progress.ranks.getOrDefault(id, 0);
			for (int col = 0; col < 5; col++) {
				// One-based rank number; on page 1, column 0 is rank 6, and the loop stops once
				// the rank passes the skill's rank count.
				int rank = rankPage * 5 + col + 1;
				if (rank > skill.ranks.size()) break;
				int xx = left + 20 + col * (nodeSize + 3), yy = top + 51 + row * 28;
				addRenderableWidget(new Node(xx, yy, nodeSize, 26, id, rank, learned, ICONS[row]));
			}
		}
		// Five ranks per page; the second page holds ranks 6 to 10.
		button(Component.literal("<"), left + 5, top + 193, 22, () -> { rankPage = 0; rebuildWidgets(); }).active = rankPage > 0;
		// Only offered while on page 0 and when some skill has more than five ranks.
		button(Component.literal(">"), left + 31, top + 193, 22, () -> { rankPage = 1; rebuildWidgets(); }).active = rankPage == 0 && view.config.skills.stream().anyMatch(s -> s.ranks.size() > 5);
		SkillConfig.Skill s = view.config.skill(selected);
		// Reads "max" once every rank is learned; otherwise it buys the selected skill.
		buy = button(ConfigScreen.tr(current() >= s.ranks.size() ? "skills.max" : "skills.upgrade"), detailX + 8, top + 170,
			panelWidth - (detailX - left) - 16, () -> send(selected));
		buy.active = !pending && current() < s.ranks.size();
		button(ConfigScreen.tr("back"), left + panelWidth - 65, top + 208, 58, this::onClose);
	}

	private void send(String skill) {
		// Drops the call while an answer is awaited or within 3 ticks of the last send.
		if (pending || ticks - lastSent < 3) return;
		pending = true;
		lastSent = ticks;
		ClientPlayNetworking.send(new SkillNetwork.Action(view.token, skill, view.progress.ranks.getOrDefault(skill, 0)));
		// Disables buying at once instead of waiting for the next tick to recompute it.
		if (buy != null) buy.active = false;
	}

	@Override
	public void tick() {
		ticks++;
		// Close when a request stays unanswered too long; otherwise poll for fresh state every 20 ticks.
		if (pending && ticks - lastSent > 100) { onClose(); return; }
		if (!pending && ticks - lastSent >= 20) send("");
		// Recomputed every tick, so the button turns back on after the 3-tick gap once an answer
		// has arrived.
		if (buy != null) buy.active = !pending && ticks - lastSent >= 3 && current() < view.config.skill(selected).ranks.size();
	}

	/**
	 * The game keeps running behind this screen.
	 */
	@Override public boolean isPauseScreen() { return false; }

	private void text(GuiGraphicsExtractor g, Component value, int x, int y, int available, int color) {
		// Trims the text to the given pixel width so it cannot run past the panel.
		g.text(font, font.plainSubstrByWidth(value.getString(), available), x, y, color);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
		// The panel is drawn before super, so the widgets appear on top of it.
		g.fill(left - 2, top - 2, left + panelWidth + 2, top + 234, 0xFF8D713C);
		g.fill(left, top, left + panelWidth, top + 232, 0xF51A1B20);
		g.fill(detailX, top + 47, detailX + 1, top + 190, 0xFF665235);
		g.centeredText(font, title, width / 2, top + 8, 0xFFF3D589);
		text(g, ConfigScreen.tr("skills.header", view.level, view.progress.points), left + 10, top + 24, panelWidth - 20, 0xFFDDD5BC);
		text(g, Component.literal(view.x + " / " + view.y + " / " + view.z + (view.creative ? "  •  CREATIVE" : "")), left + 10, top + 36, panelWidth - 20, 0xFF9399A3);
		int dx = detailX + 8, dw = panelWidth - (detailX - left) - 16;
		SkillConfig.Skill skill = view.config.skill(selected);
		int current = current();
		text(g, ConfigScreen.tr("skills." + selected), dx, top + 53, dw, 0xFFF3D589);
		text(g, ConfigScreen.tr("skills.rank", current, skill.ranks.size()), dx, top + 67, dw, 0xFFDDDDDD);
		double effect = view.config.effect(view.progress, selected);
		String value = String.format(Locale.ROOT, "%.1f%%", effect);
		// ranks.get(current) is the next unlearned rank, because current ranks are already
		// learned; for example, with 2 learned it shows rank 3's effect.
		if (current < skill.ranks.size()) value += " → " + String.format(Locale.ROOT, "%.1f%%", skill.ranks.get(current).effect);
		text(g, Component.literal(value), dx, top + 81, dw, 0xFF87DDA7);
		List<FormattedCharSequence> lines = font.split(ConfigScreen.tr("skills." + selected + ".desc"), dw);
		int yy = top + 96;
		// At most three description lines fit above the cost lines.
		for (int i = 0; i < Math.min(lines.size(), 3); i++) { g.text(font, lines.get(i), dx, yy, 0xFFB6B9C2); yy += 10; }
		if (current < skill.ranks.size()) {
			SkillConfig.Rank cost = skill.ranks.get(current);
			text(g, ConfigScreen.tr("skills.cost", cost.points, cost.level), dx, top + 131, dw, 0xFFE5CE99);
			if (cost.count > 0) {
				Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(cost.item));
				text(g, Component.literal(cost.count + " × ").append(new ItemStack(item).getHoverName())
					.append(" (" + view.items.getOrDefault(cost.item, 0) + ")"), dx, top + 144, dw, 0xFFDDDDDD);
			}
			if (!skill.prerequisite.isEmpty()) text(g, ConfigScreen.tr("skills.requires", ConfigScreen.tr("skills." + skill.prerequisite), skill.prerequisiteRank),
				dx, top + 158, dw, 0xFFAAAABB);
		}
		if (!view.message.isEmpty()) text(g, ConfigScreen.tr("skills." + view.message), left + 60, top + 197, panelWidth - 68, 0xFFFFC97B);
		int barX = left + 10, barW = panelWidth - 88;
		g.fill(barX, top + 224, barX + barW, top + 228, 0xFF34383D);
		// Capped at 1 so the bar never overflows; for example, 150 of 200 blocks fills 0.75 of
		// barW.
		double fraction = Math.min(1, (double) view.progress.pointProgress / view.config.blocksPerPoint);
		g.fill(barX, top + 224, barX + (int) (barW * fraction), top + 228, 0xFF77CC8C);
		text(g, ConfigScreen.tr("skills.nextPoint", view.progress.pointProgress, view.config.blocksPerPoint), barX, top + 213, barW, 0xFFB3CCB9);
		super.extractRenderState(g, mx, my, delta);
	}

	/**
	 * One rank cell. learned is copied in at init, so it changes only when widgets are rebuilt
	 * after a new view arrives.
	 */
	private final class Node extends AbstractButton {
		private final String id;
		private final int rank;
		private final int learned;
		private final Item icon;

		Node(int x, int y, int w, int h, String id, int rank, int learned, Item icon) {
			super(x, y, w, h, ConfigScreen.tr("skills." + id).copy().append(" " + rank));
			this.id = id;
			this.rank = rank;
			this.learned = learned;
			this.icon = icon;
			setTooltip(Tooltip.create(ConfigScreen.tr("skills." + id).copy().append(" • " + rank + "/" + view.config.skill(id).ranks.size())));
		}

		@Override
		public void onPress(InputWithModifiers event) {
			selected = id;
			// Rebuilds so the buy button's label and state follow the newly selected skill.
			rebuildWidgets();
		}

		@Override
		protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float d) {
			// The selected skill's nodes get a gold border, learned ranks green and the rest
			// brown.
			int border = id.equals(selected) ? 0xFFF2CC75 : rank <= learned ? 0xFF71B786 : 0xFF665335;
			g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), border);
			g.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1, rank <= learned ? 0xFF25464C : 0xFF282A35);
			g.item(new ItemStack(icon), getX() + (getWidth() - 16) / 2, getY() + 3);
			// Ranks beyond the next learnable one are dimmed with a translucent overlay.
			if (rank > learned + 1) g.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1, 0x880D1019);
			g.fill(getX() + getWidth() - 12, getY() + 17, getX() + getWidth() - 1, getY() + 25, 0xFF080A0D);
			g.text(font, Integer.toString(rank), getX() + getWidth() - 9, getY() + 17, rank <= learned ? 0xFF9EEE75 : 0xFFB5B7BE);
		}

		@Override
		protected void updateWidgetNarration(NarrationElementOutput output) {
			defaultButtonNarrationText(output);
		}
	}
}
