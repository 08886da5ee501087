/*
 * Checks the launcher under Robolectric: the recording list and the help copy made on resume, the
 * Intent a row tap sends to Pag2, the four settings handed to Pag1 from Settings.txt, and which of
 * Pag1's results change them. Each test starts from empty app folders, writes what it needs
 * through AppStarter and then starts MainActivity.
 */
package com.example.ecgsmartapp;

import static com.example.ecgsmartapp.AppStarter.assertSettings;
import static com.example.ecgsmartapp.AppStarter.ecgFiles;
import static com.example.ecgsmartapp.AppStarter.recordingIntent;
import static com.example.ecgsmartapp.AppStarter.settingsIntent;
import static com.example.ecgsmartapp.AppStarter.sine;
import static com.example.ecgsmartapp.AppStarter.startApp;
import static com.example.ecgsmartapp.AppStarter.writeRecording;
import static com.example.ecgsmartapp.AppStarter.writeSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

/**
 * The app's start: run this class by name to start the app in its host, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheRecordingsAndNotTheHelpFile() throws Exception {
        // b.txt is written first, so the sorted order cannot be mistaken for the order of writing.
        writeRecording("b.txt", sine(0.5, 1, 0, 1200));
        writeRecording("a.txt", sine(0.5, 1, 0, 1200));

        MainActivity main = startApp();

        assertEquals(2, main.list_files.getCount());
        assertEquals("a.txt", main.list_files.getItemAtPosition(0));
        assertEquals("b.txt", main.list_files.getItemAtPosition(1));
        // help.pdf was copied from the assets yet is not among the two rows.
        assertTrue(new File(ecgFiles(), "help.pdf").length() > 0);
        assertEquals(View.VISIBLE, main.button_settings.getVisibility());
    }

    @Test
    public void aTapOpensTheRecordingInPag2() throws Exception {
        writeRecording("a.txt", sine(0.5, 1, 0, 1200));
        writeRecording("b.txt", sine(0.5, 1, 0, 2400));

        Intent intent = recordingIntent(startApp(), "b.txt");

        assertEquals(Pag2.class.getName(), intent.getComponent().getClassName());
        assertEquals("b.txt", intent.getStringExtra("scelta"));
        // 2400 samples give 1200 chart points, one for every second sample.
        Pag2 pag2 = Robolectric.buildActivity(Pag2.class, intent).setup().get();
        assertEquals(1200, pag2.xSeries.getItemCount());
        assertTrue(pag2.mRenderer.getChartTitle().startsWith("b.txt;"));
    }

    @Test
    public void settingsOpensPag1WithTheStoredValues() throws Exception {
        writeSettings("1 60 0 250");
        MainActivity main = startApp();

        main.button_settings.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();

        assertEquals(Pag1.class.getName(), started.intent.getComponent().getClassName());
        // The file holds lead, notch, saved-filtered and gain in that order, but assertSettings
        // takes lead, gain, notch and saved-filtered, so "1 60 0 250" is checked as 1, 250, 60, 0.
        assertSettings(started.intent, 1, 250, 60, 0);
        Pag1 pag1 = Robolectric.buildActivity(Pag1.class, started.intent).setup().get();
        assertEquals("   60  Hz", pag1.text_notch50or60.getText().toString());
    }

    @Test
    public void withoutSettingsPag1GetsZeros() {
        // No Settings.txt exists, so all four extras carry the fields' starting 0.
        assertSettings(settingsIntent(startApp()), 0, 0, 0, 0);
    }

    @Test
    public void pag1ResultIsKeptOnSaveAndIgnoredOnBack() throws Exception {
        writeSettings("2 00 1 500");
        MainActivity main = startApp();

        Intent toPag1 = settingsIntent(main);
        Pag1 pag1 = Robolectric.buildActivity(Pag1.class, toPag1).setup().get();
        pag1.onBackPressed();
        // Pag1's result code and Intent are handed to MainActivity by hand, as the system would do
        // when Pag1 finishes.
        shadowOf(main).receiveResult(toPag1, shadowOf(pag1).getResultCode(), shadowOf(pag1).getResultIntent());
        // After Back the stored "2 00 1 500" still comes out: lead 2, gain 500, notch 0, saved 1.
        assertSettings(settingsIntent(main), 2, 500, 0, 1);

        toPag1 = settingsIntent(main);
        pag1 = Robolectric.buildActivity(Pag1.class, toPag1).setup().get();
        pag1.button_lead.performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.LIII, 0);
        pag1.edit_gain_coeff.setText("800");
        pag1.button_save.performClick();
        shadowOf(main).receiveResult(toPag1, shadowOf(pag1).getResultCode(), shadowOf(pag1).getResultIntent());
        // After Save, lead III and gain 800 replace the old values, while notch and saved-filtered
        // carry over.
        assertSettings(settingsIntent(main), 3, 800, 0, 1);
    }
}
