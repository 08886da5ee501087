/*
 * Drives the settings screen Pag1, opened through MainActivity's settings button with whatever
 * Settings.txt the test wrote. The tests cover the texts shown for each value, the three popup
 * menus, Save with its validation and written file, the help viewer, and Back. A menu choice is
 * made by clicking a button, which shows its popup, and then firing an item of the latest popup,
 * so the click must come first. Saved results are read back from the file and from the result code
 * and Intent that Pag1 leaves on finishing.
 */
package com.example.ecgsmartapp;

import static com.example.ecgsmartapp.AppStarter.assertSettings;
import static com.example.ecgsmartapp.AppStarter.ecgFiles;
import static com.example.ecgsmartapp.AppStarter.openPag1;
import static com.example.ecgsmartapp.AppStarter.settingsFile;
import static com.example.ecgsmartapp.AppStarter.writeSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Pag1Test {

    /**
     * Acts on the most recently shown popup, so the matching button must be clicked just before.
     */
    private static void pick(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(itemId, 0);
    }

    private static String settingsText() throws Exception {
        // Reads the whole file, so any text after the settings line would fail the comparisons.
        return new String(Files.readAllBytes(settingsFile().toPath()));
    }

    @Test
    public void showsTheValuesItWasGiven() throws Exception {
        writeSettings("2 50 1 500");
        Pag1 pag1 = openPag1();

        assertEquals("LEAD II (LII) : Green on Left Leg - Red on Right Arm - Yellow on Right Leg", pag1.text_lead.getText().toString());
        assertEquals("   50  Hz", pag1.text_notch50or60.getText().toString());
        assertEquals("  Filtered", pag1.text_saveDataFiltered.getText().toString());
        // The folder box shows the absolute path of ECG_Files, not just its name.
        assertEquals(ecgFiles().getAbsolutePath(), pag1.edit_files_folder.getText().toString());
        assertEquals("500", pag1.edit_gain_coeff.getText().toString());
    }

    @Test
    public void zeroValuesShowNoFilterUnfilteredAndTheLayoutLeadText() {
        Pag1 pag1 = openPag1();

        // With no file every value is 0; lead 0 leaves the lead text as the layout sets it, and
        // the gain box shows "0".
        assertEquals("Lead", pag1.text_lead.getText().toString());
        assertEquals("  No Filter", pag1.text_notch50or60.getText().toString());
        assertEquals("  UnFiltered", pag1.text_saveDataFiltered.getText().toString());
        assertEquals("0", pag1.edit_gain_coeff.getText().toString());
    }

    @Test
    public void leadMenuChangesTheLeadAndItsText() {
        Pag1 pag1 = openPag1();

        pag1.button_lead.performClick();
        pick(R.id.LIII);

        // LIII gives lead 3 and LI gives lead 1; each pick rewrites the lead text.
        assertEquals(3, pag1.lead);
        assertEquals("LEAD III (LIII) : Green on Left Leg - Red on Left Arm - Yellow on Right Leg", pag1.text_lead.getText().toString());
        pag1.button_lead.performClick();
        pick(R.id.LI);
        assertEquals(1, pag1.lead);
        assertEquals("LEAD I (LI) : Green on Left Arm - Red on Right Arm - Yellow on Right Leg", pag1.text_lead.getText().toString());
    }

    @Test
    public void notchMenuChangesTheNotchAndItsText() throws Exception {
        writeSettings("1 50 1 500");
        Pag1 pag1 = openPag1();

        pag1.button_notch50or60.performClick();
        pick(R.id.notch60);
        // notch60 sets 60 and no_notch sets 0, each with its own text.
        assertEquals(60, pag1.notch50or60);
        assertEquals("   60  Hz", pag1.text_notch50or60.getText().toString());

        pag1.button_notch50or60.performClick();
        pick(R.id.no_notch);
        assertEquals(0, pag1.notch50or60);
        assertEquals("  No Filter", pag1.text_notch50or60.getText().toString());
    }

    @Test
    public void saveDataMenuChangesThatSettingAndItsText() {
        Pag1 pag1 = openPag1();

        pag1.button_saveDataFiltered.performClick();
        pick(R.id.savefilteredYes);
        // savefilteredYes sets 1 and savefilteredNo sets 0.
        assertEquals(1, pag1.saveDataFiltered);
        assertEquals("  Filtered", pag1.text_saveDataFiltered.getText().toString());

        pag1.button_saveDataFiltered.performClick();
        pick(R.id.savefilteredNo);
        assertEquals(0, pag1.saveDataFiltered);
        assertEquals("  UnFiltered", pag1.text_saveDataFiltered.getText().toString());
    }

    @Test
    public void saveWritesTheSettingsAndReturnsThem() throws Exception {
        Pag1 pag1 = openPag1();
        pag1.button_lead.performClick();
        pick(R.id.LII);
        pag1.button_saveDataFiltered.performClick();
        pick(R.id.savefilteredYes);
        pag1.edit_gain_coeff.setText("500");

        pag1.button_save.performClick();

        // Saved in file order lead, notch, saved-filtered, gain; notch 0 is written as "00", which
        // MainActivity parses back to 0.
        assertEquals("2 00 1 500", settingsText());
        assertEquals("Settings saved!", ShadowToast.getTextOfLatestToast());
        // Save ends the screen with result code 101 and the same values as extras.
        assertTrue(pag1.isFinishing());
        ShadowActivity shadow = shadowOf(pag1);
        assertEquals(101, shadow.getResultCode());
        assertSettings(shadow.getResultIntent(), 2, 500, 0, 1);
    }

    @Test
    public void saveReplacesThePreviousFileWithTheTwoDigitNotch() throws Exception {
        writeSettings("3 60 0 123456");
        Pag1 pag1 = openPag1();
        pag1.button_notch50or60.performClick();
        pick(R.id.notch50);
        pag1.edit_gain_coeff.setText("7");

        pag1.button_save.performClick();

        // The file is replaced, not appended: lead 3 and saved-filtered 0 come from the old line,
        // notch and gain from the screen, and the gain has no fixed width.
        assertEquals("3 50 0 7", settingsText());
    }

    @Test
    public void gainThatIsEmptyOrNotAnIntegerKeepsTheScreenOpenAndWritesNothing() {
        Pag1 pag1 = openPag1();

        pag1.edit_gain_coeff.setText("");
        pag1.button_save.performClick();
        // Empty and non-integer gains each get their own toast.
        assertEquals(" Please insert a GAIN value (an integer > 0) ", ShadowToast.getTextOfLatestToast());

        pag1.edit_gain_coeff.setText("2.5");
        pag1.button_save.performClick();
        assertEquals(" GAIN must be an integer > 0 ", ShadowToast.getTextOfLatestToast());

        assertFalse(pag1.isFinishing());
        // No settings were written beforehand, so the file's absence shows that neither Save wrote
        // one.
        assertFalse(settingsFile().exists());
    }

    @Test
    public void helpHandsTheHelpFileToAViewer() {
        Pag1 pag1 = openPag1();

        pag1.button_help.performClick();

        Intent view = shadowOf(pag1).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The Intent is a VIEW of the file URI of help.pdf in ECG_Files, which MainActivity's
        // onResume copied there when openPag1 started it.
        assertEquals(Uri.fromFile(new File(ecgFiles(), "help.pdf")), view.getData());
    }

    @Test
    public void helpWithoutTheFileSaysSo() {
        Pag1 pag1 = openPag1();
        // Deleted only after Pag1 opened, because starting MainActivity copies it again.
        new File(ecgFiles(), "help.pdf").delete();

        pag1.button_help.performClick();

        assertEquals("The file not exists! ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pag1).getNextStartedActivity());
    }

    @Test
    public void backReturns101WithNoValues() throws Exception {
        writeSettings("2 50 1 500");
        Pag1 pag1 = openPag1();
        pag1.button_lead.performClick();
        pick(R.id.LIII);

        pag1.onBackPressed();

        assertTrue(pag1.isFinishing());
        assertEquals(101, shadowOf(pag1).getResultCode());
        // Back returns 101 with an Intent carrying no extras, and the file keeps its old line even
        // though the lead was changed on screen.
        assertNull(shadowOf(pag1).getResultIntent().getExtras());
        assertEquals("2 50 1 500", settingsText());
    }
}
