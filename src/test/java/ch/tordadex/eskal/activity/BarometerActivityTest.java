/*
 * Drives the barometer flow from the Place 2 detail through the barometer list to
 * BarometerActivity, where the three questions are answered and the averages, shown as score
 * drawables, are checked before and after sending. scores reads which drawable resource each score
 * image was created from. The test also opens and dismisses the info dialog and checks that close
 * finishes the screen.
 */
package ch.tordadex.eskal.activity;

import static ch.tordadex.eskal.activity.ListViewActivityTest.assertRows;
import static ch.tordadex.eskal.activity.ListViewActivityTest.list;
import static ch.tordadex.eskal.activity.ListViewActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.tordadex.eskal.AppTestBase;
import ch.tordadex.eskal.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A barometer from an object's detail, its averages, answering it, the info dialog. */
public class BarometerActivityTest extends AppTestBase {

    /**
     * Relies on Robolectric recording the resource id a drawable came from; the list is in the
     * order q1, q2, q3.
     */
    static List<Integer> scores(BarometerActivity b) {
        Integer[] ids = new Integer[3];
        int[] views = {R.id.q1ScoreImage, R.id.q2ScoreImage, R.id.q3ScoreImage};
        for (int i = 0; i < 3; i++) {
            ids[i] = shadowOf(((ImageView) b.findViewById(views[i])).getDrawable()).getCreatedFromResId();
        }
        return Arrays.asList(ids);
    }

    @Test
    public void answeringAllThreeQuestionsPostsThanksAndReloadsTheAverages() {
        startApp();
        DetailActivity place = DetailActivityTest.detail("Place", "2");
        place.findViewById(R.id.btnBarometre).performClick();
        BarometerListActivity barometers = next(place, BarometerListActivity.class);
        assertRows(list(barometers), "Baromètre des Terrasses de Lavaux");
        list(barometers).performItemClick(null, 0, 0);
        BarometerActivity barometer = next(barometers, BarometerActivity.class);

        ListView questions = (ListView) barometer.findViewById(R.id.questionList);
        // The question rows come with the reply, so the test waits for three rows before reading
        // them.
        waitFor(() -> questions.getChildCount() == 3);
        assertEquals("Le rapport qualité-prix vous a-t-il convenu ?",
                ((TextView) questions.getChildAt(1).findViewById(R.id.questionText)).getText());
        assertEquals(Arrays.asList(R.drawable.plus2_couleur, R.drawable.plus0_couleur, R.drawable.plus3_couleur),
                scores(barometer));

        questions.getChildAt(0).findViewById(R.id.btn3).performClick();
        // Tapping -3 after 3 on the same question leaves -3 as its answer, which is what the later
        // averages assume.
        questions.getChildAt(0).findViewById(R.id.btnMinus3).performClick(); // a second tap replaces the first
        questions.getChildAt(1).findViewById(R.id.btn3).performClick();
        settle();
        // No toast after two answers shows that nothing is posted until every question has one.
        assertNull(ShadowToast.getLatestToast()); // two of three: nothing is sent
        assertEquals(View.GONE, barometer.findViewById(R.id.results).getVisibility());

        questions.getChildAt(2).findViewById(R.id.btnMinus2).performClick();
        // The results view is checked right after the third tap, without waiting for the reply.
        assertEquals(View.VISIBLE, barometer.findViewById(R.id.results).getVisibility());
        waitFor(() -> "Merci pour votre avis".equals(ShadowToast.getTextOfLatestToast()));
        // Averages with (-3, 3, -2) added: 1, 1, 2.
        waitFor(() -> scores(barometer).equals(
                Arrays.asList(R.drawable.plus1_couleur, R.drawable.plus1_couleur, R.drawable.plus2_couleur)));

        // barometerInfo and close are called directly with a null View.
        barometer.barometerInfo(null);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Qu'est-ce que le baromètre ?", shadowOf(info).getTitle());
        info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> !info.isShowing());
        barometer.close(null);
        assertTrue(barometer.isFinishing());
    }
}
