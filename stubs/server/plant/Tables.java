// Part of the plant server stand-in (see PlantServer): the data it answers from.
// The data is a plain UTF-8 text file of tables:
//   [table name]          a table starts
//   col|col|col           its first line names the columns
//   value|value|value     one row a line
//   key = value           in the [settings] table, one setting a line
// Blank lines and lines starting with # are skipped.
package plant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tables {

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, String> settings = new HashMap<>();

    public static Tables parse(String text) {
        Tables t = new Tables();
        String table = null;
        String[] columns = null;
        for (String raw : text.split("\r?\n")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                table = line.substring(1, line.length() - 1).trim();
                columns = null;
                t.tables.computeIfAbsent(table, k -> new ArrayList<>());
            } else if ("settings".equals(table)) {
                int eq = line.indexOf('=');
                t.settings.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            } else if (columns == null) {
                columns = line.split("\\|", -1);
            } else {
                String[] values = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i].trim(), i < values.length ? values[i].trim() : "");
                }
                t.tables.get(table).add(row);
            }
        }
        return t;
    }

    public List<Map<String, String>> rows(String table) {
        return tables.getOrDefault(table, Collections.<Map<String, String>>emptyList());
    }

    /** The rows whose column equals the value. */
    public List<Map<String, String>> rows(String table, String column, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows(table)) {
            if (value.equals(r.get(column))) out.add(r);
        }
        return out;
    }

    /** The first row whose column equals the value, or null. */
    public Map<String, String> row(String table, String column, String value) {
        List<Map<String, String>> r = rows(table, column, value);
        return r.isEmpty() ? null : r.get(0);
    }

    public String setting(String key, String otherwise) {
        return settings.getOrDefault(key, otherwise);
    }

    /** The named columns of a row joined by "~", as the app's parsers split a record. */
    public static String record(Map<String, String> row, String... columns) {
        StringBuilder b = new StringBuilder();
        for (String c : columns) {
            if (b.length() > 0) b.append('~');
            String v = row.get(c);
            b.append(v == null ? "" : v);
        }
        return b.toString();
    }
}
