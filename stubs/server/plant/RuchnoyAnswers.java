// Part of the plant server stand-in (see PlantServer): the answers to this part's request codes.
// Ruchnoy (hand work, section 12): machines and bunkers with bolim 12.
//   12_2    sorov_izox = ""                 -> the section's machines: id~name
//   12_3    sorov_izox = ""                 -> the section's machines with a shrup loaded: id~name
//   12_5_2  sorov_izox = machine id         -> the shrup on that machine: shrup id~shrup name~machine's qoldiq
//   12_4_1  sorov_izox = ""                 -> bushings: id~name~qoldiq
//   12_4_2  sorov_izox = ""                 -> nuts: id~name~qoldiq
//   12_1    sorov_izox = ""                 -> the section's bunkers:
//                                              id~name~qoldiq~tarasi~vaqti~shrup id~shrup name
//   12_1_1  sorov_izox = name searched      -> the same, for bunkers whose name holds the text
//   12_5    sorov_izox = shrup id           -> the section's bunkers of that shrup: id~name~qoldiq~tarasi~vaqti
//   12_5_1  sorov_izox = "shrup id^name"    -> the same, for bunkers whose name holds the text
package plant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RuchnoyAnswers {

    static final String BOLIM = "12";

    static void register(Map<String, PlantServer.Answer> answers) {
        answers.put("12_2", (t, arg) -> Answers.records(t.rows("machines", "bolim", BOLIM), "id", "name"));
        answers.put("12_3", (t, arg) -> {
            List<Map<String, String>> band = new ArrayList<>();
            for (Map<String, String> m : t.rows("machines", "bolim", BOLIM)) {
                if (!m.getOrDefault("shrup_id", "").isEmpty()) band.add(m);
            }
            return Answers.records(band, "id", "name");
        });
        answers.put("12_5_2", (t, arg) -> {
            List<String> out = new ArrayList<>();
            for (Map<String, String> m : t.rows("machines", "bolim", BOLIM)) {
                if (!m.get("id").equals(arg)) continue;
                Map<String, String> shrup = t.row("shrups", "id", m.getOrDefault("shrup_id", ""));
                if (shrup != null) out.add(shrup.get("id") + "~" + shrup.get("name") + "~" + m.getOrDefault("qoldiq", ""));
            }
            return out;
        });
        answers.put("12_4_1", (t, arg) -> Answers.records(t.rows("bushings"), "id", "name", "qoldiq"));
        answers.put("12_4_2", (t, arg) -> Answers.records(t.rows("nuts"), "id", "name", "qoldiq"));
        answers.put("12_1", (t, arg) -> bunkers(t, null, ""));
        answers.put("12_1_1", (t, arg) -> bunkers(t, null, arg));
        answers.put("12_5", (t, arg) -> bunkers(t, arg, ""));
        answers.put("12_5_1", (t, arg) -> {
            int cut = arg.indexOf('^');
            return bunkers(t, cut < 0 ? arg : arg.substring(0, cut), cut < 0 ? "" : arg.substring(cut + 1));
        });
    }

    /** The section's bunkers whose name holds the text; with a shrup id, only that shrup's, without its columns. */
    private static List<String> bunkers(Tables t, String shrupId, String text) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> b : t.rows("bunkers", "bolim", BOLIM)) {
            String shrup = b.getOrDefault("shrup_id", "");
            if (!b.get("name").toUpperCase().contains(text.toUpperCase())) continue;
            if (shrupId == null) {
                Map<String, String> s = t.row("shrups", "id", shrup);
                out.add(Tables.record(b, "id", "name", "qoldiq", "tarasi", "vaqti", "shrup_id") + "~" + (s == null ? "" : s.get("name")));
            } else if (shrup.equals(shrupId)) {
                out.add(Tables.record(b, "id", "name", "qoldiq", "tarasi", "vaqti"));
            }
        }
        return out;
    }
}
