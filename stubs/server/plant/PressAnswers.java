// Part of the plant server stand-in (see PlantServer): the answers to this part's request codes.
// The press machines are the [machines] rows of bolim 1; one is busy while wire is on it (sim_miqdori > 0).
// Its load: shrup_id, sim_id, sim_miqdori, sim_ishlatilgan, qoshimcha_kilo, bunker_id, shrup_soni, braklar_kilosi,
// otxod_kilosi; names come from [wire] (id|name|qoldiq), [shrups] (id|name|gram) and [bunkers]
// (id|name|bolim|shrup_id|qoldiq|tarasi|vaqti; the press's bunkers are bolim 1).
//   1_1  sorov_izox empty                  -> the free machines: id~name~shrup_id~shrup~sim_id~sim
//   1_7  sorov_izox empty                  -> all machines: id~name~shrup_id~shrup~sim_id~sim~gram
//   1_2  sorov_izox empty                  -> the wire: id~name~remainder
//   1_3  sorov_izox = shrup id             -> that shrup's bunkers: id~name~remainder~tare~time
//   1_3_1 sorov_izox = "shrup id^name"     -> the same, whose name holds the typed name
//   1_5  sorov_izox empty                  -> all bunkers: id~name~remainder~tare~time~shrup_id~shrup
//   1_5_1 sorov_izox = name                -> the same, whose name holds the typed name
//   1_4  sorov_izox empty                  -> the busy machines: machine~name~sim_id~sim~sim kg~used kg~added kg~
//                                             shrup_id~shrup~gram~bunker_id~bunker~remainder~tare~time~pieces
//   1_6  sorov_izox empty                  -> the same, then~defect kg~scrap kg
package plant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PressAnswers {

    static void register(Map<String, PlantServer.Answer> answers) {
        answers.put("1_1", (t, arg) -> machines(t, false, false));
        answers.put("1_7", (t, arg) -> machines(t, true, true));
        answers.put("1_2", (t, arg) -> Answers.records(t.rows("wire"), "id", "name", "qoldiq"));
        answers.put("1_3", (t, arg) -> bunkers(t, arg, "", false));
        answers.put("1_3_1", (t, arg) -> {
            int cut = arg.indexOf('^');
            return bunkers(t, cut < 0 ? arg : arg.substring(0, cut), cut < 0 ? "" : arg.substring(cut + 1), false);
        });
        answers.put("1_5", (t, arg) -> bunkers(t, null, "", true));
        answers.put("1_5_1", (t, arg) -> bunkers(t, null, arg, true));
        answers.put("1_4", (t, arg) -> busy(t, false));
        answers.put("1_6", (t, arg) -> busy(t, true));
    }

    private static boolean busy(Map<String, String> machine) {
        try {
            return Double.parseDouble(machine.get("sim_miqdori")) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Map<String, String> find(Tables t, String table, String id) {
        Map<String, String> r = t.row(table, "id", id == null ? "" : id);
        return r == null ? new HashMap<String, String>() : r;
    }

    private static String value(Map<String, String> row, String column) {
        String v = row.get(column);
        return v == null ? "" : v;
    }

    /** An amount: nothing counts as 0. */
    private static String amount(Map<String, String> row, String column) {
        String v = value(row, column);
        return v.isEmpty() ? "0" : v;
    }

    /** The free (or all) press machines with the shrup and wire set on them. */
    private static List<String> machines(Tables t, boolean all, boolean gram) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> m : t.rows("machines", "bolim", "1")) {
            if (!all && busy(m)) continue;
            Map<String, String> shrup = find(t, "shrups", m.get("shrup_id"));
            Map<String, String> sim = find(t, "wire", m.get("sim_id"));
            String r = value(m, "id") + "~" + value(m, "name") + "~" + value(m, "shrup_id") + "~" + value(shrup, "name")
                    + "~" + value(m, "sim_id") + "~" + value(sim, "name");
            out.add(gram ? r + "~" + amount(shrup, "gram") : r);
        }
        return out;
    }

    /** The press bunkers, of one shrup (or all when null), whose name holds the text. */
    private static List<String> bunkers(Tables t, String shrupId, String name, boolean withShrup) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> b : t.rows("bunkers", "bolim", "1")) {
            if (shrupId != null && !shrupId.equals(b.get("shrup_id"))) continue;
            if (!value(b, "name").toUpperCase().contains(name.toUpperCase())) continue;
            String r = value(b, "id") + "~" + value(b, "name") + "~" + amount(b, "qoldiq") + "~" + amount(b, "tarasi")
                    + "~" + value(b, "vaqti");
            out.add(withShrup ? r + "~" + value(b, "shrup_id") + "~" + value(find(t, "shrups", b.get("shrup_id")), "name") : r);
        }
        return out;
    }

    /** The busy press machines with their load; the sarfi list adds the defect and scrap kilos. */
    private static List<String> busy(Tables t, boolean sarfi) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> m : t.rows("machines", "bolim", "1")) {
            if (!busy(m)) continue;
            Map<String, String> sim = find(t, "wire", m.get("sim_id"));
            Map<String, String> shrup = find(t, "shrups", m.get("shrup_id"));
            Map<String, String> bunker = new HashMap<>();
            for (Map<String, String> b : t.rows("bunkers", "bolim", "1")) {
                if (b.get("id").equals(m.get("bunker_id"))) bunker = b;
            }
            String r = value(m, "id") + "~" + value(m, "name") + "~" + value(m, "sim_id") + "~" + value(sim, "name")
                    + "~" + amount(m, "sim_miqdori") + "~" + amount(m, "sim_ishlatilgan") + "~" + amount(m, "qoshimcha_kilo")
                    + "~" + value(m, "shrup_id") + "~" + value(shrup, "name") + "~" + amount(shrup, "gram")
                    + "~" + value(m, "bunker_id") + "~" + value(bunker, "name") + "~" + amount(bunker, "qoldiq")
                    + "~" + amount(bunker, "tarasi") + "~" + value(bunker, "vaqti") + "~" + value(m, "shrup_soni");
            out.add(sarfi ? r + "~" + amount(m, "braklar_kilosi") + "~" + amount(m, "otxod_kilosi") : r);
        }
        return out;
    }
}
