// Part of the plant server stand-in (see PlantServer): the answers to this part's request codes.
package plant;

import java.util.Map;

class UchUrishAnswers {

    static void register(Map<String, PlantServer.Answer> answers) {
    }
}
