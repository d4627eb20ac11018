// Part of the plant server stand-in (see PlantServer): the answers to this part's request codes.
// Tables: [bunkers] id|name|bolim|qoldiq|tarasi|vaqti|shrup_id|seh (a bunker at a section; loaded when
// it has a shrup_id, free when not), [shrups] id|name, [machines] id|name|bolim|shrup_id|qoldiq|konstanta
// (a machine's load: its shrup and remainder in kg; konstanta the allowance over the remainder).
//   4_1   ""           -> the section's loaded bunkers: id~name~qoldiq~tarasi~vaqti~shrup id~shrup name
//   4_1_1 name text    -> the same, whose name holds the text
//   4_2 / 4_2_1        -> as 4_1 / 4_1_1, and ~seh
//   4_3   shrup id     -> the section's machines loaded with that shrup or empty: id~name~qoldiq
//   4_4   machine id   -> that machine's load: shrup id~shrup name~qoldiq
//   4_5   "" / shrup id -> the section's free bunkers, and those loaded with that shrup: id~name~tarasi
//   4_5_1 name text    -> the section's free bunkers whose name holds the text: id~name~tarasi
//   4_6   "0"          -> the section's machines: id~name~konstanta
package plant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PechAnswers {

    static void register(Map<String, PlantServer.Answer> answers) {
        answers.put("4_1", (t, arg) -> loadedBunkers(t, "4", ""));
        answers.put("4_1_1", (t, arg) -> loadedBunkers(t, "4", arg));
        answers.put("4_2", (t, arg) -> loadedBunkers(t, "4", "", "seh"));
        answers.put("4_2_1", (t, arg) -> loadedBunkers(t, "4", arg, "seh"));
        answers.put("4_3", (t, arg) -> machines(t, "4", arg));
        answers.put("4_4", (t, arg) -> load(t, "4", arg));
        answers.put("4_5", (t, arg) -> freeBunkers(t, "4", arg, ""));
        answers.put("4_5_1", (t, arg) -> freeBunkers(t, "4", "", arg));
        answers.put("4_6", (t, arg) -> Answers.records(t.rows("machines", "bolim", "4"), "id", "name", "konstanta"));
    }

    /** The section's loaded bunkers whose name holds the text, with their shrup's name. */
    static List<String> loadedBunkers(Tables t, String bolim, String text, String... more) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> b : t.rows("bunkers", "bolim", bolim)) {
            if (!value(b, "shrup_id").isEmpty() && named(b, text)) out.add(withShrup(t, b));
        }
        List<String> columns = new ArrayList<>(Arrays.asList("id", "name", "qoldiq", "tarasi", "vaqti", "shrup_id", "shrup_name"));
        columns.addAll(Arrays.asList(more));
        return Answers.records(out, columns.toArray(new String[0]));
    }

    /** The section's free bunkers (and those loaded with the shrup, if one is given) whose name holds the text. */
    static List<String> freeBunkers(Tables t, String bolim, String shrup, String text) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> b : t.rows("bunkers", "bolim", bolim)) {
            String s = value(b, "shrup_id");
            if ((s.isEmpty() || s.equals(shrup)) && named(b, text)) out.add(b);
        }
        return Answers.records(out, "id", "name", "tarasi");
    }

    /** The section's machines loaded with the shrup, or empty. */
    static List<String> machines(Tables t, String bolim, String shrup) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : t.rows("machines", "bolim", bolim)) {
            String s = value(m, "shrup_id");
            if (s.isEmpty() || s.equals(shrup)) out.add(m);
        }
        return Answers.records(out, "id", "name", "qoldiq");
    }

    /** The section's machine's load: its shrup, that shrup's name and the remainder; none when empty. */
    static List<String> load(Tables t, String bolim, String machine) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : t.rows("machines", "id", machine)) {
            if (bolim.equals(m.get("bolim")) && !value(m, "shrup_id").isEmpty()) out.add(withShrup(t, m));
        }
        return Answers.records(out, "shrup_id", "shrup_name", "qoldiq");
    }

    private static boolean named(Map<String, String> row, String text) {
        return value(row, "name").toLowerCase().contains(text.toLowerCase());
    }

    private static String value(Map<String, String> row, String column) {
        String v = row.get(column);
        return v == null ? "" : v;
    }

    /** The row with its shrup's name as shrup_name. */
    private static Map<String, String> withShrup(Tables t, Map<String, String> row) {
        Map<String, String> r = new LinkedHashMap<>(row);
        Map<String, String> s = t.row("shrups", "id", value(row, "shrup_id"));
        r.put("shrup_name", s == null ? "" : s.get("name"));
        return r;
    }
}
