// Part of the plant server stand-in (see PlantServer): the codes every section asks alike.
//   10_2  sorov_izox = section number           -> the section's machines: id~name
//   10_1  sorov_izox = "1031^machine" (oils) or "1092^machine" (chemicals)
//                                                -> id~name~remainder
//   10_4  sorov_izox = machine id               -> that machine's baths: id~name
package plant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Answers {

    static void register(Map<String, PlantServer.Answer> answers) {
        answers.put("10_2", (t, arg) -> records(t.rows("machines", "bolim", arg), "id", "name"));
        answers.put("10_1", (t, arg) -> records(t.rows(arg.startsWith("1092") ? "chemicals" : "oils"), "id", "name", "qoldiq"));
        answers.put("10_4", (t, arg) -> records(t.rows("baths", "stanok_id", arg), "id", "name"));
    }

    /** The named columns of each row, one record a row. */
    static List<String> records(List<Map<String, String>> rows, String... columns) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> r : rows) out.add(Tables.record(r, columns));
        return out;
    }
}
