// Stand-in for Minecraft's MutableComponent. Translations take %s and %1$s arguments, as the game's do;
// a missing key shows the key itself.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(String sibling) { return append(Component.literal(sibling)); }

    @Override public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override public String getString() {
        StringBuilder result = new StringBuilder(key == null ? text : translate());
        for (Component sibling : siblings) result.append(sibling.getString());
        return result.toString();
    }

    private String translate() {
        String format = Language.getInstance().getOrDefault(key);
        Matcher m = ARGUMENT.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            if (m.group(2).equals("%")) { m.appendReplacement(out, "%"); continue; }
            int index = m.group(1) == null ? next++ : Integer.parseInt(m.group(1)) - 1;
            if (index >= args.length) return key;
            Object arg = args[index];
            m.appendReplacement(out, Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg)));
        }
        return m.appendTail(out).toString();
    }

    /**
     * Gives the plain text, where the game's toString shows the component's structure.
     */
    @Override public String toString() { return getString(); }
}
