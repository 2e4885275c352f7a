package com.quadaza.scade;

import android.app.AlertDialog;

import com.quadaza.scade.ui.activity.Start;
import com.quadaza.scade.ui.dialog.DialogManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import me.quadaza.lib.ApiObjectError;
import me.quadaza.lib.CoreApiManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32: server errors are shown as the dialog of their code; 105-0001 logs out. */
public class ErrorDialogTest extends MapJobTest {

    @Test
    public void eachCodeShowsItsDialog() throws Exception {
        loginNewUser();
        String[][] table = {
                {"114-0003", "Error"},
                {"107-0003", "Error"},
                {"105-0013", "Account blocked"},
                {"77", "Popular person"},
                {"100-0001", "Update needed"},
                {"105-0007", "Facebook is unavailable"},
                {"105-0016", "Too young"},
                {"999-0000", "Error"},
        };
        for (String[] row : table) {
            fromServer(row[0]);
            host.run(50);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(row[0], dialog.isShowing());
            assertEquals(row[0], row[1], shadowOf(dialog).getTitle().toString());
            dialog.hide();
        }
        // 105-0021 is answered by a new sign-in, not a dialog
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        fromServer("105-0021");
        host.run(50);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void code105_0001LogsOut() throws Exception {
        loginNewUser();
        String session = CoreApiManager.getSession();
        assertTrue(appRest("/user/update.php", null).contains("\"user_id\""));

        fromServer("105-0001");
        assertTrue(host.runUntil(5000, () -> host.top() instanceof Start));
        assertNull(CoreApiManager.getSession());
        // the logout request carried the session: the server no longer knows it
        assertTrue(host.runUntil(3000, () -> rest(session, "/user/update.php", null).contains("105-0021")));
        assertTrue(host.find("login_button_fb").isShown());
    }


    /** An error answer arrives as the app's REST and socket threads deliver it: off the main thread. */
    private static void fromServer(String code) throws Exception {
        Thread worker = new Thread(() -> DialogManager.showError(new ApiObjectError(code, "text of " + code)));
        worker.start();
        worker.join(5000);
    }
}
