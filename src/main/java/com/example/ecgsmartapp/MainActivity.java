/*
 * Keeps four ECG settings (lead, gain, notch, whether saved data is filtered), loaded from
 * Settings.txt in the app's files folder. It hands them to the settings screen Pag1 and takes back
 * what Pag1 returns. It also lists the recordings of the ECG_Files folder, so that a tap opens one
 * in Pag2. onCreate reads the settings and wires both listeners. onResume rebuilds the list each
 * time the screen comes forward, after first copying the help PDF from the assets into that
 * folder.
 */
package com.example.ecgsmartapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Launcher. It lists the recordings in the ECG_Files folder, opens the chosen one in Pag2, and
 * opens the settings screen (Pag1) with the values stored in Settings.txt.
 */
public class MainActivity extends Activity {
    public Button button_settings;
    public ListView list_files;
    /**
     * Settings held for the life of the screen: they start at 0, are set from the file in onCreate
     * and replaced in onActivityResult, and Pag1 always receives the current values.
     */
    public int lead, gain_coeff, notch50or60, saveDataFiltered;
    /**
     * The recordings and help.pdf live in this subfolder of the app-specific external files
     * directory.
     */
    public String files_folder = "ECG_Files";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        button_settings = findViewById(R.id.button_settings);
        list_files = findViewById(R.id.list_files);

        // Stored settings: the line that Pag1 writes, "lead notch saved gain", e.g. "2 00 1 500".
        // Without the file every value stays 0.
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(getFilesDir(), "Settings.txt")));
            String line = bufferedReader.readLine();
            bufferedReader.close();
            String[] settings = line.split(" ");
            // Fields are parsed in file order, so "2 00 1 500" gives lead 2, notch 0 (the two
            // digits parse to 0), saved-filtered 1 and gain 500; if a later field fails to parse,
            // the earlier ones keep their values and the rest stay 0.
            lead = Integer.parseInt(settings[0]);
            notch50or60 = Integer.parseInt(settings[1]);
            saveDataFiltered = Integer.parseInt(settings[2]);
            gain_coeff = Integer.parseInt(settings[3]);
        } catch (Exception e) {

        }

        // Button Settings: Pag1 needs all four extras
        button_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Pag1.class);
                intent.putExtra("lead", lead);
                intent.putExtra("gain_coeff", gain_coeff);
                intent.putExtra("notch50or60", notch50or60);
                intent.putExtra("saveDataFiltered", saveDataFiltered);
                // Started for a result so that onActivityResult can take Pag1's values back.
                startActivityForResult(intent, 101);
            }
        });

        // A tap on a recording opens it in Pag2
        list_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, Pag2.class);
                // The row's item is the file name itself, as onResume put it in the adapter; Pag2
                // reads it from the "scelta" extra.
                intent.putExtra("scelta", (String) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so recordings added meanwhile show up; mkdirs makes
        // sure the folder exists before it is listed.
        File folder = new File(getExternalFilesDir(null), files_folder);
        folder.mkdirs();

        // Pag1's Help opens ECG_Files/help.pdf: the copy shipped in the assets is put there when
        // it is missing.
        File help_file = new File(folder, "help.pdf");
        if (!help_file.exists()) {
            try {
                InputStream inputStream = getAssets().open("help.pdf");
                FileOutputStream fOut = new FileOutputStream(help_file);
                byte[] buffer = new byte[4096];
                int read;
                // Copies in 4096-byte chunks until read reports no more bytes.
                while ((read = inputStream.read(buffer)) > 0) {
                    fOut.write(buffer, 0, read);
                }
                fOut.close();
                inputStream.close();
            } catch (IOException e) {

            }
        }

        ArrayList<String> names = new ArrayList<>();
        for (String name : folder.list()) {
            if (!name.equals("help.pdf")) {
                names.add(name);
            }
        }
        // File.list gives no set order, so the names are sorted: "a.txt" comes before "b.txt"
        // whatever order they were written in.
        Collections.sort(names);
        list_files.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pag1 returns 101 on Save and on Back alike; only Save puts the values in, so on Back
        // each value keeps its old one.
        if (resultCode == 101) {
            // The current value is the default, so an absent extra leaves that setting as it was.
            lead = data.getIntExtra("lead", lead);
            gain_coeff = data.getIntExtra("gain_coeff", gain_coeff);
            notch50or60 = data.getIntExtra("notch50or60", notch50or60);
            saveDataFiltered = data.getIntExtra("saveDataFiltered", saveDataFiltered);
        }
    }
}
