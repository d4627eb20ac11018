/*
 * Checks rules shared by the eight oil-pouring screens listed in SCREENS. One test serves machines
 * and one oil once. It then walks every screen through its save checks, filling one field after
 * each prompt and expecting the next, and finally asserts that the server received no documents.
 * The other test re-serves data for each screen and reads the rows of the operator, machine and
 * oil list dialogs, including a second oil reply served while the screen is open. The helpers open
 * a screen with a logged-in user and one operator, read a save prompt that must open no dialog,
 * and collect a list dialog's row texts.
 */
package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

import com.valmera.gold_valley_zavod.fosfat.yog_quyish.Fosfat_yog_quyish;
import com.valmera.gold_valley_zavod.galvanika.yog_quyish.Galvanika_yog_quyish;
import com.valmera.gold_valley_zavod.pech.yog_quyish.Pech_yog_quyish;
import com.valmera.gold_valley_zavod.press.yog_quyish.Press_yog_quyish;
import com.valmera.gold_valley_zavod.qadoqlash.yog_quyish.Qadoqlash_yog_quyish;
import com.valmera.gold_valley_zavod.rezba.yog_quyish.Rezba_yog_quyish;
import com.valmera.gold_valley_zavod.shayba.yog_quyish.Shayba_yog_quyish;
import com.valmera.gold_valley_zavod.uch_urish.yog_quyish.Uch_urish_yog_quyish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import plant.PlantServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/** The rules the eight oil screens share: the order of the save checks, and how the lists' replies are read. */
@RunWith(RobolectricTestRunner.class)
public class YogQuyishRulesTest {

    /** Screen, operators' liniya_id, its section's machine (null: packing picks none). */
    private static final Object[][] SCREENS = {
            {Press_yog_quyish.class, "2", "Пресс 1"}, {Uch_urish_yog_quyish.class, "3", "Уч уриш 1"},
            {Rezba_yog_quyish.class, "4", "Резба 1"}, {Pech_yog_quyish.class, "5", "Печ 1"},
            {Galvanika_yog_quyish.class, "6", "Ванна 1"}, {Fosfat_yog_quyish.class, "7", "Фосфат 1"},
            {Shayba_yog_quyish.class, "8", "Шайба 1"}, {Qadoqlash_yog_quyish.class, "10", null}};

    /**
     * One machine per section number 1 to 7, matching the machine names in SCREENS; packing has no
     * row here.
     */
    private static final String MACHINES = "[machines]\nid|name|bolim\n"
            + "11|Пресс 1|1\n21|Уч уриш 1|2\n31|Резба 1|3\n41|Печ 1|4\n51|Ванна 1|5\n61|Фосфат 1|6\n71|Шайба 1|7\n";

    @Test
    public void saveChecksRunInOrderAndSendNothing() throws Exception {
        // Served once for the whole loop, so documents() at the end covers all eight screens.
        PlantServer server = Plant.serve(MACHINES + "[oils]\nid|name|qoldiq\n1|Литол|45\n");
        for (Object[] s : SCREENS) {
            Activity a = open(s);
            String name = a.getClass().getSimpleName();
            // Packing's null machine skips the machine prompt, so its first prompt is the operator
            // one.
            if (s[2] != null) {
                assertEquals(name, "Илтимос станок танланг!", save(a));
                Plant.click(a, R.id.btn_stanok);
                Plant.pick((String) s[2]);
            }
            assertEquals(name, "Илтимос оператор танланг!", save(a));
            Plant.click(a, R.id.btn_operator);
            Plant.pick("Вали");
            assertEquals(name, "Илтимос ёғ номи танланг!", save(a));
            Plant.click(a, R.id.btn_yoq_olish);
            Plant.pick("Литол");
            assertEquals(name, "Илтимос ёғ миқдорини киритинг!", save(a));
            // Both "0" and "0.00" leave the amount prompt in place; only "3" moves on to the shift
            // prompt, the last one, since no shift button is clicked.
            Plant.click(a, R.id.edt_yog_vazni);
            Plant.keypad("0");
            assertEquals(name, "Илтимос ёғ миқдорини киритинг!", save(a));
            Plant.click(a, R.id.edt_yog_vazni);
            Plant.keypad("0.00");
            assertEquals(name, "Илтимос ёғ миқдорини киритинг!", save(a));
            Plant.click(a, R.id.edt_yog_vazni);
            Plant.keypad("3");
            assertEquals(name, "Илтимос смена танланг!", save(a));
        }
        assertEquals(Collections.emptyList(), server.documents());
    }

    /**
     * The lists: operators of the screen's line; records "0" (an empty list) and those with too few fields
     * skipped; quotes in names turned into backticks.
     */
    @Test
    public void listsKeepTheirOwnRowsOnly() throws Exception {
        for (Object[] s : SCREENS) {
            // Each nameless row such as 19||1 adds a record to one section, yet the machine list
            // below still expects the named machine alone.
            Plant.serve(MACHINES + "19||1\n29||2\n39||3\n49||4\n59||5\n69||6\n79||7\n");
            Activity a = open(s);
            String name = a.getClass().getSimpleName();
            // the operators of the screen's own line only (the earlier screens' lines are in the table too)
            assertEquals(name, Collections.singletonList("Вали"), rows(a, R.id.btn_operator));
            if (s[2] != null) {
                assertEquals(name, Collections.singletonList((String) s[2]), rows(a, R.id.btn_stanok));
                Plant.pick((String) s[2]);
            }
            assertEquals(name, Collections.emptyList(), rows(a, R.id.btn_yoq_olish));   // no oils: "0^"
            // Served while the screen is open, so the next list click reads the new reply.
            // Солидол, with an empty remainder, is dropped. Литол stays, and so does Ёғ "A'1" with
            // remainder 0, with both quote kinds turned into backticks as Ёғ `A`1`.
            Plant.serve("[oils]\nid|name|qoldiq\n1|Литол|45\n2|Солидол|\n3|Ёғ \"A'1\"|0\n");
            assertEquals(name, Arrays.asList("Литол", "Ёғ `A`1`"), rows(a, R.id.btn_yoq_olish));
        }
    }

    private static Activity open(Object[] s) {
        // The login and operator are added on every call; the liniya id in s[1] ties operator Вали
        // to this screen's line.
        Plant.login("5", "Али");
        Plant.operator("7", "Вали", "1111", (String) s[1]);
        @SuppressWarnings("unchecked") Class<? extends Activity> c = (Class<? extends Activity>) s[0];
        return Robolectric.buildActivity(c).setup().get();
    }

    /** Plant.saveSays, which must open no dialog. */
    private static String save(Activity a) {
        // A latest dialog other than the one present before means the save reached its
        // confirmation, which these checks must not do.
        Dialog before = ShadowDialog.getLatestDialog();
        String s = Plant.saveSays(a);
        assertEquals("the save dialog opened", before, ShadowDialog.getLatestDialog());
        return s;
    }

    /** The rows of the list dialog the click opens. */
    private static List<String> rows(Activity a, int id) {
        Dialog before = ShadowDialog.getLatestDialog();
        Plant.click(a, id);
        Dialog d = Plant.dialog();
        assertNotSame("no list opened", before, d);
        View list = d.findViewById(R.id.listView);
        // Some list dialogs hold R.id.listView and others R.id.gridView; the cast takes whichever
        // this dialog has.
        AbsListView l = (AbsListView) (list != null ? list : d.findViewById(R.id.gridView));
        // populateItems has Robolectric fill the list from its adapter before the rows are read.
        shadowOf(l).populateItems();
        Adapter ad = l.getAdapter();
        List<String> out = new ArrayList<>();
        // Each row view is built with a null convertView and its text trimmed, giving one string
        // per adapter position.
        for (int i = 0; i < ad.getCount(); i++) out.add(Plant.text(ad.getView(i, null, l)).trim());
        return out;
    }
}
