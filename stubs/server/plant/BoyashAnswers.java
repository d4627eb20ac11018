// Part of the plant server stand-in (see PlantServer): the answers to this part's request codes.
// Boyash (painting) is section 8 (q_r_l_c.boyash_stanoklar) in the bunkers' and shrups' bolim column.
//   8_1    sorov_izox ""                   -> the section's bunkers:
//                                             id~name~remainder~tare~time~shrup id~shrup name~sehi
//   8_1_1  sorov_izox = typed name         -> the same, the bunkers whose name holds the text
//   8_2    sorov_izox ""                   -> the section's shrups: id~name~remainder
//   8_3    sorov_izox "0"                  -> paints: id~name~colour
//   8_4    sorov_izox = shrup id           -> the section's bunkers of that shrup: id~name~remainder~tare~time
//   8_4_1  sorov_izox = "shrup id^name"    -> the same, the bunkers whose name holds the text
//   8_5    sorov_izox = paint id           -> the shrups painted with it: id~name
//   10_19  sorov_izox = "1091^9"           -> paints: id~name~remainder
package plant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BoyashAnswers {

    static final String BOLIM = "8";

    static void register(Map<String, PlantServer.Answer> answers) {
        answers.put("8_1", (t, arg) -> bunkers(t, t.rows("bunkers", "bolim", BOLIM)));
        answers.put("8_1_1", (t, arg) -> bunkers(t, named(t.rows("bunkers", "bolim", BOLIM), arg)));
        answers.put("8_2", (t, arg) -> Answers.records(t.rows("shrups", "bolim", BOLIM), "id", "name", "qoldiq"));
        answers.put("8_3", (t, arg) -> Answers.records(t.rows("paints"), "id", "name", "rangi"));
        answers.put("8_4", (t, arg) -> Answers.records(shrupBunkers(t, arg), "id", "name", "qoldiq", "tarasi", "vaqti"));
        answers.put("8_4_1", (t, arg) -> {
            int cut = arg.indexOf('^');
            return Answers.records(named(shrupBunkers(t, cut < 0 ? arg : arg.substring(0, cut)),
                    cut < 0 ? "" : arg.substring(cut + 1)), "id", "name", "qoldiq", "tarasi", "vaqti");
        });
        answers.put("8_5", (t, arg) -> Answers.records(t.rows("shrups", "kraska_id", arg), "id", "name"));
        answers.put("10_19", (t, arg) -> Answers.records(t.rows("paints"), "id", "name", "qoldiq"));
    }

    private static List<Map<String, String>> shrupBunkers(Tables t, String shrupId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : t.rows("bunkers", "bolim", BOLIM)) {
            if (shrupId.equals(r.get("shrup_id"))) out.add(r);
        }
        return out;
    }

    /** The rows whose name holds the text, case aside. */
    static List<Map<String, String>> named(List<Map<String, String>> rows, String text) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            if (String.valueOf(r.get("name")).toUpperCase().contains(text.toUpperCase())) out.add(r);
        }
        return out;
    }

    /** Bunker rows with their shrup's name (from shrups) and sehi, as the bunker-emptying screens read them. */
    static List<String> bunkers(Tables t, List<Map<String, String>> rows) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            Map<String, String> shrup = t.row("shrups", "id", String.valueOf(r.get("shrup_id")));
            out.add(Tables.record(r, "id", "name", "qoldiq", "tarasi", "vaqti", "shrup_id") + "~"
                    + (shrup == null ? "" : shrup.get("name")) + "~" + Tables.record(r, "sehi"));
        }
        return out;
    }
}
