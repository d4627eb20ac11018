// Part of the plant server stand-in (see PlantServer): the answers to this part's request codes.
// Fosfat (machines and bunkers of bolim 6). A bunker's bolim names the section it stands at to be
// emptied; a bunker with no bolim and no qoldiq is an empty one.
//   6_1    sorov_izox = ""           -> the bunkers standing at fosfat, with shrup:
//                                       id~name~qoldiq~tarasi~vaqti~shrup_id~shrup name
//   6_1_1  sorov_izox = typed name   -> the same, those whose name holds the text
//   6_2    sorov_izox = shrup id     -> (bunker emptying) the fosfat machines holding that shrup or none:
//                                       id~name~qoldiq
//          sorov_izox = "0"          -> (output) every fosfat machine: id~name~qoshimcha
//   6_3    sorov_izox = machine id   -> the shrup the machine holds: shrup id~shrup name~machine qoldiq
//   6_4    sorov_izox = ""           -> the empty bunkers: id~name~tarasi
//   6_4_1  sorov_izox = typed name   -> the same, those whose name holds the text
package plant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FosfatAnswers {

    static void register(Map<String, PlantServer.Answer> answers) {
        answers.put("6_1", (t, arg) -> fullBunkers(t, "6", ""));
        answers.put("6_1_1", (t, arg) -> fullBunkers(t, "6", arg));
        answers.put("6_2", (t, arg) -> {
            List<String> out = new ArrayList<>();
            for (Map<String, String> m : t.rows("machines", "bolim", "6")) {
                if (arg.equals("0")) out.add(Tables.record(m, "id", "name", "qoshimcha"));
                else if (value(m, "shrup_id").isEmpty() || value(m, "shrup_id").equals(arg)) out.add(Tables.record(m, "id", "name", "qoldiq"));
            }
            return out;
        });
        answers.put("6_3", (t, arg) -> {
            List<String> out = new ArrayList<>();
            for (Map<String, String> m : t.rows("machines", "id", arg)) {
                if (!value(m, "shrup_id").isEmpty()) out.add(m.get("shrup_id") + "~" + shrup(t, m.get("shrup_id"), "name") + "~" + value(m, "qoldiq"));
            }
            return out;
        });
        answers.put("6_4", (t, arg) -> emptyBunkers(t, "", ""));
        answers.put("6_4_1", (t, arg) -> emptyBunkers(t, "", arg));
    }

    /** The bunkers standing at the section whose name holds the text: id~name~qoldiq~tarasi~vaqti~shrup_id~shrup name. */
    static List<String> fullBunkers(Tables t, String bolim, String name) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> b : t.rows("bunkers", "bolim", bolim)) {
            if (value(b, "name").contains(name)) {
                out.add(Tables.record(b, "id", "name", "qoldiq", "tarasi", "vaqti", "shrup_id") + "~" + shrup(t, value(b, "shrup_id"), "name"));
            }
        }
        return out;
    }

    /** The bunkers standing at no section whose name holds the text, empty or holding the shrup (if one is named). */
    static List<Map<String, String>> freeBunkers(Tables t, String shrup, String name) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> b : t.rows("bunkers")) {
            boolean empty = value(b, "qoldiq").matches("(0+([.,]0*)?)?");
            boolean holds = !shrup.isEmpty() && shrup.equals(value(b, "shrup_id"));
            if (value(b, "bolim").isEmpty() && value(b, "name").contains(name) && (empty || holds)) out.add(b);
        }
        return out;
    }

    static List<String> emptyBunkers(Tables t, String shrup, String name) {
        return Answers.records(freeBunkers(t, shrup, name), "id", "name", "tarasi");
    }

    /** A column of the shrup with that id, "" when there is none. */
    static String shrup(Tables t, String id, String column) {
        Map<String, String> s = t.row("shrups", "id", id);
        return s == null ? "" : value(s, column);
    }

    static String value(Map<String, String> row, String column) {
        String v = row.get(column);
        return v == null ? "" : v;
    }
}
