// Part of the plant server stand-in (see PlantServer): the answers to this part's request codes.
// Shayba (machines and bunkers of bolim 7); bunkers as in FosfatAnswers.
//   7_1    sorov_izox = ""                -> the bunkers standing at shayba, with shrup:
//                                            id~name~qoldiq~tarasi~vaqti~shrup_id~shrup name
//   7_1_1  sorov_izox = typed name        -> the same, those whose name holds the text
//   7_2    sorov_izox = ""                -> the shayba machines: id~name
//   7_3    sorov_izox = ""                -> the shayba machines holding a shrup:
//                                            id~name~qoldiq~shrup_id~shrup name~shrup gram
//   7_4    sorov_izox = ""                -> the washers: id~name~qoldiq
//   7_5    sorov_izox = shrup id          -> the bunkers standing at no section, empty or holding that shrup:
//                                            id~name~qoldiq~tarasi~vaqti
//   7_5_1  sorov_izox = "shrup id^name"   -> the same, those whose name holds the text
package plant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ShaybaAnswers {

    static void register(Map<String, PlantServer.Answer> answers) {
        answers.put("7_1", (t, arg) -> FosfatAnswers.fullBunkers(t, "7", ""));
        answers.put("7_1_1", (t, arg) -> FosfatAnswers.fullBunkers(t, "7", arg));
        answers.put("7_2", (t, arg) -> Answers.records(t.rows("machines", "bolim", "7"), "id", "name"));
        answers.put("7_3", (t, arg) -> {
            List<String> out = new ArrayList<>();
            for (Map<String, String> m : t.rows("machines", "bolim", "7")) {
                String shrup = FosfatAnswers.value(m, "shrup_id");
                if (!shrup.isEmpty()) {
                    out.add(Tables.record(m, "id", "name", "qoldiq", "shrup_id") + "~" + FosfatAnswers.shrup(t, shrup, "name")
                            + "~" + FosfatAnswers.shrup(t, shrup, "gram"));
                }
            }
            return out;
        });
        answers.put("7_4", (t, arg) -> Answers.records(t.rows("washers"), "id", "name", "qoldiq"));
        answers.put("7_5", (t, arg) -> Answers.records(FosfatAnswers.freeBunkers(t, arg, ""), "id", "name", "qoldiq", "tarasi", "vaqti"));
        answers.put("7_5_1", (t, arg) -> {
            int cut = arg.indexOf('^');
            return Answers.records(FosfatAnswers.freeBunkers(t, arg.substring(0, Math.max(cut, 0)), arg.substring(cut + 1)),
                    "id", "name", "qoldiq", "tarasi", "vaqti");
        });
    }
}
