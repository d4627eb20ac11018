// Part of the plant server stand-in (see PlantServer): the answers to this part's request codes.
// Uch urish machines are the [machines] rows with bolim 2; a busy one has a shrup_id (its load:
// qoldiq kg of that shrup, konstanta, and the bunker_id it works with). [bunkers] rows with bolim 2
// hold id|name|qoldiq|tarasi|vaqti|shrup_id (shrup_id empty: an empty bunker); [shrups] id|name|gram.
//   2_2   ""                  -> the section's machines: id~name
//   2_3   ""                  -> the busy machines: id~name~qoldiq~shrup_id~shrup~gram~bunker_id~
//                                bunker~bunker qoldiq~bunker tarasi~bunker vaqti~konstanta
//   2_1   ""                  -> bunkers holding shrup: id~name~qoldiq~tarasi~vaqti~shrup_id~shrup
//   2_1_1 name text           -> the same, the names holding the text
//   2_1   shrup id            -> bunkers holding that shrup: id~name~qoldiq~tarasi~vaqti
//   2_1_1 "shrup^name text"   -> the same, the names holding the text
//   2_4   shrup id            -> bunkers empty or holding that shrup: id~name~qoldiq~tarasi~vaqti
//   2_4_1 "shrup^name text"   -> the same, the names holding the text
package plant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class UchUrishAnswers {

    static void register(Map<String, PlantServer.Answer> answers) {
        answers.put("2_2", (t, arg) -> Answers.records(t.rows("machines", "bolim", "2"), "id", "name"));
        answers.put("2_3", (t, arg) -> {
            List<String> out = new ArrayList<>();
            for (Map<String, String> m : t.rows("machines", "bolim", "2")) {
                String shrup = m.getOrDefault("shrup_id", "");
                if (shrup.isEmpty()) continue;
                Map<String, String> s = orEmpty(t.row("shrups", "id", shrup));
                Map<String, String> b = orEmpty(t.row("bunkers", "id", m.getOrDefault("bunker_id", "")));
                out.add(String.join("~", m.get("id"), m.get("name"), m.getOrDefault("qoldiq", ""), shrup,
                        s.getOrDefault("name", ""), s.getOrDefault("gram", ""), m.getOrDefault("bunker_id", ""),
                        b.getOrDefault("name", ""), b.getOrDefault("qoldiq", ""), b.getOrDefault("tarasi", ""),
                        b.getOrDefault("vaqti", ""), m.getOrDefault("konstanta", "")));
            }
            return out;
        });
        answers.put("2_1", (t, arg) -> bunkers(t, arg, "", false));
        answers.put("2_1_1", (t, arg) -> arg.contains("^")
                ? bunkers(t, arg.substring(0, arg.indexOf('^')), arg.substring(arg.indexOf('^') + 1), false)
                : bunkers(t, "", arg, false));
        answers.put("2_4", (t, arg) -> bunkers(t, arg, "", true));
        answers.put("2_4_1", (t, arg) -> bunkers(t, arg.substring(0, arg.indexOf('^')), arg.substring(arg.indexOf('^') + 1), true));
    }

    /**
     * Bunkers whose name holds the text: with no shrup given, those holding any shrup, with their
     * shrup (the bunker-tipping screen's 7 fields); with a shrup, those holding it, and the empty
     * ones too when asked (5 fields).
     */
    private static List<String> bunkers(Tables t, String shrup, String text, boolean empty) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> b : t.rows("bunkers", "bolim", "2")) {
            String has = b.getOrDefault("shrup_id", "");
            if (!b.getOrDefault("name", "").contains(text)) continue;
            if (shrup.isEmpty()) {
                if (has.isEmpty()) continue;
                out.add(Tables.record(b, "id", "name", "qoldiq", "tarasi", "vaqti", "shrup_id")
                        + "~" + orEmpty(t.row("shrups", "id", has)).getOrDefault("name", ""));
            } else if (has.equals(shrup) || (empty && has.isEmpty())) {
                out.add(Tables.record(b, "id", "name", "qoldiq", "tarasi", "vaqti"));
            }
        }
        return out;
    }

    private static Map<String, String> orEmpty(Map<String, String> row) {
        return row == null ? java.util.Collections.<String, String>emptyMap() : row;
    }
}
