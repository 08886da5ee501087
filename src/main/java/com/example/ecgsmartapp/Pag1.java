/*
 * Settings screen for an ECG recording that takes lead, gain, notch frequency and a filtered-save
 * flag from the launching intent's extras, shows them and lets the user change them. Lead, notch
 * and save mode are changed through popup menus whose listeners rewrite the shared fields and
 * their labels, while gain is typed into a text field. The save button checks the gain, writes all
 * four values as one space-separated line to Settings.txt in internal storage, copies them into
 * intent1 and finishes with result code 101. Back also finishes with code 101, but without copying
 * the current choices into intent1.
 */
package com.example.ecgsmartapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Pag1 extends Activity {
    /**
     * Result intent handed back to the caller; extras are put into it only by a successful save.
     */
    public Intent intent1 = new Intent();
    public Button   button_help,  button_lead, button_notch50or60, button_saveDataFiltered, button_save;
    public TextView text_lead, text_notch50or60, text_saveDataFiltered, edit_files_folder, text_files_folder;
    public TextView                 text_gain_coeff;     //text_view
    public EditText                 edit_gain_coeff;    //edit_text
    /**
     * As the code assigns them, lead is 1, 2 or 3, notch50or60 is 0 (no filter), 50 or 60, and
     * saveDataFiltered is 1 for filtered or 0 for unfiltered.
     */
    public int lead, gain_coeff, notch50or60, saveDataFiltered;
    /**
     * Fallback path shown in the folder field when the real external files directory cannot be
     * resolved in onCreate.
     */
    public String files_folder = "Android/data/com.example.ecgsmartapp/files/ECG_Files";
    public String files_folder_real = "";
    public int already_pressed = 0;
    public File File_settings;
    private OutputStreamWriter outputStreamWriter_settings;
    private FileOutputStream fOut_settings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pag1);

        // Stored values passed by the calling activity
        Bundle extras = getIntent().getExtras();
        // getInt returns 0 for a missing key, so an absent lead leaves the layout's own text in
        // place and an absent notch shows as No Filter.
        lead = extras.getInt( "lead");
        gain_coeff = extras.getInt( "gain_coeff");
        notch50or60 = extras.getInt( "notch50or60");
        saveDataFiltered = extras.getInt( "saveDataFiltered");


        // Buttons values and locations
        button_lead= findViewById(R.id.Button_lead);
        text_lead = findViewById(R.id.text_view_lead);
        
        button_notch50or60 = findViewById( R.id.Button_notch50or60);
        text_notch50or60 = findViewById( R.id.text_view_notch50or60);

        button_saveDataFiltered = findViewById(R.id.Button_saveDataFiltered);
        text_saveDataFiltered = findViewById(R.id.text_view_saveDataFiltered);

        edit_files_folder = findViewById( R.id.edit_files_folder);
        text_files_folder = findViewById(R.id.text_view_files_folder);

        edit_gain_coeff = findViewById( R.id.edit_gain_coeff );            // the text field where insert gain coeff
        text_gain_coeff = findViewById( R.id.text_view_gain_coeff );

        button_save = findViewById( R.id.Button_save);
        button_help= findViewById(R.id.Button_help);

        // Display values
        // Display lead
        if (lead == 1) {
            text_lead.setText("LEAD I (LI) : Green on Left Arm - Red on Right Arm - Yellow on Right Leg");
        } else if (lead == 2){
            text_lead.setText("LEAD II (LII) : Green on Left Leg - Red on Right Arm - Yellow on Right Leg");
        } else if (lead == 3){
            text_lead.setText("LEAD III (LIII) : Green on Left Leg - Red on Left Arm - Yellow on Right Leg");
        }

        // Display notch50or60
        if (notch50or60 == 0) {
            text_notch50or60.setText( "  No Filter");
        } else{
            text_notch50or60.setText(  "   " + String.valueOf(notch50or60) + "  Hz" );
        }

        // Display saveDataFiltered
        if (saveDataFiltered == 1) {
            text_saveDataFiltered.setText("  Filtered");
        } else {
            text_saveDataFiltered.setText("  UnFiltered");
        }


        // The fallback text is set first so the field still shows a path if the lines below throw.
        edit_files_folder.setText(files_folder);
        try{
            // getExternalFilesDir returns null when shared storage is unavailable, so
            // getAbsolutePath throws and the empty catch keeps the fallback text.
            files_folder_real = this.getExternalFilesDir(null).getAbsolutePath() +"/ECG_Files";
            edit_files_folder.setText(files_folder_real);
        } catch (Exception e){

        }

        edit_gain_coeff.setText( String.valueOf(gain_coeff) );

            // Button Help: open the help.pdf file
        button_help. setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    try {
                        // The help PDF is looked up in the same ECG_Files folder under the app's
                        // external files directory that is shown in the folder field.
                        File help_file = new File(Pag1.this.getExternalFilesDir(null).getAbsolutePath() + "/ECG_Files", "help.pdf");
                        if(help_file.exists()){
                            Uri path = Uri.fromFile( help_file );
                            Intent objIntent = new Intent(Intent.ACTION_VIEW);
                            objIntent.setData(path);
                            objIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // If no app can handle the view request, or building the path throws,
                            // the catch below shows the cannot-open toast.
                            startActivity(objIntent);
                        }else{
                            Toast.makeText(getApplication(), "The file not exists! " , Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplication(), "App can not open the file!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

// ---- Button Choose the Leads
        button_lead.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(Pag1.this, button_lead);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.menu_leads, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        // Each menu item sets the same label text that onCreate uses for that
                        // lead, and any other item id falls back to lead 1.
                        switch (item.getItemId()) {
                            case R.id.LI:
                                lead = 1;
                                text_lead.setText("LEAD I (LI) : Green on Left Arm - Red on Right Arm - Yellow on Right Leg");
                                break;
                            case R.id.LII:
                                lead = 2;
                                text_lead.setText("LEAD II (LII) : Green on Left Leg - Red on Right Arm - Yellow on Right Leg");
                                break;
                            case R.id.LIII:
                                lead = 3;
                                text_lead.setText("LEAD III (LIII) : Green on Left Leg - Red on Left Arm - Yellow on Right Leg");
                                break;
                            default:
                                lead = 1;
                                text_lead.setText("LEAD I (LI) : Green on Left Arm - Red on Right Arm - Yellow on Right Leg");
                                break;
                        }
                        // Returning true tells PopupMenu the click was handled.
                        return true;
                    }
                });
                popup.show();
            }
        });

// ---- Button Choose Notch
        button_notch50or60.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(Pag1.this, button_notch50or60);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.menu_notch, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        // The menu ids map to 0, 50 and 60, and an unknown id falls back to 50 Hz
                        // rather than to no filter.
                        switch (item.getItemId()) {
                            case R.id.no_notch:
                                notch50or60 = 0;
                                text_notch50or60.setText( "  No Filter");
                                break;
                            case R.id.notch50:
                                notch50or60 = 50;
                                text_notch50or60.setText( "   " + String.valueOf(notch50or60) + "  Hz" );
                                break;
                            case R.id.notch60:
                                notch50or60 = 60;
                                text_notch50or60.setText( "   " + String.valueOf(notch50or60) + "  Hz" );
                                break;
                            default:
                                notch50or60 = 50;
                                text_notch50or60.setText( "   " + String.valueOf(notch50or60) + "  Hz" );
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

// ---- Button saveDataFiltered
        button_saveDataFiltered.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(Pag1.this, button_saveDataFiltered);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.menu_savedatafiltered, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        // An unknown id falls back to saving filtered data.
                        switch (item.getItemId()) {
                            case R.id.savefilteredYes:
                                saveDataFiltered = 1;
                                text_saveDataFiltered.setText( "  Filtered");
                                break;
                            case R.id.savefilteredNo:
                                saveDataFiltered = 0;
                                text_saveDataFiltered.setText( "  UnFiltered");
                                break;
                            default:
                                saveDataFiltered = 1;
                                text_saveDataFiltered.setText( "  Filtered");
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

// -----------  save button
        button_save. setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // ---- GAIN Coefficient called gain_coeff
                int control_gain = 0;
                // get gain_coeff
                if (edit_gain_coeff.getText().toString().length() > 0) {
                    try {
                        // Text with spaces, decimals, or a value outside int range throws
                        // NumberFormatException, and so does a gain that is not > 0.
                        gain_coeff = Integer.parseInt(edit_gain_coeff.getText().toString());
                        // A zero or negative gain is thrown into the same catch as a parse
                        // failure, so both cases show one message.
                        if (gain_coeff <= 0) {
                            throw new NumberFormatException();
                        }
                        control_gain = 1;

                    } catch (NumberFormatException e) {
                        Toast.makeText(getApplication(), " GAIN must be an integer > 0 ", Toast.LENGTH_LONG).show();
                        // After a rejected value such as -3, the field gain_coeff keeps that
                        // value, but it is only returned or written once a later valid save
                        // overwrites it.
                        control_gain = 0;
                    }
                }else{
                    Toast.makeText(getApplication(), " Please insert a GAIN value (an integer > 0) ", Toast.LENGTH_LONG).show();
                    control_gain = 0;
                }

                //------------------------------------------
                if (control_gain == 1) {
                    // The extras are copied only here, so intent1 carries the current choices only
                    // after the gain has been accepted.
                    intent1.putExtra("lead", lead);
                    intent1.putExtra("gain_coeff", gain_coeff);
                    intent1.putExtra("notch50or60",notch50or60);
                    intent1.putExtra("saveDataFiltered",saveDataFiltered);

                // settings string
                    String string_notch50or60;
                    if (notch50or60 == 0){
                        string_notch50or60 = "00";
                    } else {
                        string_notch50or60 =  String.valueOf(notch50or60);
                    }

                    // Save settings into file Settings.txt
                    try {
                        String data = String.valueOf(lead) + " " + string_notch50or60 + " " +
                                String.valueOf(saveDataFiltered) + " " + String.valueOf(gain_coeff);
                        // getFilesDir is internal app storage, which is separate from the external
                        // ECG_Files folder shown on screen.
                        File dir = getFilesDir();
                        dir.mkdirs();
                        File_settings = new File(dir, "Settings.txt"); //Creates a new File Object
                        // createNewFile returns false when the file already exists, and
                        // FileOutputStream then truncates it, so each save replaces the previous
                        // line.
                        File_settings.createNewFile();
                        fOut_settings = new FileOutputStream(File_settings);
                        outputStreamWriter_settings = new OutputStreamWriter( fOut_settings);
                        outputStreamWriter_settings.write( data );
                        // Closing the writer flushes the buffered text into the file.
                        outputStreamWriter_settings.close();
                        Toast.makeText(getApplication(), "Settings saved!", Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        Toast.makeText(getApplication(), "Impossible to save the settings!", Toast.LENGTH_LONG).show();
                    }

                    // setResult and finish sit outside the try, so the caller still gets the new
                    // settings even when writing the file failed.
                    setResult( 101, intent1);
                    finish();

                }
            }
        });
    }
    @Override
    public void onBackPressed(){
        // Back returns the same code 101 as a save, but the popup choices and typed gain are not
        // copied into intent1 here, so changes made on this screen are not returned.
        setResult( 101, intent1);
        finish();
        }
    }
