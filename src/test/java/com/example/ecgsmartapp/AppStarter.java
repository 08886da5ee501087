/*
 * Test helpers that reach each screen through the same Intents MainActivity builds, by clicking
 * its button or list row under Robolectric. They also write the settings line and the recordings
 * those screens read into the same app directories. Recordings are made from sine samples at FS.
 * openPag1 and openPag2 both start a fresh MainActivity first, so its onResume has already made
 * the ECG_Files folder and copied help.pdf.
 */
package com.example.ecgsmartapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

/**
 * Starts the screens as the app does: MainActivity first, then Pag1 or Pag2 through the Intent
 * that MainActivity builds. Also writes the files they read.
 */
final class AppStarter {
    /**
     * Sampling rate in Hz that sine assumes; the tests also use it to turn seconds into sample
     * counts.
     */
    static final int FS = 600;

    private AppStarter() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static File ecgFiles() {
        File folder = new File(context().getExternalFilesDir(null), "ECG_Files");
        // Made here so recordings can be written before any MainActivity has run.
        folder.mkdirs();
        return folder;
    }

    static File settingsFile() {
        return new File(context().getFilesDir(), "Settings.txt");
    }

    static void writeSettings(String line) throws IOException {
        try (Writer writer = new FileWriter(settingsFile())) {
            writer.write(line);
        }
    }

    /** A recording as the viewer expects it: one number a line, 19 bytes a line. */
    static void writeRecording(String name, double[] samples) throws IOException {
        try (Writer writer = new FileWriter(new File(ecgFiles(), name))) {
            for (double sample : samples) {
                // Locale.US keeps the decimal point a dot; 0.5 becomes four spaces and
                // "0.500000000000", 18 characters, plus the newline.
                writer.write(String.format(Locale.US, "%18.12f\n", sample));
            }
        }
    }

    /** amplitude * sin(2 pi f t) + offset, for the given number of samples at 600 Hz. */
    static double[] sine(double amplitude, double frequency, double offset, int count) {
        double[] samples = new double[count];
        for (int i = 0; i < count; i++) {
            // Sample i lies at i/600 s: with frequency 1, sample 150 is a quarter period, so it
            // equals amplitude + offset.
            samples[i] = amplitude * Math.sin(2 * Math.PI * frequency * i / FS) + offset;
        }
        return samples;
    }

    /** The four settings that MainActivity and Pag1 hand each other. */
    static void assertSettings(Intent intent, int lead, int gain_coeff, int notch50or60, int saveDataFiltered) {
        // The default of -1 makes a missing extra fail unless -1 was expected.
        assertEquals(lead, intent.getIntExtra("lead", -1));
        assertEquals(gain_coeff, intent.getIntExtra("gain_coeff", -1));
        assertEquals(notch50or60, intent.getIntExtra("notch50or60", -1));
        assertEquals(saveDataFiltered, intent.getIntExtra("saveDataFiltered", -1));
    }

    static MainActivity startApp() {
        // setup() takes the activity through create, start and resume, so the settings are read
        // and the list is filled.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Intent settingsIntent(MainActivity main) {
        main.button_settings.performClick();
        // The settings button starts Pag1 for a result; Robolectric also records that as the next
        // started activity.
        return shadowOf(main).getNextStartedActivity();
    }

    static Pag1 openPag1() {
        return Robolectric.buildActivity(Pag1.class, settingsIntent(startApp())).setup().get();
    }

    static Intent recordingIntent(MainActivity main, String name) {
        ListView list = main.list_files;
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                // MainActivity's listener uses only the position; if no row matches, nothing is
                // clicked and the next started activity is null.
                list.performItemClick(null, i, i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    static Pag2 openPag2(String name) {
        // visible() attaches the window so views are measured and laid out, and idling the main
        // looper runs work Pag2 posted while starting.
        Pag2 pag2 = Robolectric.buildActivity(Pag2.class, recordingIntent(startApp(), name)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pag2;
    }
}
