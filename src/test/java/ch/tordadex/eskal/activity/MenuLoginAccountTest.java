/*
 * Covers the menu tab, whose rows follow the login state, the login screen it opens when logged
 * out and the account screen it opens when logged in. openMenu, rows and tap are reused by
 * OrderTest: openMenu selects tab 5, rows joins the names of the rows attached to the list, and
 * tap returns the intent a row click started. Login state is read and written through User, and
 * the menu rebuilds on the reloadMenu bus event.
 */
package ch.tordadex.eskal.activity;

import static ch.tordadex.eskal.activity.ShopTest.MARIE;
import static ch.tordadex.eskal.activity.ShopTest.api;
import static ch.tordadex.eskal.activity.ShopTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import ch.tordadex.eskal.AppTestBase;
import ch.tordadex.eskal.R;
import ch.tordadex.eskal.components.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The menu tab, the login screen it opens and the account screen. */
public class MenuLoginAccountTest extends AppTestBase {

    static MenuActivity openMenu(TabActivity app) {
        ((TabHost) app.findViewById(R.id.tabHost)).setCurrentTab(5);
        // Idling the main looper lets the tab's activity be created and laid out before currentTab
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return (MenuActivity) currentTab(app);
    }

    /** The visible rows of the menu, as shown. */
    static String rows(MenuActivity menu) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) menu.findViewById(R.id.itemList);
        StringBuilder rows = new StringBuilder();
        // Only attached children are read, so rows off screen are missed; each name ends with a
        // semicolon, as in Mon compte;.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.textViewName)).getText()).append(';');
        }
        return rows.toString();
    }

    /** Taps a menu row and returns the intent of the screen it opens. */
    static Intent tap(MenuActivity menu, int row) {
        ListView list = (ListView) menu.findViewById(R.id.itemList);
        // The child view, position and id all use the row index; the returned intent is the one
        // this click started, or null.
        list.performItemClick(list.getChildAt(row), row, row);
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void menuEntriesFollowTheLoginState() {
        MenuActivity menu = openMenu(startApp());
        assertEquals("Mon compte;", rows(menu));
        assertEquals(LoginActivity.class.getName(), tap(menu, 0).getComponent().getClassName());

        new User(menu).login(MARIE, "raclette");
        MenuActivity.bus.post("reloadMenu");
        assertEquals("Mon compte;Mes favoris;Mon panier;MeMDG;", rows(menu));
        // Screens follow the row order just asserted, so row i must open screens[i].
        Class<?>[] screens = {AccountActivity.class, BookmarkActivity.class, OrderCartActivity.class, WebAdminActivity.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(screens[i].getName(), tap(menu, i).getComponent().getClassName());
        }
    }

    @Test
    public void loginKeepsTheScreenOnWrongCredentialsAndClosesOnRightOnes() {
        MenuActivity menu = openMenu(startApp());
        LoginActivity login = start(LoginActivity.class, tap(menu, 0));
        assertEquals("Pas encore inscrit ?", text(login, R.id.formTitle));
        assertEquals("S'enregistrer", text(login, R.id.submite));
        assertFalse(login.findViewById(R.id.submite).hasOnClickListeners());

        EditText password = (EditText) login.findViewById(R.id.password);
        ((EditText) login.findViewById(R.id.email)).setText(MARIE);
        password.setText("fendant");
        click(login, "Se connecter");
        // A cleared password field marks that the failed reply was handled, so the toast and login
        // state can be checked.
        waitFor(() -> password.length() == 0);
        assertEquals("Adresse e-mail ou mot de passe incorrect.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(new User(login).isLogged());

        password.setText("raclette");
        click(login, "Se connecter");
        waitFor(login::isFinishing);
        assertEquals(MARIE, new User(login).getUsername());
        assertEquals("raclette", new User(login).getPassword());
        // The menu already lists the logged-in rows though the test posted no reloadMenu this
        // time.
        assertEquals("Mon compte;Mes favoris;Mon panier;MeMDG;", rows(menu));
        // The shared client carries the same session, so the user view answers with the logged-in
        // user's data.
        assertTrue(api("user/view").contains("Dupont"));
    }

    @Test
    public void accountShowsTheUserEditsTheBirthDateAndLogsOut() {
        MenuActivity menu = openMenu(logIn(MARIE, "raclette"));
        AccountActivity account = start(AccountActivity.class, tap(menu, 0));
        // The user's data arrives asynchronously, so the name is awaited before the other fields
        // are read.
        waitFor(() -> text(account, R.id.textUserName).equals("Dupont Marie"));
        assertEquals("1003 Lausanne", text(account, R.id.textUserCity));
        assertEquals("1985-04-12", text(account, R.id.textUserBirthdate));
        assertEquals("Rue de Bourg 12", text(account, R.id.formUserAdresse));
        assertEquals(MARIE, text(account, R.id.formUserEmail));

        click(account, "Modifier mes données");
        assertEquals(View.GONE, account.findViewById(R.id.user_view).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.user_form).getVisibility());
        account.findViewById(R.id.formUserBirthDate).performClick();
        // Idling lets the DialogFragment commit and show its dialog before it is looked up by the
        // datePicker tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) account.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // DatePickerDialog months are zero-based, so 1990, 0, 31 is 31 January and the field shows
        // 1990-01-31.
        dialog.updateDate(1990, 0, 31);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-01-31", text(account, R.id.formUserBirthDate));
        account.findViewById(R.id.submite).performClick();
        assertEquals(View.VISIBLE, account.findViewById(R.id.user_view).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.user_form).getVisibility());

        click(account, "Se déconnecter");
        // Logging out finishes the screen, clears the stored login and leaves the menu with its
        // single row.
        waitFor(account::isFinishing);
        assertFalse(new User(account).isLogged());
        assertEquals("Mon compte;", rows(menu));
    }
}
