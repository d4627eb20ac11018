// Part of the plant server stand-in (see PlantServer): the answers to this part's request codes.
// Qadoqlash (packing) is section 9 (q_r_l_c.qadoqlash_stanoklar) in the bunkers' and shrups' bolim column.
//   9_1    sorov_izox ""                   -> the section's bunkers:
//                                             id~name~remainder~tare~time~shrup id~shrup name~sehi
//   9_1_1  sorov_izox = typed name         -> the same, the bunkers whose name holds the text
//   9_2    sorov_izox ""                   -> the section's shrups: id~name~remainder~qoshimcha
//   9_3    sorov_izox = shrup id           -> the boxes for that shrup: id~name~norm
//   9_4    sorov_izox = shrup id           -> the norms for that shrup: id~name~kg a box
package plant;

import java.util.Map;

class QadoqlashAnswers {

    static final String BOLIM = "9";

    static void register(Map<String, PlantServer.Answer> answers) {
        answers.put("9_1", (t, arg) -> BoyashAnswers.bunkers(t, t.rows("bunkers", "bolim", BOLIM)));
        answers.put("9_1_1", (t, arg) -> BoyashAnswers.bunkers(t, BoyashAnswers.named(t.rows("bunkers", "bolim", BOLIM), arg)));
        answers.put("9_2", (t, arg) -> Answers.records(t.rows("shrups", "bolim", BOLIM), "id", "name", "qoldiq", "qoshimcha"));
        answers.put("9_3", (t, arg) -> Answers.records(t.rows("boxes", "shrup_id", arg), "id", "name", "norma"));
        answers.put("9_4", (t, arg) -> Answers.records(t.rows("norms", "shrup_id", arg), "id", "name", "miqdori"));
    }
}
