// Part of the plant server stand-in (see PlantServer): the answers to this part's request codes.
// The same tables and rules as pech's (see PechAnswers), for section 5:
//   5_1 / 5_1_1        -> as 4_1 / 4_1_1: loaded bunkers id~name~qoldiq~tarasi~vaqti~shrup id~shrup name
//   5_2   "0"          -> the section's machines: id~name~konstanta (as 4_6)
//   5_2   shrup id     -> the section's machines loaded with that shrup or empty: id~name~qoldiq (as 4_3)
//   5_3   machine id   -> that machine's load: shrup id~shrup name~qoldiq (as 4_4)
//   5_4 / 5_4_1        -> the section's free bunkers (whose name holds the text): id~name~tarasi
package plant;

import java.util.Map;

class GalvanikaAnswers {

    static void register(Map<String, PlantServer.Answer> answers) {
        answers.put("5_1", (t, arg) -> PechAnswers.loadedBunkers(t, "5", ""));
        answers.put("5_1_1", (t, arg) -> PechAnswers.loadedBunkers(t, "5", arg));
        answers.put("5_2", (t, arg) -> arg.equals("0")
                ? Answers.records(t.rows("machines", "bolim", "5"), "id", "name", "konstanta")
                : PechAnswers.machines(t, "5", arg));
        answers.put("5_3", (t, arg) -> PechAnswers.load(t, "5", arg));
        answers.put("5_4", (t, arg) -> PechAnswers.freeBunkers(t, "5", "", ""));
        answers.put("5_4_1", (t, arg) -> PechAnswers.freeBunkers(t, "5", "", arg));
    }
}
