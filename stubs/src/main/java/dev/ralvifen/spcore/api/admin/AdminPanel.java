// SP Core replacement (stubs/): the admin panel's data, built by providers and sent to the client.
package dev.ralvifen.spcore.api.admin;

import java.util.List;
import java.util.Map;

public final class AdminPanel {
    public enum Kind { TEXT, CHOICE, LIST }

    public record Module(String id, String name, String version, String icon, List<Page> pages) { }

    public record Page(String id, String title, List<Row> rows, List<Action> actions, String help) { }

    public record Row(String id, String name, String type, String owner, String location, String status, String summary,
            String detail, String note, List<Field> fields, Map<String, String> data) {
        public Row(String id, String name, String type, String owner, String location, String status, String summary,
                String detail, String note, List<Field> fields) {
            this(id, name, type, owner, location, status, summary, detail, note, fields, Map.of());
        }
    }

    /** A text field, a choice among choices, or a list of rows (min..max) made of the child fields. */
    public record Field(String id, String name, String value, int maxLength, Kind kind, List<String> choices, List<Field> children, int min, int max) {
        public Field(String id, String name, String value, int maxLength) { this(id, name, value, maxLength, Kind.TEXT, List.of(), List.of(), 0, 0); }
    }

    /** A row action applies to the selected row; its fields are the form it opens with. */
    public record Action(String id, String name, boolean rowAction, List<Field> fields) {
        public Action(String id, String name) { this(id, name, false, List.of()); }
    }
}
