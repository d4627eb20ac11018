// Part of the plant server stand-in (see PlantServer): the answers to this part's request codes.
// The rezba section is bolim 3 in machines and bunkers. Tables:
//   machines  id|name|bolim|qoldiq|shrup_id|bunker_id|konstanta   (a busy machine has a shrup_id;
//             qoldiq: blanks left in it, bunker_id: the bunker it fills, konstanta: the output allowance)
//   shrups    id|name|gram
//   bunkers   id|name|bolim|qoldiq|tarasi|vaqti|shrup_id|seh     (full: qoldiq above 0; empty: 0 or blank)
// Codes (sorov_izox as the screens send it):
//   3_1    shrup id ("" = any)          -> full bunkers:  id~name~qoldiq~tarasi~vaqti~shrup_id~shrup_name~seh
//   3_1_1  "shrup id^name text"         -> the same, whose name holds the text
//            (Rezba_bunker_qoyish_oyna reads all 8 fields; Rezba_bunker_qoshish reads 0-4 and 7)
//   3_4    shrup id                     -> empty bunkers: id~name~qoldiq~tarasi~vaqti~seh
//   3_4_1  "shrup id^name text"         -> the same, whose name holds the text
//            (Rezba_bunker_qoyish_oyna and Rezba_bunker_almashtirish read 0-5)
//   3_2    ""                           -> the section's machines: id~name
//   3_3    ""                           -> the busy machines with their load: id~name~qoldiq~shrup_id~shrup_name~
//            shrup_gram~bunker_id~bunker_name~bunker_qoldiq~bunker_tarasi~bunker_vaqti~konstanta
//            (stanok_boshatish reads 0-10, the other three screens 0-11)
package plant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RezbaAnswers {

    static final String BOLIM = "3";

    static void register(Map<String, PlantServer.Answer> answers) {
        answers.put("3_1", (t, arg) -> bunkers(t, true, arg, ""));
        answers.put("3_1_1", (t, arg) -> bunkers(t, true, before(arg), after(arg)));
        answers.put("3_4", (t, arg) -> bunkers(t, false, arg, ""));
        answers.put("3_4_1", (t, arg) -> bunkers(t, false, before(arg), after(arg)));
        answers.put("3_2", (t, arg) -> Answers.records(t.rows("machines", "bolim", BOLIM), "id", "name"));
        answers.put("3_3", (t, arg) -> busyMachines(t));
    }

    /** The section's full (or empty) bunkers of the shrup ("" = any) whose name holds the text. */
    static List<String> bunkers(Tables t, boolean full, String shrup, String text) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> b : t.rows("bunkers", "bolim", BOLIM)) {
            if (amount(b.get("qoldiq")) > 0 != full) continue;
            if (!shrup.isEmpty() && !shrup.equals(b.get("shrup_id"))) continue;
            if (!b.getOrDefault("name", "").contains(text)) continue;
            if (full) {
                Map<String, String> s = t.row("shrups", "id", b.getOrDefault("shrup_id", ""));
                out.add(Tables.record(b, "id", "name", "qoldiq", "tarasi", "vaqti", "shrup_id") + "~"
                        + (s == null ? "" : s.get("name")) + "~" + Tables.record(b, "seh"));
            } else {
                out.add(Tables.record(b, "id", "name", "qoldiq", "tarasi", "vaqti", "seh"));
            }
        }
        return out;
    }

    /** The section's machines with a shrup loaded, with that shrup and the bunker they fill. */
    static List<String> busyMachines(Tables t) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> m : t.rows("machines", "bolim", BOLIM)) {
            String shrupId = m.getOrDefault("shrup_id", "");
            if (shrupId.isEmpty()) continue;
            Map<String, String> s = t.row("shrups", "id", shrupId);
            Map<String, String> b = t.row("bunkers", "id", m.getOrDefault("bunker_id", ""));
            out.add(Tables.record(m, "id", "name", "qoldiq", "shrup_id") + "~"
                    + (s == null ? "~" : Tables.record(s, "name", "gram")) + "~"
                    + (b == null ? "~~~~" : Tables.record(b, "id", "name", "qoldiq", "tarasi", "vaqti")) + "~"
                    + Tables.record(m, "konstanta"));
        }
        return out;
    }

    private static String before(String arg) {
        int cut = arg.indexOf('^');
        return cut < 0 ? arg : arg.substring(0, cut);
    }

    private static String after(String arg) {
        int cut = arg.indexOf('^');
        return cut < 0 ? "" : arg.substring(cut + 1);
    }

    private static double amount(String s) {
        try {
            return Double.parseDouble(s.replace(" ", "").replace(",", "."));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
