/*
 * Shows one ECG recording from app storage on a zoomable line chart, filters it on request and
 * measures the time and voltage between two points the user picks. onCreate reads Settings.txt and
 * the signal file, removes the mean, loads the 40 Hz low-pass tables, calls filtering_function to
 * fill xSeries, then builds the chart and wires the buttons. filtering_function runs each sample
 * through an optional notch or moving average, then two low-pass and two high-pass biquad
 * sections. It can also subtract a baseline drawn through detected points. The listeners share the
 * filtered array, PQ_interp, gain_x and the done_1/done_2 flags, and they redraw by rebuilding the
 * dataset.
 */
package com.example.ecgsmartapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

/**
 * State is shared through fields rather than arguments. onCreate, the listeners it installs,
 * plot_grid_function and filtering_function all read and write the same arrays, filter ids, flags
 * and chart objects.
 */
public class Pag2 extends Activity {

    /**
     * Chart coordinates of the two picked points. x is a sample index and y is the plotted value,
     * already multiplied by gain_x. The values only matter while done_1 or done_2 is 1.
     */
    public Double x_1, x_2, y_1, y_2;
    /**
     * tx_pt_12 is declared but never looked up. tx_gain shows the current gain factor.
     */
    public TextView tx_pt_12, tx_gain;
    public EditText edit_1;
    public Button get_1, get_2, clear1, button_filter2, button_gain_plus, button_gain_minus, p1left, p1right, p2left, p2right;
    public GraphicalView mChart;
    /**
     * done_1 and done_2 are 0/1 flags for whether point 1 and point 2 are set. lead holds the
     * first Settings.txt digit, and only the value 1 turns baseline removal on at start. The size_
     * fields are chart text and line sizes chosen from the screen density.
     */
    public int done_1, done_2, pixel_density, lead,size_LabelsTextSize, size_LineWidth, size_AxisTitleTextSize, size_ChartTitleTextSize;
    public LinearLayout layout_graph;
    public String file_name;
    /**
     * Screen size in pixels and its diagonal in inches. These choose the widget text sizes and the
     * initial y range.
     */
    public double width, height, screenInches;
    public LinearLayout.LayoutParams layoutParams;

    /**
     * Series 0 of dataset is the signal and series 1 is point_12. The renderers are added to
     * mRenderer at the same indexes, so every rebuild must add the series back in this order.
     */
    public XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    public XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
    /**
     * Holds every second filtered sample, scaled by gain_x. When wandering_id is nonzero the
     * baseline in PQ_interp is subtracted first.
     */
    public XYSeries xSeries = new XYSeries("X Series");
    /**
     * Each picked point is stored as two samples one x unit apart at the same y. Both picks share
     * this series.
     */
    public XYSeries point_12 = new XYSeries("selection");

    public int numero_step_asse_x = 15;
    /**
     * Delta_X is the step of an arrow press in samples: 3 samples is 5 ms at Fs 600. A filter id
     * of 0 bypasses that stage. wandering_id nonzero enables baseline subtraction. notch_MA set to
     * 1 picks the moving average instead of the notch biquads.
     */
    public int x_1_index, x_2_index,Delta_X = 3,low_pass_filter_id = 40, high_pass_filter_id = 0, wandering_id = 1,notch_MA=0;
    /**
     * The chart title is the concatenation of plot_title_0, plot_title_NoFilter and plot_title_1,
     * 2, 3 and 50_60, in that order, both in onCreate and in the menu handler.
     */
    public String plot_title_1="  ", plot_title_2=" LowPass = 40 Hz", plot_title_3=" - baseline removed",plot_title_0="",plot_title_50_60="",plot_title_NoFilter="";
    /**
     * Samples per second. A sample index t becomes t/Fs seconds, and a distance becomes
     * distance*1000/Fs milliseconds. The coefficient tables are fixed numbers and do not follow
     * this value.
     */
    public int Fs = 600;
    /**
     * Display multiplier for amplitudes. The gain buttons keep it between 0.5 and 5 in steps of
     * 0.5.
     */
    public double gain_x = 1;

    /**
     * Subfolder of the app's external files directory that holds the signal files.
     */
    public String files_folder="ECG_Files";

    /* ###################################################### FILTERS ################################################## */

    public double[] filter_hB1 = new double[3];
    /**
     * Working coefficients for the two high-pass sections. They are copied element by element from
     * one of the high tables. B is the numerator; A is the denominator, and A[0] is never read
     * because it is taken to be 1.
     */
    public double[] filter_hA1 = new double[3];

    public double[] filter_hB2 = new double[3];
    public double[] filter_hA2 = new double[3];

    /**
     * Working coefficients for the two low-pass sections, filled the same way as the high-pass
     * ones from the low tables.
     */
    public double[] filter_lB1 = new double[3];
    public double[] filter_lA1 = new double[3];

    public double[] filter_lB2 = new double[3];
    public double[] filter_lA2 = new double[3];

    /**
     * Delay lines of the four biquads. In the B buffers index 0 is the newest input. In the A
     * buffers index 1 is the previous output and index 2 the one before it. filtering_function
     * zeroes these at the start of every run.
     */
    public double[] buffer_fhB1 = {0, 0, 0};
    public double[] buffer_flB1 = {0, 0, 0};
    public double[] buffer_fhA1 = {0, 0, 0};
    public double[] buffer_flA1 = {0, 0, 0};
    public double[] buffer_fhB2 = {0, 0, 0};
    public double[] buffer_flB2 = {0, 0, 0};
    public double[] buffer_fhA2 = {0, 0, 0};
    public double[] buffer_flA2 = {0, 0, 0};
    /**
     * Section gains. They multiply only the numerator sum, not the feedback terms.
     */
    public double G1_high = 1, G2_high = 1;
    public double G1_low = 1, G2_low = 1;
    /**
     * Last output of each section. It is shifted into the matching A buffer on the next sample,
     * which gives the recursion.
     */
    public double output_low1 = 0, output_low2 = 0;
    public double output_high1 = 0, output_high2 = 0;
    /**
     * Outputs of the notch stages. output4_50_60 is always the value passed on to the low-pass
     * stage: the last notch stage, the moving average, or the raw sample when notch50or60 is 0.
     */
    public double output1_50_60=0,output2_50_60=0,output3_50_60=0,output4_50_60=0;
    /**
     * 0 means no notch; 50 or 60 chooses which notch path filtering_function runs.
     */
    public int notch50or60=0;

    /* ############################## Derivative and baseline points ############################### */

    public double[] buffer_der1 = {0, 0, 0, 0, 0};
    public double[] buffer_der2 = {0, 0, 0, 0, 0};
    /**
     * Five-tap kernel applied twice to the filtered signal, first through buffer_der1 and then
     * through buffer_der2.
     */
    public double[] der = {-2.0, -1.0, 0.0, 1.0, 2.0};
    public double output_der1 = 0;
    public double output_der2 = 0;
    /**
     * Last 200 outputs of the second kernel pass, newest at index 0. Index k holds the value
     * computed k samples ago.
     */
    public double[] buffer_wandering =new double[200];
    /**
     * summ is the sum of absolute values in buffer_wandering, and threshold is derived from it for
     * each candidate sample.
     */
    public double summ=0,threshold=0;

    /* ############################### 50 / 60 Hz notch filters #############################  */


    double[] num_filter_50 = {1, -1.73168804769603, 0.999790560489761};
    /**
     * Notch stage coefficients, in the same form as the low and high tables. The gain multiplies
     * only the numerator.
     */
    double[] den_filter_50 = {1, -1.695774820284193, 0.958550747036629};
    double G_filter_50 = 0.9801104055521309;

    double[] num_filter_100 = {1, -0.99979056048976, 0.999790560489761};
    double[] den_filter_100 = {1, -0.979056048976068, 0.958550747036629};
    double G_filter_100 = 0.9794899854086989;

    double[] num_filter_60 = {1, -1.617695108503741, 0.999790560489761};
    double[] den_filter_60 = {1, -1.58414596413446, 0.958550747036629};
    double G_filter_60 = 0.9798734714962504;

    double[] num_filter_120 = {1, -0.61790454801398, 0.999790560489761};
    double[] den_filter_120 = {1, -0.605089915158392, 0.958550747036629};
    double G_filter_120 = 0.9794336030555506;


    /**
     * Delay lines for the first pass of each notch stage. The buffer2_ arrays below hold the
     * second pass, because every notch stage runs twice in a row.
     */
    double[] buffer_num_filter_50={0,0,0};
    double[] buffer_den_filter_50={0,0,0};
    double[] buffer_num_filter_60={0,0,0};
    double[] buffer_den_filter_60={0,0,0};
    double[] buffer_num_filter_100={0,0,0};
    double[] buffer_den_filter_100={0,0,0};
    double[] buffer_num_filter_120={0,0,0};
    double[] buffer_den_filter_120={0,0,0};

    double[] buffer2_num_filter_50={0,0,0};
    double[] buffer2_den_filter_50={0,0,0};
    double[] buffer2_num_filter_60={0,0,0};
    double[] buffer2_den_filter_60={0,0,0};
    double[] buffer2_num_filter_100={0,0,0};
    double[] buffer2_den_filter_100={0,0,0};
    double[] buffer2_num_filter_120={0,0,0};
    double[] buffer2_den_filter_120={0,0,0};

    /**
     * The last 12 and the last 10 raw samples, used by the 50 and 60 moving averages.
     */
    double[] buffer0_50={0,0,0,0,0,0,0,0,0,0,0,0};
    double[] buffer0_60={0,0,0,0,0,0,0,0,0,0};

    /* ##################################### Low Pass (two cascaded 2nd order sections) ##################################### */

    double A1_low25[] = {1, -1.757753609482727, 0.819760442927314};
    double A2_low25[] = {1, -1.559054301141692, 0.614051781937882};
    double B1_low25[] = {1, 2, 1};
    double B2_low25[] = {1, 2, 1};
    double G1_low25 = 0.015501708361147;
    double G2_low25 = 0.013749370199048;


    double A1_low35[] = {1, -1.641977617376592, 0.758796104516994};
    double A2_low35[] = {1, -1.402731984362635, 0.502529342464571};
    double B1_low35[] = {1, 2, 1};
    double B2_low35[] = {1, 2, 1};
    double G1_low35 = 0.0292046217851;
    double G2_low35 = 0.024949339525484;

    double A1_low40[] = {1, -1.581005271466872, 0.730625726656938};
    double A2_low40[] = {1, -1.328044221785862, 0.453725384627135};
    double B1_low40[] = {1, 2, 1};
    double B2_low40[] = {1, 2, 1};
    double G1_low40 = 0.037405113797517;
    double G2_low40 = 0.031420290710318;

    double A1_low100[] = {1, -0.75108142165694, 0.50216284331388};
    double A2_low100[] = {1, -0.555523722444109, 0.111047444888218};
    double B1_low100[] = {1, 2, 1};
    double B2_low100[] = {1, 2, 1};
    double G1_low100 = 0.187770355414235;
    double G2_low100 = 0.138880930611027;

    double A1_low150[] = {1, -0.16058961851103, 0.44646269217169};
    double A2_low150[] = {1, -0.115415025303165, 0.03956612989658};
    double B1_low150[] = {1, 2, 1};
    double B2_low150[] = {1, 2, 1};
    double G1_low150 = 0.361615673042922;
    double G2_low150 = 0.259891532474145;

    /* ##################################### High Pass (two cascaded 2nd order sections) ##################################### */

    double A1_high1010[] = {1, -1.999197734721228, 0.999198830904549};
    double A2_high1010[] = {1, -1.998065806264844, 0.998066901827515};
    double B1_high1010[] = {1, -2, 1};
    double B2_high1010[] = {1, -2, 1};
    double G1_high1010 = 0.999599141406445;
    double G2_high1010 = 0.99903317702309;


    double A1_high1015[] = {1, -1.998796021366643, 0.99879848728493};
    double A2_high1015[] = {1, -1.997099290226235, 0.997101754051262};
    double B1_high1015[] = {1, -2, 1};
    double B2_high1015[] = {1, -2, 1};
    double G1_high1015 = 0.999398627162893;
    double G2_high1015 = 0.998550261069374;

    double A1_high1025[] = {1, -1.997991434939058, 0.997998281967313};
    double A2_high1025[] = {1, -1.995167418322513, 0.995174255672988};
    double B1_high1025[] = {1, -2, 1};
    double B2_high1025[] = {1, -2, 1};
    double G1_high1025 = 0.998997429226593;
    double G2_high1025 = 0.997585418498875;

    double A1_high1050[] = {1, -1.995973219799735, 0.996000580481828};
    double A2_high1050[] = {1, -1.990344492411856, 0.990371775935689};
    double B1_high1050[] = {1, -2, 1};
    double B2_high1050[] = {1, -2, 1};
    double G1_high1050 = 0.997993450070391;
    double G2_high1050 = 0.995179067086886;

    double A1_high1100[] = {1, -1.991908009819602, 0.99201723338842};
    double A2_high1100[] = {1, -1.980727460109226, 0.980836070607794};
    double B1_high1100[] = {1, -2, 1};
    double B2_high1100[] = {1, -2, 1};
    double G1_high1100 = 0.995981310802006;
    double G2_high1100 = 0.990390882679255;


    /* --------------------------------------------------------------------------------------------- */

    /* ######################################## Points ########################################## */

    public int n_PQ, ind_PQ;
    /**
     * PQ holds the detected baseline values and PQ_x their sample indexes. ind_PQ counts the
     * filled slots and n_PQ is the capacity.
     */
    public int PQ_x[], delta_interp_x;
    /**
     * PQ_interp holds one baseline value per sample, interpolated between PQ points. The delta_
     * fields are scratch values for that interpolation.
     */
    public double PQ[], PQ_interp[], delta_interp_y;

    /* --------------------------------------------------------------------------------------------- */
    public double[] vector, vector_low_high_pass_filtered;

    @Override
    protected void onCreate(Bundle savedInstanceState) { // ############## on create ##############
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.pag2);

        done_1 = 0;
        done_2 = 0;
        // The intent extra gives the file name. It is used both to build the file path and as the
        // first part of the chart title.
        file_name = getIntent().getStringExtra("scelta");

        edit_1 = findViewById(R.id.edit_value1);
        get_1 = findViewById(R.id.get_value1);
        get_2 = findViewById(R.id.get_value2);
        clear1 = findViewById(R.id.clear1);
        button_filter2 = findViewById(R.id.button_filter2);
        layout_graph = findViewById(R.id.graph2);
        button_gain_plus = findViewById(R.id.gain_plus);
        button_gain_minus = findViewById(R.id.gain_minus);
        tx_gain = findViewById(R.id.textGain);
        plot_title_0 = file_name+";  ";
        // The text box only shows measurement results and cannot be edited.
        edit_1.setEnabled(false);
        button_gain_plus.setEnabled(true);
        button_gain_minus.setEnabled(true);

        p1left = findViewById(R.id.P1_left);
        p1right = findViewById(R.id.P1_right);
        // The arrow buttons stay hidden until a point has been picked. Picking a point swaps them
        // in for the GET button.
        p1left.setVisibility(View.GONE);
        p1right.setVisibility(View.GONE);
        p2left = findViewById(R.id.P2_left);
        p2right = findViewById(R.id.P2_right);
        p2left.setVisibility(View.GONE);
        p2right.setVisibility(View.GONE);


        // Same path that readFromFile builds again. This File object is only used for its length.
        File file = new File(getExternalFilesDir(null).getAbsolutePath()+"/"+files_folder, file_name);

        try {
            DisplayMetrics dm = new DisplayMetrics();
            // Diagonal in inches is sqrt((w/dpi)^2 + (h/dpi)^2). For example, 1080x1920 at 480 dpi
            // gives 2.25 and 4 inches, so about 4.59.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            this.width = dm.widthPixels;
            this.height = dm.heightPixels;
            pixel_density = dm.densityDpi;
            double wi = this.width / pixel_density;
            double hi = this.height / pixel_density;
            double x = Math.pow(wi, 2);
            double y = Math.pow(hi, 2);
            this.screenInches = Math.sqrt(x + y);
        } catch (Exception e) {
            // If the display metrics throw, density 480 puts the chart in the middle size tier.
            // screenInches then stays 0, which selects the small text sizes.
            this.pixel_density = 480;
        }
        // Three tiers by dpi: above 650, below 330, and everything else. For example, 480 dpi gets
        // label size 25 and line width 10.
        if (pixel_density > 650) {
            size_LabelsTextSize = 35;
            size_LineWidth = 18;
            size_AxisTitleTextSize = 40;
            size_ChartTitleTextSize = 45;
        } else if (pixel_density < 330) {
            size_LabelsTextSize = 13;
            size_LineWidth = 5;
            size_AxisTitleTextSize = 13;
            size_ChartTitleTextSize = 15;
        } else{
            size_LabelsTextSize = 25;
            size_LineWidth = 10;
            size_AxisTitleTextSize = 30;
            size_ChartTitleTextSize = 35;
        }

        // Text sizes in sp chosen by diagonal: above 6 inches, below 4 inches, or in between. A
        // 4.59 inch screen gets 10 sp for the text fields and 12 sp for the buttons.
        if (this.screenInches > 6) {
            edit_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tx_gain.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            button_gain_plus.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            button_gain_minus.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            button_filter2.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            clear1.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            get_1.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            get_2.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

        } else if (this.screenInches < 4) {
            edit_1.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
            tx_gain.setTextSize(TypedValue.COMPLEX_UNIT_SP,8);
            button_gain_plus.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            button_gain_minus.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            button_filter2.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            clear1.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            get_1.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            get_2.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        } else {
            edit_1.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            tx_gain.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            button_gain_plus.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            button_gain_minus.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            button_filter2.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            clear1.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            get_1.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            get_2.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        }

        try {

            File file_for_settings = getFilesDir();
            File f_Settings = new File(file_for_settings, "Settings.txt");
            // Settings.txt lives in internal storage. All lines are joined with no separator, so
            // character positions count across the whole file.
            FileInputStream inputStream = new FileInputStream(f_Settings);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder builder_settings = new StringBuilder("");
            String read_settings;
            while ((read_settings = bufferedReader.readLine()) != null) {
                builder_settings.append(read_settings);
            }
            bufferedReader.close();
            inputStream.close();
            String settings_string = builder_settings.toString();
            // Characters 0 and 2 must be digits. A text whose first character is 1 and third is 6
            // gives lead 1 and a 60 Hz notch. A non-digit or a text shorter than 3 characters
            // throws, and the empty catch keeps the values set so far.
            lead = Integer.parseInt(String.valueOf(settings_string.charAt(0)));

            int temp_notch50or60=Integer.parseInt(String.valueOf(settings_string.charAt(2)));

            // Digit 0 means no notch and 6 means 60. Any other digit means 50.
            if (temp_notch50or60==0){
                notch50or60=0;
            }else if(temp_notch50or60==6){
                notch50or60=60;
            }else{
                notch50or60=50;
            }

            // Only lead 1 keeps baseline removal on. Any other digit turns it off and blanks that
            // part of the title.
            if (lead == 1) {
                wandering_id = 1;
                plot_title_3 = " - baseline removed";
            } else {
                wandering_id = 0;
                plot_title_3 = "";
            }

            if(notch50or60==50){
                plot_title_50_60=" ;  50 Hz notch ";
            }else if(notch50or60==60){
                plot_title_50_60=" ; 60 Hz notch";
            }else if (notch50or60==0){
                plot_title_50_60="  ";
            }

        } catch (Exception e) {

        }

        // GET1 arms the chart. Zoom, pan and both GET buttons are switched off so that the next
        // tap on the chart is read as point 1. The installed chart listener stays in place after
        // the pick, so later taps keep moving point 1 until GET2 replaces the listener.
        get_1.setOnClickListener(new Button.OnClickListener() { // ###################################### [GET1] ###########################################################

            @Override
            public void onClick(View v) {

                mRenderer.setZoomEnabled(false,false);
                get_1.setEnabled(false);
                get_2.setEnabled(false);
                mRenderer.setZoomButtonsVisible(false);
                mRenderer.setPanEnabled(false);
                mChart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is null when no series point lies near the last touch. In that case
                        // point 1 is marked unset.
                        SeriesSelection seriesSelection = mChart.getCurrentSeriesAndPoint();
                        // The series is cleared first and then rebuilt from both flags below, so
                        // the other point's marker is kept.
                        point_12.clear();

                        if (seriesSelection == null) {
                            edit_1.setText("no point selected");
                            done_1 = 0;
                        } else {
                            x_1 = seriesSelection.getXValue();
                            y_1 = seriesSelection.getValue();

                            if (done_2 > 0) {
                                // dX is in milliseconds at Fs samples per second. For example, x_1
                                // = 300 and x_2 = 900 give 600*1000/600 = 1000 ms. dY is the
                                // difference of the plotted values, so it includes gain_x.
                                edit_1.setText("dX=" + String.format("%.0f", Math.abs(x_2 - x_1) * 1000 / Fs) + " [ms],    dY=" + String.format("%.1f", Math.abs(y_2 - y_1)) + " [mV]");
                            }else{
                                edit_1.setText("");
                            }
                            done_1 = 1;
                            // After a pick the GET1 button gives way to the two arrows that nudge
                            // point 1.
                            get_1.setVisibility(View.GONE);
                            p1right.setVisibility(View.VISIBLE);
                            p1left.setVisibility(View.VISIBLE);
                        }
                        // Zoom, pan and the GET buttons come back after either outcome, including
                        // a tap that hit no point.
                        mRenderer.setZoomEnabled(true,true);
                        get_1.setEnabled(true);
                        get_2.setEnabled(true);
                        mRenderer.setZoomButtonsVisible(true);
                        mRenderer.setPanEnabled(true);

                        // Each set point becomes two samples one unit apart at the same height.
                        if (done_1 > 0) {
                            point_12.add(x_1, y_1);
                            point_12.add(x_1 + 1, y_1);
                        }
                        if (done_2 > 0) {
                            point_12.add(x_2, y_2);
                            point_12.add(x_2 + 1, y_2);
                        }
                        mChart.repaint();
                    }
                });
            }
        });// ################################################################################################################

        // GET2 mirrors GET1 for point 2. Its chart listener replaces GET1's, so taps now move
        // point 2.
        get_2.setOnClickListener(new Button.OnClickListener() { // ###################################### [GET2] ###########################################################

            @Override
            public void onClick(View v) {
                mRenderer.setZoomEnabled(false,false);
                get_1.setEnabled(false);
                get_2.setEnabled(false);
                mRenderer.setZoomButtonsVisible(false);
                mRenderer.setPanEnabled(false);
                mChart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SeriesSelection seriesSelection = mChart.getCurrentSeriesAndPoint();
                        point_12.clear();

                        if (seriesSelection == null) {
                            edit_1.setText("no point selected");
                            done_2 = 0;


                        } else {
                            // x_2 and y_2 are taken from the touched series point, so y_2 already
                            // includes gain_x.
                            x_2 = seriesSelection.getXValue();
                            y_2 = seriesSelection.getValue();
                            if (done_1 > 0) {
                                edit_1.setText("dX=" + String.format("%.0f",(Math.abs(x_2 - x_1) * 1000 /Fs))+ " [ms],    dY=" + String.format("%.1f",Math.abs(y_2 - y_1)) + " [mV]");
                            }else{
                                edit_1.setText("");
                            }
                            done_2 = 1;
                            get_2.setVisibility(View.GONE);
                            p2right.setVisibility(View.VISIBLE);
                            p2left.setVisibility(View.VISIBLE);
                        }
                        mRenderer.setZoomEnabled(true,true);
                        get_1.setEnabled(true);
                        get_2.setEnabled(true);
                        mRenderer.setZoomButtonsVisible(true);
                        mRenderer.setPanEnabled(true);

                        if (done_1 > 0) {
                            point_12.add(x_1, y_1);
                            point_12.add(x_1 + 1, y_1);
                        }
                        if (done_2 > 0) {
                            point_12.add(x_2, y_2);
                            point_12.add(x_2 + 1, y_2);
                        }

                        mChart.repaint();
                    }
                });
            }
        });// ################################################################################################################

        // Clear unsets both points, restores zoom and pan and shows the GET buttons again. The
        // chart click listener is left installed.
        clear1.setOnClickListener(new Button.OnClickListener() { // ###################################### [CLEAR] ###########################################################

            @Override
            public void onClick(View v) {
                mRenderer.setZoomEnabled(true, true);
                get_1.setEnabled(true);
                get_2.setEnabled(true);
                mRenderer.setZoomButtonsVisible(true);
                mRenderer.setPanEnabled(true);
                point_12.clear();
                done_1 = 0;
                done_2 = 0;

                mChart.repaint();

                edit_1.setText("");

                get_1.setVisibility(View.VISIBLE);
                p1right.setVisibility(View.GONE);
                p1left.setVisibility(View.GONE);

                get_2.setVisibility(View.VISIBLE);
                p2right.setVisibility(View.GONE);
                p2left.setVisibility(View.GONE);
            }
        }); // ################################################################################################################

        // Moves point 1 three samples left. The guard keeps the new index above 1: x_1 = 5 moves
        // to 2, while x_1 = 4 stays put.
        p1left.setOnClickListener(new View.OnClickListener() { // ###################################### [P1 left] ######################## // DECREASE XPOINT 1

            @Override
            public void onClick(View v) {

                if (x_1 - Delta_X > 1) {
                    x_1 = x_1 - Delta_X;

                    // The Double index is truncated to int. y is recomputed from the arrays with
                    // the same formula used to fill xSeries, so the marker stays on the trace even
                    // at odd indexes that are not plotted.
                    int index_1 = x_1.intValue();

                    if(wandering_id!=0) {
                        // The baseline is subtracted only when baseline removal is on, matching
                        // what xSeries shows.
                        y_1 = (vector_low_high_pass_filtered[index_1] - PQ_interp[index_1]) * gain_x;
                    }else{
                        y_1 = vector_low_high_pass_filtered[index_1] * gain_x;
                    }

                    // The readout is shown only when point 2 is also set. Otherwise the box is
                    // blanked.
                    if (done_2 > 0) {
                        edit_1.setText("dX=" + String.format("%.0f", (Math.abs(x_2 - x_1) * 1000/Fs)) + " [ms],    dY=" + String.format("%.1f", Math.abs(y_2 - y_1)) + " [mV]");
                    } else {
                        edit_1.setText("");
                    }

                    // The marker series is rebuilt from both flags, the same way the GET handlers
                    // do it.
                    point_12.clear();

                    if (done_1 > 0) {
                        point_12.add(x_1, y_1);
                        point_12.add(x_1 + 1, y_1);
                    }
                    if (done_2 > 0) {
                        point_12.add(x_2, y_2);
                        point_12.add(x_2 + 1, y_2);
                    }
                    mChart.repaint();
                }
            } // ##################################################################################################################################################

        });

        // Moves point 1 three samples right.
        p1right.setOnClickListener(new View.OnClickListener() { // ###################################### [P1 right] ######################## // INCREASE XPOINT 1

            @Override
            public void onClick(View v) {

                // The guard keeps the new index inside the array. For a length of 6000, x_1 = 5996
                // moves to 5999, while 5997 stays put because 6000 is not below 6000.
                if (x_1 + Delta_X < vector_low_high_pass_filtered.length) {
                    x_1 = x_1 + Delta_X;

                    int index_1 = x_1.intValue();


                    if(wandering_id!=0) {
                        y_1 = (vector_low_high_pass_filtered[index_1] - PQ_interp[index_1]) * gain_x;
                    }else{
                        y_1 = vector_low_high_pass_filtered[index_1] * gain_x;
                    }

                    if (done_2 > 0) {
                        edit_1.setText("dX=" + String.format("%.0f", (Math.abs(x_2 - x_1) * 1000 / Fs)) + " [ms],    dY=" + String.format("%.1f", Math.abs(y_2 - y_1)) + " [mV]");
                    } else {
                        edit_1.setText("");
                    }


                    point_12.clear();

                    if (done_1 > 0) {
                        point_12.add(x_1, y_1);
                        point_12.add(x_1 + 1, y_1);
                    }
                    if (done_2 > 0) {
                        point_12.add(x_2, y_2);
                        point_12.add(x_2 + 1, y_2);
                    }
                    mChart.repaint();
                }
            } // ##################################################################################################################################################

        });


        // Moves point 2 three samples left, with the same lower guard as point 1.
        p2left.setOnClickListener(new View.OnClickListener() { // ###################################### [P2 left] ######################## // DECREASE XPOINT 2

            @Override
            public void onClick(View v) {

                if (x_2 - Delta_X > 1) {
                    x_2 = x_2 - Delta_X;

                    int index_2 = x_2.intValue();

                    // Same value formula as for point 1, applied at index_2.
                    if(wandering_id!=0) {
                        y_2 = (vector_low_high_pass_filtered[index_2] - PQ_interp[index_2]) * gain_x;
                    }else{
                        y_2 = vector_low_high_pass_filtered[index_2] * gain_x;
                    }

                    if (done_1 > 0) {
                        edit_1.setText("dX=" + String.format("%.0f", (Math.abs(x_2 - x_1) * 1000/Fs)) + " [ms],    dY=" + String.format("%.1f", Math.abs(y_2 - y_1)) + " [mV]");
                    } else {
                        edit_1.setText("");
                    }

                    point_12.clear();

                    if (done_1 > 0) {
                        point_12.add(x_1, y_1);
                        point_12.add(x_1 + 1, y_1);
                    }
                    if (done_2 > 0) {
                        point_12.add(x_2, y_2);
                        point_12.add(x_2 + 1, y_2);
                    }
                    mChart.repaint();
                }
            } // ##################################################################################################################################################

        });


        // Moves point 2 three samples right, with the same upper guard as point 1.
        p2right.setOnClickListener(new View.OnClickListener() { // ###################################### [P2 right] ######################## // INCREASE XPOINT 2

            @Override
            public void onClick(View v) {

                if (x_2 + Delta_X < vector_low_high_pass_filtered.length) {
                    x_2 = x_2 + Delta_X;

                    int index_2 = x_2.intValue();

                    if(wandering_id!=0) {
                        y_2 = (vector_low_high_pass_filtered[index_2] - PQ_interp[index_2]) * gain_x;
                    }else{
                        y_2 = vector_low_high_pass_filtered[index_2] * gain_x;
                    }

                    if (done_1 > 0) {
                        edit_1.setText("dX=" + String.format("%.0f", (Math.abs(x_2 - x_1) * 1000 / Fs)) + " [ms],    dY=" + String.format("%.1f", Math.abs(y_2 - y_1)) + " [mV]");
                    } else {
                        edit_1.setText("");
                    }


                    point_12.clear();

                    if (done_1 > 0) {
                        point_12.add(x_1, y_1);
                        point_12.add(x_1 + 1, y_1);
                    }
                    if (done_2 > 0) {
                        point_12.add(x_2, y_2);
                        point_12.add(x_2 + 1, y_2);
                    }
                    mChart.repaint();
                }
            } // ##################################################################################################################################################

        });

        button_gain_plus.setOnClickListener(new Button.OnClickListener() { // ####################### [+gain] ################################

            @Override
            public void onClick(View v) {
                // Steps of 0.5 are exact in double, so the equality test reliably stops at 5. For
                // example, 4.5 becomes 5 and the plus button is disabled.
                gain_x = gain_x + 0.5;
                tx_gain.setText("Gain: x" + String.valueOf(gain_x));
                if (gain_x == 5) {
                    button_gain_plus.setEnabled(false);
                }
                button_gain_minus.setEnabled(true);

                // The signal series is rebuilt at the new gain from the stored filtered data and
                // baseline, without running the filters again.
                xSeries.clear();
                for (int i = 0; i < vector_low_high_pass_filtered.length; i = i + 2) {
                    if(wandering_id!=0) {
                        xSeries.add(i, (vector_low_high_pass_filtered[i]-PQ_interp[i])*gain_x);
                    }else{
                        xSeries.add(i, vector_low_high_pass_filtered[i] * gain_x);
                    }
                }
                dataset.clear();
                dataset.addSeries(0, xSeries);

                // Both picks are dropped because their stored y values were scaled with the old
                // gain.
                point_12.clear();
                edit_1.setText("");
                done_1 = 0;
                done_2 = 0;
                // point_12 goes back in at index 1 after dataset.clear removed it, to match the
                // red point renderer.
                dataset.addSeries(1, point_12);
                mChart.repaint();
                get_1.setVisibility(View.VISIBLE);
                p1right.setVisibility(View.GONE);
                p1left.setVisibility(View.GONE);

                get_2.setVisibility(View.VISIBLE);
                p2right.setVisibility(View.GONE);
                p2left.setVisibility(View.GONE);

            }
        });// ############################################################################################################################

        button_gain_minus.setOnClickListener(new Button.OnClickListener() { // ####################### [-gain] ################################

            @Override
            public void onClick(View v) {
                // The gain can reach 0.5 exactly, and then the minus button is disabled. The plus
                // button is enabled again on every press.
                gain_x = gain_x - 0.5;
                tx_gain.setText("Gain: x " + String.valueOf(gain_x));
                if (gain_x == 0.5) {
                    button_gain_minus.setEnabled(false);
                }
                button_gain_plus.setEnabled(true);
                // Same rebuild as the plus button: every second sample, scaled and with the
                // baseline subtracted when it is enabled.
                xSeries.clear();
                for (int i = 0; i < vector_low_high_pass_filtered.length; i = i + 2) {
                    if(wandering_id!=0) {
                        xSeries.add(i, (vector_low_high_pass_filtered[i]-PQ_interp[i])*gain_x);
                    }else{
                        xSeries.add(i, vector_low_high_pass_filtered[i] * gain_x);
                    }
                }
                dataset.clear();
                dataset.addSeries(0, xSeries);

                point_12.clear();
                edit_1.setText("");
                done_1 = 0;
                done_2 = 0;
                dataset.addSeries(1, point_12);
                mChart.repaint();
                get_1.setVisibility(View.VISIBLE);
                p1right.setVisibility(View.GONE);
                p1left.setVisibility(View.GONE);

                get_2.setVisibility(View.VISIBLE);
                p2right.setVisibility(View.GONE);
                p2left.setVisibility(View.GONE);
            }
        });// ############################################################################################################################


        // Opens the filter menu. After a choice the filters run again on the stored raw samples,
        // and both picks are cleared.
        button_filter2.setOnClickListener(new View.OnClickListener() { // ############################### FILTER 2 ##########################################

            @Override
            public void onClick(View view) {

                get_1.setVisibility(View.VISIBLE);
                p1right.setVisibility(View.GONE);
                p1left.setVisibility(View.GONE);

                get_2.setVisibility(View.VISIBLE);
                p2right.setVisibility(View.GONE);
                p2left.setVisibility(View.GONE);

                // The popup is anchored to the filter button and filled from the menu_filter_2
                // resource.
                PopupMenu popup = new PopupMenu(Pag2.this, button_filter2);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_filter_2, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Choices add to the earlier ones. A high-pass item changes only
                        // high_pass_filter_id and a low-pass item only low_pass_filter_id.
                        // filter1_2 and default turn everything off. filter16_2 clears the notch
                        // and the low-pass.
                        switch (item.getItemId()) {
                            case R.id.filter1_2:
                                high_pass_filter_id = 0;
                                low_pass_filter_id = 0;
                                wandering_id = 0;
                                notch50or60=0;
                                notch_MA=0;
                                plot_title_NoFilter="No digital filter";
                                plot_title_1 = " ";
                                plot_title_2 = "  ";
                                plot_title_3 = "";
                                plot_title_50_60="";
                                break;
                            case R.id.filter2_2:
                                high_pass_filter_id = 1010;
                                plot_title_NoFilter=" ";
                                plot_title_1 = "HighPass = 0.1 Hz ,";
                                break;
                            case R.id.filter3_2:
                                high_pass_filter_id = 1015;
                                plot_title_NoFilter=" ";
                                plot_title_1 = "HighPass = 0.15 Hz ,";
                                break;
                            case R.id.filter4_2:
                                high_pass_filter_id = 1025;
                                plot_title_NoFilter=" ";
                                plot_title_1 = "HighPass = 0.25 Hz ,";
                                break;
                            case R.id.filter5_2:
                                high_pass_filter_id = 1050;
                                plot_title_NoFilter=" ";
                                plot_title_1 = "HighPass = 0.5 Hz ,";
                                break;
                            case R.id.filter6_2:
                                high_pass_filter_id = 1100;
                                plot_title_NoFilter=" ";
                                plot_title_1 = "HighPass = 1 Hz ,";
                                break;
                            case R.id.filter7_2:
                                low_pass_filter_id = 25;
                                plot_title_NoFilter=" ";
                                plot_title_2 = " LowPass = 25 Hz";
                                break;
                            case R.id.filter8_2:
                                low_pass_filter_id = 35;
                                // The no-filter title text is reset only when the moving-average
                                // option is not active.
                                if (notch_MA==0){
                                    plot_title_NoFilter=" ";
                                }

                                plot_title_2 = " LowPass = 35 Hz";
                                break;
                            case R.id.filter9_2:
                                low_pass_filter_id = 40;
                                if (notch_MA==0){
                                    plot_title_NoFilter=" ";
                                }
                                plot_title_2 = " LowPass = 40 Hz";
                                break;
                            case R.id.filter10_2:
                                low_pass_filter_id = 100;
                                if (notch_MA==0){
                                    plot_title_NoFilter=" ";
                                }
                                plot_title_2 = " LowPass = 100 Hz";
                                break;
                            case R.id.filter11_2:
                                low_pass_filter_id = 150;
                                if (notch_MA==0){
                                    plot_title_NoFilter=" ";
                                }

                                plot_title_2 = " LowPass = 150 Hz";
                                break;
                            // Turns baseline subtraction back on without touching the other
                            // filters.
                            case R.id.filter_base_line:
                                wandering_id = 1;
                                plot_title_3 = " - baseline removed";
                                break;
                            // Selects the 12-sample moving average on the 50 path instead of the
                            // notch biquads.
                            case R.id.filter12_2:
                                notch50or60=50;
                                notch_MA=1;
                                plot_title_NoFilter=" ";
                                plot_title_50_60=" ; 50 Hz Notch";
                                plot_title_2 = " LowPass = 25 Hz";
                                break;
                            // Selects the 10-sample moving average on the 60 path.
                            case R.id.filter13_2:
                                notch50or60=60;
                                notch_MA=1;
                                plot_title_NoFilter=" ";
                                plot_title_50_60=" ; 60 Hz notch";
                                plot_title_2 = " LowPass = 25 Hz";
                                break;
                            // Selects the 50 Hz notch biquads instead of the moving average.
                            case R.id.filter14_2:
                                notch50or60=50;
                                notch_MA=0;
                                plot_title_NoFilter=" ";
                                plot_title_50_60=" ;  50 Hz notch";
                                break;
                            // Selects the 60 Hz notch biquads instead of the moving average.
                            case R.id.filter15_2:
                                notch50or60=60;
                                notch_MA=0;
                                plot_title_NoFilter=" ";
                                plot_title_50_60=" ;  60 Hz notch";
                                break;
                            case R.id.filter16_2:
                                notch50or60=0;
                                notch_MA=0;
                                plot_title_NoFilter=" ";
                                plot_title_50_60=" ";
                                low_pass_filter_id = 0;
                                plot_title_2 = "  ";
                                break;


                            default:
                                high_pass_filter_id = 0;
                                low_pass_filter_id = 0;
                                wandering_id = 0;
                                notch50or60 = 0;
                                plot_title_NoFilter="No Digital Filter";
                                plot_title_1 =" ";
                                plot_title_2 = "  ";
                                plot_title_3 = "";
                                plot_title_50_60="";
                                notch_MA=0;
                                break;
                        }

                            /* ########################### SELECTION LOW and HIGH PASS FILTER ################################### */

                        switch (low_pass_filter_id) {
                            // The table is copied element by element, so the filter_l arrays stay
                            // separate objects and the tables themselves never change.
                            case 25: {
                                filter_lB1[0] = B1_low25[0];
                                filter_lB1[1] = B1_low25[1];
                                filter_lB1[2] = B1_low25[2];
                                filter_lA1[0] = A1_low25[0];
                                filter_lA1[1] = A1_low25[1];
                                filter_lA1[2] = A1_low25[2];
                                filter_lB2[0] = B2_low25[0];
                                filter_lB2[1] = B2_low25[1];
                                filter_lB2[2] = B2_low25[2];
                                filter_lA2[0] = A2_low25[0];
                                filter_lA2[1] = A2_low25[1];
                                filter_lA2[2] = A2_low25[2];
                                G1_low = G1_low25;
                                G2_low = G2_low25;
                                break;
                            }
                            case 35: {
                                filter_lB1[0] = B1_low35[0];
                                filter_lB1[1] = B1_low35[1];
                                filter_lB1[2] = B1_low35[2];
                                filter_lA1[0] = A1_low35[0];
                                filter_lA1[1] = A1_low35[1];
                                filter_lA1[2] = A1_low35[2];
                                filter_lB2[0] = B2_low35[0];
                                filter_lB2[1] = B2_low35[1];
                                filter_lB2[2] = B2_low35[2];
                                filter_lA2[0] = A2_low35[0];
                                filter_lA2[1] = A2_low35[1];
                                filter_lA2[2] = A2_low35[2];
                                G1_low = G1_low35;
                                G2_low = G2_low35;
                                break;
                            }
                            case 40: {
                                filter_lB1[0] = B1_low40[0];
                                filter_lB1[1] = B1_low40[1];
                                filter_lB1[2] = B1_low40[2];
                                filter_lA1[0] = A1_low40[0];
                                filter_lA1[1] = A1_low40[1];
                                filter_lA1[2] = A1_low40[2];
                                filter_lB2[0] = B2_low40[0];
                                filter_lB2[1] = B2_low40[1];
                                filter_lB2[2] = B2_low40[2];
                                filter_lA2[0] = A2_low40[0];
                                filter_lA2[1] = A2_low40[1];
                                filter_lA2[2] = A2_low40[2];
                                G1_low = G1_low40;
                                G2_low = G2_low40;
                                break;
                            }
                            case 100: {
                                filter_lB1[0] = B1_low100[0];
                                filter_lB1[1] = B1_low100[1];
                                filter_lB1[2] = B1_low100[2];
                                filter_lA1[0] = A1_low100[0];
                                filter_lA1[1] = A1_low100[1];
                                filter_lA1[2] = A1_low100[2];
                                filter_lB2[0] = B2_low100[0];
                                filter_lB2[1] = B2_low100[1];
                                filter_lB2[2] = B2_low100[2];
                                filter_lA2[0] = A2_low100[0];
                                filter_lA2[1] = A2_low100[1];
                                filter_lA2[2] = A2_low100[2];
                                G1_low = G1_low100;
                                G2_low = G2_low100;
                                break;
                            }
                            case 150: {
                                filter_lB1[0] = B1_low150[0];
                                filter_lB1[1] = B1_low150[1];
                                filter_lB1[2] = B1_low150[2];
                                filter_lA1[0] = A1_low150[0];
                                filter_lA1[1] = A1_low150[1];
                                filter_lA1[2] = A1_low150[2];
                                filter_lB2[0] = B2_low150[0];
                                filter_lB2[1] = B2_low150[1];
                                filter_lB2[2] = B2_low150[2];
                                filter_lA2[0] = A2_low150[0];
                                filter_lA2[1] = A2_low150[1];
                                filter_lA2[2] = A2_low150[2];
                                G1_low = G1_low150;
                                G2_low = G2_low150;
                                break;
                            }
                            // This branch is reached only when the id is 0, since 25, 35, 40, 100
                            // and 150 are the only other values ever assigned. filtering_function
                            // then skips the low-pass, so these coefficients are loaded but not
                            // applied.
                            default: {
                                filter_lB1[0] = B1_low150[0];
                                filter_lB1[1] = B1_low150[1];
                                filter_lB1[2] = B1_low150[2];
                                filter_lA1[0] = A1_low150[0];
                                filter_lA1[1] = A1_low150[1];
                                filter_lA1[2] = A1_low150[2];
                                filter_lB2[0] = B2_low150[0];
                                filter_lB2[1] = B2_low150[1];
                                filter_lB2[2] = B2_low150[2];
                                filter_lA2[0] = A2_low150[0];
                                filter_lA2[1] = A2_low150[1];
                                filter_lA2[2] = A2_low150[2];
                                G1_low = G1_low150;
                                G2_low = G2_low150;
                                break;
                            }
                        }

                        switch (high_pass_filter_id) {
                            // Same element-by-element copy into the filter_h arrays, for the
                            // high-pass id.
                            case 1010: {
                                filter_hB1[0] = B1_high1010[0];
                                filter_hB1[1] = B1_high1010[1];
                                filter_hB1[2] = B1_high1010[2];
                                filter_hA1[0] = A1_high1010[0];
                                filter_hA1[1] = A1_high1010[1];
                                filter_hA1[2] = A1_high1010[2];
                                filter_hB2[0] = B2_high1010[0];
                                filter_hB2[1] = B2_high1010[1];
                                filter_hB2[2] = B2_high1010[2];
                                filter_hA2[0] = A2_high1010[0];
                                filter_hA2[1] = A2_high1010[1];
                                filter_hA2[2] = A2_high1010[2];
                                G1_high = G1_high1010;
                                G2_high = G2_high1010;
                                break;
                            }
                            case 1015: {
                                filter_hB1[0] = B1_high1015[0];
                                filter_hB1[1] = B1_high1015[1];
                                filter_hB1[2] = B1_high1015[2];
                                filter_hA1[0] = A1_high1015[0];
                                filter_hA1[1] = A1_high1015[1];
                                filter_hA1[2] = A1_high1015[2];
                                filter_hB2[0] = B2_high1015[0];
                                filter_hB2[1] = B2_high1015[1];
                                filter_hB2[2] = B2_high1015[2];
                                filter_hA2[0] = A2_high1015[0];
                                filter_hA2[1] = A2_high1015[1];
                                filter_hA2[2] = A2_high1015[2];
                                G1_high = G1_high1015;
                                G2_high = G2_high1015;
                                break;
                            }
                            case 1025: {
                                filter_hB1[0] = B1_high1025[0];
                                filter_hB1[1] = B1_high1025[1];
                                filter_hB1[2] = B1_high1025[2];
                                filter_hA1[0] = A1_high1025[0];
                                filter_hA1[1] = A1_high1025[1];
                                filter_hA1[2] = A1_high1025[2];
                                filter_hB2[0] = B2_high1025[0];
                                filter_hB2[1] = B2_high1025[1];
                                filter_hB2[2] = B2_high1025[2];
                                filter_hA2[0] = A2_high1025[0];
                                filter_hA2[1] = A2_high1025[1];
                                filter_hA2[2] = A2_high1025[2];
                                G1_high = G1_high1025;
                                G2_high = G2_high1025;
                                break;
                            }
                            case 1050: {
                                filter_hB1[0] = B1_high1050[0];
                                filter_hB1[1] = B1_high1050[1];
                                filter_hB1[2] = B1_high1050[2];
                                filter_hA1[0] = A1_high1050[0];
                                filter_hA1[1] = A1_high1050[1];
                                filter_hA1[2] = A1_high1050[2];
                                filter_hB2[0] = B2_high1050[0];
                                filter_hB2[1] = B2_high1050[1];
                                filter_hB2[2] = B2_high1050[2];
                                filter_hA2[0] = A2_high1050[0];
                                filter_hA2[1] = A2_high1050[1];
                                filter_hA2[2] = A2_high1050[2];
                                G1_high = G1_high1050;
                                G2_high = G2_high1050;
                                break;
                            }
                            case 1100: {
                                filter_hB1[0] = B1_high1100[0];
                                filter_hB1[1] = B1_high1100[1];
                                filter_hB1[2] = B1_high1100[2];
                                filter_hA1[0] = A1_high1100[0];
                                filter_hA1[1] = A1_high1100[1];
                                filter_hA1[2] = A1_high1100[2];
                                filter_hB2[0] = B2_high1100[0];
                                filter_hB2[1] = B2_high1100[1];
                                filter_hB2[2] = B2_high1100[2];
                                filter_hA2[0] = A2_high1100[0];
                                filter_hA2[1] = A2_high1100[1];
                                filter_hA2[2] = A2_high1100[2];
                                G1_high = G1_high1100;
                                G2_high = G2_high1100;
                                break;
                            }
                            // This branch is reached only for id 0, because every nonzero value
                            // assigned has its own case. The high-pass stage is then skipped.
                            default: {
                                filter_hB1[0] = B1_high1100[0];
                                filter_hB1[1] = B1_high1100[1];
                                filter_hB1[2] = B1_high1100[2];
                                filter_hA1[0] = A1_high1100[0];
                                filter_hA1[1] = A1_high1100[1];
                                filter_hA1[2] = A1_high1100[2];
                                filter_hB2[0] = B2_high1100[0];
                                filter_hB2[1] = B2_high1100[1];
                                filter_hB2[2] = B2_high1100[2];
                                filter_hA2[0] = A2_high1100[0];
                                filter_hA2[1] = A2_high1100[1];
                                filter_hA2[2] = A2_high1100[2];
                                G1_high = G1_high1100;
                                G2_high = G2_high1100;
                                break;
                            }
                        }
                        /* --------------------------------------------------------------------------------------------- */

                        xSeries.clear();
                        // xSeries must be cleared first because filtering_function only appends to
                        // it.
                        filtering_function();
                        dataset.clear();
                        // The title is rebuilt from the updated parts in the same order as in
                        // onCreate.
                        mRenderer.setChartTitle(plot_title_0+plot_title_NoFilter + plot_title_1 + plot_title_2 + plot_title_3+plot_title_50_60);
                        dataset.addSeries(0, xSeries);
                        point_12.clear();
                        edit_1.setText("");
                        done_1 = 0;
                        done_2 = 0;
                        // point_12 is re-added at index 1 after the clear, to match the red
                        // renderer.
                        dataset.addSeries(1, point_12);
                        mChart.repaint();
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });
                popup.show();
            }
            // ################################################################################################################################
        });

        /* ###################################################### READ SIGNAL FILE ############################################################ */
        int length_signal = (int) (file.length() / 19);


        // length_signal is the file size in bytes divided by 19, and it sets the size of the
        // sample array. Above 18000 a warning toast is shown, but loading goes on.
        if (length_signal > 18000) {
            Toast.makeText(getApplication(), "File dimension high! The App may slow down!", Toast.LENGTH_LONG).show();
        }

        try {
            // readFromFile returns an array of exactly length_signal. Any slots not filled from
            // the file stay 0.
            vector = readFromFile(length_signal, file_name);

            vector_low_high_pass_filtered = new double[vector.length];

            // One PQ slot per 40 samples; the integer division rounds down before Math.round. For
            // example, 6000 samples give 150 slots.
            n_PQ = Math.round(vector.length / 40);
            PQ = new double[n_PQ];
            PQ_x = new int[n_PQ];

            PQ_interp = new double[this.vector.length];

                /* ####################### remove the mean value of the signal ################################### */
            double media_vector = 0;
            // Subtracting the mean centres the trace on 0. For example, samples 1, 2, 3 have mean
            // 2 and become -1, 0, 1.
            for (int i = 0; i < this.vector.length; i++) {
                media_vector = media_vector + this.vector[i];
            }

            media_vector = media_vector / this.vector.length;

            for (int i = 0; i < this.vector.length; i++) {
                this.vector[i] = this.vector[i] - media_vector;
            }

            XYSeriesRenderer Xrenderer = new XYSeriesRenderer(); //The graphical representations of the series
            // The signal renderer draws a blue line with no value labels.
            Xrenderer.setColor(Color.BLUE); // Color of the signal series
            Xrenderer.setDisplayChartValues(false);
            Xrenderer.setLineWidth(size_LineWidth);

            // Marker renderer with filled red circles. It must sit at index 1 to match point_12.
            XYSeriesRenderer point_renderer = new XYSeriesRenderer(); // RED POINT RENDERER
            point_renderer.setColor(Color.RED);
            point_renderer.setPointStyle(PointStyle.CIRCLE);
            point_renderer.setFillPoints(true);
            point_renderer.setLineWidth(size_LineWidth * 2);

            mRenderer.setMarginsColor(Color.WHITE);
            mRenderer.setXLabelsColor(Color.BLACK);
            mRenderer.setYLabelsColor(0, Color.BLACK);

            mRenderer.setLabelsColor(Color.BLACK);
            mRenderer.setChartTitle(plot_title_0+plot_title_NoFilter + plot_title_1 + plot_title_2 + plot_title_3+plot_title_50_60);
            mRenderer.setXTitle("time [s] ");
            mRenderer.setYTitle("mV");
            mRenderer.setZoomButtonsVisible(true);
            // Zero automatic labels. plot_grid_function supplies custom text labels after each pan
            // or zoom.
            mRenderer.setXLabels(0);
            mRenderer.setYLabels(0);
            mRenderer.setPanEnabled(true);
            mRenderer.setZoomEnabled(true, true);
            mRenderer.setClickEnabled(false);
            // The renderer indexes must match the series indexes in dataset: 0 for the signal and
            // 1 for the markers.
            mRenderer.addSeriesRenderer(0, Xrenderer); // RENDERER 1 [0]
            mRenderer.addSeriesRenderer(1, point_renderer); // RENDERER 2 [1]
            mRenderer.setShowLegend(false);

            mRenderer.setGridColor(Color.BLACK);
            mRenderer.setYLabelsAngle(270f);

            mRenderer.setLabelsTextSize(size_LabelsTextSize);
            mRenderer.setAxisTitleTextSize(size_AxisTitleTextSize);
            mRenderer.setChartTitleTextSize(size_ChartTitleTextSize);

                /* ################## Initialize with low and high-pass filters 0.1Hz - 40Hz ################## */

            filter_lB1[0] = B1_low40[0];
            filter_lB1[1] = B1_low40[1];
            filter_lB1[2] = B1_low40[2];
            filter_lA1[0] = A1_low40[0];
            filter_lA1[1] = A1_low40[1];
            filter_lA1[2] = A1_low40[2];
            filter_lB2[0] = B2_low40[0];
            filter_lB2[1] = B2_low40[1];
            filter_lB2[2] = B2_low40[2];
            filter_lA2[0] = A2_low40[0];
            filter_lA2[1] = A2_low40[1];
            filter_lA2[2] = A2_low40[2];
            // Same values as case 40 in the menu handler, matching the initial low_pass_filter_id
            // of 40.
            G1_low = G1_low40;
            G2_low = G2_low40;

            filter_hB1[0] = B1_high1010[0];
            filter_hB1[1] = B1_high1010[1];
            filter_hB1[2] = B1_high1010[2];
            filter_hA1[0] = A1_high1010[0];
            filter_hA1[1] = A1_high1010[1];
            filter_hA1[2] = A1_high1010[2];
            filter_hB2[0] = B2_high1010[0];
            filter_hB2[1] = B2_high1010[1];
            filter_hB2[2] = B2_high1010[2];
            filter_hA2[0] = A2_high1010[0];
            filter_hA2[1] = A2_high1010[1];
            filter_hA2[2] = A2_high1010[2];
            G1_high = G1_high1010;
            // The high-pass tables are loaded here, but high_pass_filter_id starts at 0, so the
            // first run skips the high-pass until a menu item sets a nonzero id.
            G2_high = G2_high1010;

            /* ============================================================================================== ## */

            filtering_function();

            // The series are added after filtering_function has filled xSeries and before the
            // chart is created from dataset.
            dataset.addSeries(0, xSeries);
            dataset.addSeries(1, point_12);
            // The chart is created only here, so the listeners that use mChart rely on the user
            // pressing a button after onCreate has finished.
            mChart = ChartFactory.getLineChartView(getBaseContext(), dataset, mRenderer);
            layout_graph.addView(mChart);

            // The first view covers Fs*8 samples, which is 8 seconds at 600 samples per second.
            mRenderer.setXAxisMin(1);
            mRenderer.setXAxisMax(Fs * 8);
            // The y half-range is 20/(width/height)/2, then multiplied by 0.2. For example, a
            // 1080x2000 portrait screen gives a ratio of 0.54, about 18.5, so about ±3.7 mV.
            double axis_y_delta = 20 / (this.width / this.height) / 2;
            mRenderer.setYAxisMin(-axis_y_delta * 0.2);
            mRenderer.setYAxisMax(axis_y_delta * 0.2);

            // After each pan, plot_grid_function redraws the grid and may reshape the visible
            // range.
            mChart.addPanListener(new PanListener() { // ###### [PAN LISTENER]
                @Override
                public void panApplied() {
                    plot_grid_function();

                }
            });  // ################################################################################################################

            // Zoom runs the same grid routine. zoomReset does nothing. The two true arguments ask
            // for notification on zoom in both directions.
            mChart.addZoomListener(new ZoomListener() {  // ###### [ZOOM LISTENER]
                @Override
                public void zoomApplied(ZoomEvent e) {
                    plot_grid_function();
                }

                @Override
                public void zoomReset() {

                }
            }, true, true);  // ################################################################################################################


        } catch (Exception e) {

        }

    }   // ########################################################################### END ONCREATE ##################################################################

    /**
     * Reads one number per line with Double.parseDouble into an array of the size the caller
     * gives. Reading stops at end of file. If a line does not parse or the array fills, the
     * exception ends reading; values parsed so far are kept and the rest stay 0.
     */
    private double[] readFromFile(int length_signal, String nameFILE) { // ###### [READ FROM FILE] #################
        double[] ret = new double[length_signal];
        int indice = 0;
        InputStream inputStream = null;

        try {

            File f = new File(getExternalFilesDir(null).getAbsolutePath()+"/"+files_folder, nameFILE);
            inputStream = new FileInputStream(f);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString;

            // indice counts lines read, and line k fills ret[k].
            while ((receiveString = bufferedReader.readLine()) != null) {
                ret[indice] = Double.parseDouble(receiveString);
                indice = indice + 1;
            }
        } catch (Exception e) { // ##############################################################

        } finally {
            // The stream is closed in finally whether reading succeeded or not. A failed close is
            // ignored.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {

            }
        }
        return ret;
    }

    /**
     * Keeps the visible range at the proportions of ECG graph paper: a 0.2 s step across and a 0.5
     * mV step up span the same screen length. Once less than 5 seconds are visible, it then draws
     * custom labels and grid lines.
     */
    void plot_grid_function() {    // ###### [PLOT GRID LINES] #########################################################################################

        // These are the ranges before any rescaling. The label loops below also use these old
        // bounds.
        double starty = mRenderer.getYAxisMin();
        double stopy = mRenderer.getYAxisMax();
        double startx = mRenderer.getXAxisMin();
        double stopx = mRenderer.getXAxisMax();

        double layout_width = layout_graph.getWidth();
        double layout_height = layout_graph.getHeight();
        // Width over height of the chart container in pixels. Equal-sized boxes need the count of
        // x boxes divided by this ratio to equal the count of y boxes.
        double display_ratio = layout_width / layout_height;

        double y_lenght_mV;
        double x_lenght;

        double centreY = (stopy - starty) / 2 + starty;
        double centreX = (stopx - startx) / 2 + startx;


        // The range that is too small is stretched around its centre. For example, at Fs 600 a
        // range of 1 to 4801 (8 s) with y ±1 and a ratio of 2 gives 5 < 8, so this branch runs: x
        // spans 40 boxes, so 20 boxes in y, which is 10 mV.
        if ((stopy - starty) * 0.5 / 0.2 < (stopx - startx) / Fs) {
            x_lenght = (stopx - startx) / (Fs * 0.2) / display_ratio;
            y_lenght_mV = x_lenght * 0.5;
            mRenderer.setYAxisMin(centreY - y_lenght_mV / 2);
            mRenderer.setYAxisMax(y_lenght_mV / 2 + centreY);
        } else {
            // This branch keeps y and resizes x. Here y_lenght_mV is the number of 0.5 mV boxes
            // times the ratio, which the next line turns into samples.
            y_lenght_mV = (stopy - starty) / 0.5 / (1 / display_ratio);
            x_lenght = y_lenght_mV * 0.2 * Fs;
            mRenderer.setXAxisMin(centreX - x_lenght / 2);
            mRenderer.setXAxisMax(centreX + x_lenght / 2);
        }

        // Old labels are removed first so that labels do not pile up across repeated pans and
        // zooms.
        mRenderer.clearXTextLabels();
        mRenderer.clearYTextLabels();

        // Labels and grid appear only below Fs*5 samples (3000 at 600 Hz), which keeps the label
        // count bounded when zoomed out.
        if (stopx - startx < Fs * 5) {

            // A labelled line every 0.2 s (120 samples). The two empty labels just after it,
            // offset by 0.9 and 1.8 samples at Fs 600, put three grid lines close together so the
            // major lines look heavier.
            for (double t = startx; t <= stopx; t = t + Fs * 0.2) {
                mRenderer.addXTextLabel(t + Fs * 0.0015, String.format("%.2f", t / Fs));
            }
            for (double t = startx; t <= stopx; t = t + Fs * 0.2) {
                mRenderer.addXTextLabel(t + Fs * 0.0030, "");
            }
            for (double t = startx; t <= stopx; t = t + Fs * 0.2) {
                mRenderer.addXTextLabel(t + Fs * 0.0045, "");
            }
            // Minor lines every 0.04 s, which is 24 samples at 600 Hz.
            for (double t = startx; t <= stopx; t = t + Fs * 0.04) {
                mRenderer.addXTextLabel(t, "");
            }

            // The y labels count up from 0 rather than from starty, so the major lines always fall
            // on multiples of 0.5 mV.
            for (double t = 0; t <= stopy; t = t + 0.5) {
                mRenderer.addYTextLabel(t + 0.0030, String.format("%.1f", t));
            }
            for (double t = 0; t <= stopy; t = t + 0.5) {
                mRenderer.addYTextLabel(t + 0.0060, "");
            }
            for (double t = 0; t <= stopy; t = t + 0.5) {
                mRenderer.addYTextLabel(t + 0.0090, "");
            }
            // Minor y lines every 0.1 mV, above and below 0.
            for (double t = 0; t <= stopy; t = t + 0.1) {
                mRenderer.addYTextLabel(t, "");
            }

            // Same major label and thickening lines below 0, down to starty.
            for (double t = 0; t >= starty; t = t - 0.5) {
                mRenderer.addYTextLabel(t + 0.0030, String.format("%.1f", t));
            }
            for (double t = 0; t >= starty; t = t - 0.5) {
                mRenderer.addYTextLabel(t + 0.0060, "");
            }
            for (double t = 0; t >= starty; t = t - 0.5) {
                mRenderer.addYTextLabel(t + 0.0090, "");
            }
            for (double t = 0; t > starty; t = t - 0.1) {
                mRenderer.addYTextLabel(t, "");
            }
            // Turns on grid lines at the custom text label positions.
            mRenderer.setShowCustomTextGrid(true);

        }
    } // ###########################################################################################################################################

    /**
     * Runs the whole chain on vector and writes vector_low_high_pass_filtered. The order per
     * sample is notch or moving average, then two low-pass sections, then two high-pass sections.
     * When enabled, it then finds baseline points, fills PQ_interp, and appends every second
     * sample to xSeries. The caller must clear xSeries first and must have loaded the working
     * coefficients.
     */
    void filtering_function() { // ###### [FILTERING FUNCTION] #################################################################
        int ii = 0;
        // The low-pass and high-pass delay lines and outputs are zeroed so that each run starts
        // from rest.
        for (ii = 0; ii < 3; ii++) {
            buffer_fhB1[ii] = 0;
            buffer_flB1[ii] = 0;
            buffer_fhA1[ii] = 0;
            buffer_flA1[ii] = 0;
            buffer_fhB2[ii] = 0;
            buffer_flB2[ii] = 0;
            buffer_fhA2[ii] = 0;
            buffer_flA2[ii] = 0;
            output_low1 = 0;
            output_low2 = 0;
            output_high1 = 0;
            output_high2 = 0;
        }

        int index = 0;

        // Each section below reads its own previous output, so samples must go through in order.
        for (index = 0; index < vector.length; index++) {

            if(notch50or60==50){

                // With notch_MA set, the 50 path is a running mean of the last 12 raw samples. At
                // Fs 600 that window spans 1/50 s.
                if(notch_MA==1){

                    buffer0_50[11] = buffer0_50[10];
                    buffer0_50[10] = buffer0_50[9];
                    buffer0_50[9] = buffer0_50[8];
                    buffer0_50[8] = buffer0_50[7];
                    buffer0_50[7] = buffer0_50[6];
                    buffer0_50[6] = buffer0_50[5];
                    buffer0_50[5] = buffer0_50[4];
                    buffer0_50[4] = buffer0_50[3];
                    buffer0_50[3] = buffer0_50[2];
                    buffer0_50[2] = buffer0_50[1];
                    buffer0_50[1] = buffer0_50[0];
                    buffer0_50[0] = vector[index];
                    // Each new sample pushes out the oldest. For example, a constant input of 1
                    // gives an output of 1 once the window is full; during the first 11 samples
                    // the zero-filled slots pull the result lower.
                    output4_50_60=(buffer0_50[0]+buffer0_50[1]+buffer0_50[2]+buffer0_50[3]+buffer0_50[4]+buffer0_50[5]+buffer0_50[6]+buffer0_50[7]+buffer0_50[8]+buffer0_50[9]+buffer0_50[10]+buffer0_50[11])/12;

                }else {

                    // Biquad form: output = G*(b0*x0 + b1*x1 + b2*x2) - a1*y1 - a2*y2, where x are
                    // recent inputs and y recent outputs.
                    buffer_num_filter_50[2] = buffer_num_filter_50[1];
                    buffer_num_filter_50[1] = buffer_num_filter_50[0];
                    buffer_num_filter_50[0] = vector[index];

                    buffer_den_filter_50[2] = buffer_den_filter_50[1];
                    // The previous output moves into slot 1 before the new output replaces it;
                    // that feedback makes the section recursive.
                    buffer_den_filter_50[1] = output1_50_60;

                    output1_50_60 = G_filter_50 * (buffer_num_filter_50[0] * num_filter_50[0] + buffer_num_filter_50[1] * num_filter_50[1] + buffer_num_filter_50[2] * num_filter_50[2]) - buffer_den_filter_50[1] * den_filter_50[1] - buffer_den_filter_50[2] * den_filter_50[2];

                    buffer2_num_filter_50[2] = buffer2_num_filter_50[1];
                    buffer2_num_filter_50[1] = buffer2_num_filter_50[0];
                    // The second pass of the same 50 table takes the first pass's output as its
                    // input.
                    buffer2_num_filter_50[0] = output1_50_60;

                    buffer2_den_filter_50[2] = buffer2_den_filter_50[1];
                    buffer2_den_filter_50[1] = output2_50_60;

                    output2_50_60 = G_filter_50 * (buffer2_num_filter_50[0] * num_filter_50[0] + buffer2_num_filter_50[1] * num_filter_50[1] + buffer2_num_filter_50[2] * num_filter_50[2]) - buffer2_den_filter_50[1] * den_filter_50[1] - buffer2_den_filter_50[2] * den_filter_50[2];

                    // Two passes of the 100 table follow, in the same form, on the output of the
                    // 50 passes.
                    buffer_num_filter_100[2] = buffer_num_filter_100[1];
                    buffer_num_filter_100[1] = buffer_num_filter_100[0];
                    buffer_num_filter_100[0] = output2_50_60;

                    buffer_den_filter_100[2] = buffer_den_filter_100[1];
                    buffer_den_filter_100[1] = output3_50_60;

                    output3_50_60 = G_filter_100 * (buffer_num_filter_100[0] * num_filter_100[0] + buffer_num_filter_100[1] * num_filter_100[1] + buffer_num_filter_100[2] * num_filter_100[2]) - buffer_den_filter_100[1] * den_filter_100[1] - buffer_den_filter_100[2] * den_filter_100[2];


                    buffer2_num_filter_100[2] = buffer2_num_filter_100[1];
                    buffer2_num_filter_100[1] = buffer2_num_filter_100[0];
                    buffer2_num_filter_100[0] = output3_50_60;

                    buffer2_den_filter_100[2] = buffer2_den_filter_100[1];
                    buffer2_den_filter_100[1] = output4_50_60;

                    // After the four stages, output4_50_60 holds the notched sample for the
                    // low-pass.
                    output4_50_60 = G_filter_100 * (buffer2_num_filter_100[0] * num_filter_100[0] + buffer2_num_filter_100[1] * num_filter_100[1] + buffer2_num_filter_100[2] * num_filter_100[2]) - buffer2_den_filter_100[1] * den_filter_100[1] - buffer2_den_filter_100[2] * den_filter_100[2];
                }

            }else if (notch50or60==60){

                // The 60 path mirrors the 50 path: a 10-sample mean (1/60 s at Fs 600) or two
                // passes each of the 60 and 120 tables.
                if(notch_MA==1){
                    buffer0_60[9] = buffer0_60[8];
                    buffer0_60[8] = buffer0_60[7];
                    buffer0_60[7] = buffer0_60[6];
                    buffer0_60[6] = buffer0_60[5];
                    buffer0_60[5] = buffer0_60[4];
                    buffer0_60[4] = buffer0_60[3];
                    buffer0_60[3] = buffer0_60[2];
                    buffer0_60[2] = buffer0_60[1];
                    buffer0_60[1] = buffer0_60[0];
                    buffer0_60[0] = vector[index];
                    output4_50_60=(buffer0_60[0]+buffer0_60[1]+buffer0_60[2]+buffer0_60[3]+buffer0_60[4]+buffer0_60[5]+buffer0_60[6]+buffer0_60[7]+buffer0_60[8]+buffer0_60[9])/10;

                }else {

                    buffer_num_filter_60[2] = buffer_num_filter_60[1];
                    buffer_num_filter_60[1] = buffer_num_filter_60[0];
                    buffer_num_filter_60[0] = vector[index];

                    buffer_den_filter_60[2] = buffer_den_filter_60[1];
                    buffer_den_filter_60[1] = output1_50_60;

                    output1_50_60 = G_filter_60 * (buffer_num_filter_60[0] * num_filter_60[0] + buffer_num_filter_60[1] * num_filter_60[1] + buffer_num_filter_60[2] * num_filter_60[2]) - buffer_den_filter_60[1] * den_filter_60[1] - buffer_den_filter_60[2] * den_filter_60[2];

                    buffer2_num_filter_60[2] = buffer2_num_filter_60[1];
                    buffer2_num_filter_60[1] = buffer2_num_filter_60[0];
                    buffer2_num_filter_60[0] = output1_50_60;

                    buffer2_den_filter_60[2] = buffer2_den_filter_60[1];
                    buffer2_den_filter_60[1] = output2_50_60;

                    output2_50_60 = G_filter_60 * (buffer2_num_filter_60[0] * num_filter_60[0] + buffer2_num_filter_60[1] * num_filter_60[1] + buffer2_num_filter_60[2] * num_filter_60[2]) - buffer2_den_filter_60[1] * den_filter_60[1] - buffer2_den_filter_60[2] * den_filter_60[2];

                    buffer_num_filter_120[2] = buffer_num_filter_120[1];
                    buffer_num_filter_120[1] = buffer_num_filter_120[0];
                    buffer_num_filter_120[0] = output2_50_60;

                    buffer_den_filter_120[2] = buffer_den_filter_120[1];
                    buffer_den_filter_120[1] = output3_50_60;

                    output3_50_60 = G_filter_120 * (buffer_num_filter_120[0] * num_filter_120[0] + buffer_num_filter_120[1] * num_filter_120[1] + buffer_num_filter_120[2] * num_filter_120[2]) - buffer_den_filter_120[1] * den_filter_120[1] - buffer_den_filter_120[2] * den_filter_120[2];


                    buffer2_num_filter_120[2] = buffer2_num_filter_120[1];
                    buffer2_num_filter_120[1] = buffer2_num_filter_120[0];
                    buffer2_num_filter_120[0] = output3_50_60;

                    buffer2_den_filter_120[2] = buffer2_den_filter_120[1];
                    buffer2_den_filter_120[1] = output4_50_60;

                    output4_50_60 = G_filter_120 * (buffer2_num_filter_120[0] * num_filter_120[0] + buffer2_num_filter_120[1] * num_filter_120[1] + buffer2_num_filter_120[2] * num_filter_120[2]) - buffer2_den_filter_120[1] * den_filter_120[1] - buffer2_den_filter_120[2] * den_filter_120[2];
                }

            }else {
                // With no notch the raw sample goes straight on to the low-pass.
                output4_50_60 = vector[index];
            }

            // Low-pass id 0 skips both low-pass sections. Otherwise the two sections run in
            // series.
            if (low_pass_filter_id != 0) {


                buffer_flB1[2] = buffer_flB1[1];
                buffer_flB1[1] = buffer_flB1[0];
                buffer_flB1[0] = output4_50_60;

                buffer_flA1[2] = buffer_flA1[1];
                buffer_flA1[1] = output_low1;


                // First low-pass section, in the same biquad form as the notch stages.
                output_low1 = G1_low * (buffer_flB1[0] * filter_lB1[0] + buffer_flB1[1] * filter_lB1[1] + buffer_flB1[2] * filter_lB1[2]) - buffer_flA1[1] * filter_lA1[1] - buffer_flA1[2] * filter_lA1[2];

                buffer_flB2[2] = buffer_flB2[1];
                buffer_flB2[1] = buffer_flB2[0];
                buffer_flB2[0] = output_low1;

                buffer_flA2[2] = buffer_flA2[1];
                buffer_flA2[1] = output_low2;

                // The second section takes output_low1 as its input.
                output_low2 = G2_low * (buffer_flB2[0] * filter_lB2[0] + buffer_flB2[1] * filter_lB2[1] + buffer_flB2[2] * filter_lB2[2]) - buffer_flA2[1] * filter_lA2[1] - buffer_flA2[2] * filter_lA2[2];


            } else {
                // Bypass: the high-pass gets the notch output unchanged.
                output_low2 = output4_50_60;

            }

            // High-pass id 0 skips both sections. Otherwise they run on the low-pass output.
            if (high_pass_filter_id != 0) {
                buffer_fhB1[2] = buffer_fhB1[1];
                buffer_fhB1[1] = buffer_fhB1[0];
                buffer_fhB1[0] = output_low2;

                buffer_fhA1[2] = buffer_fhA1[1];
                buffer_fhA1[1] = output_high1;

                output_high1 = G1_high * (buffer_fhB1[0] * filter_hB1[0] + buffer_fhB1[1] * filter_hB1[1] + buffer_fhB1[2] * filter_hB1[2]) - buffer_fhA1[1] * filter_hA1[1] - buffer_fhA1[2] * filter_hA1[2];

                buffer_fhB2[2] = buffer_fhB2[1];
                buffer_fhB2[1] = buffer_fhB2[0];
                buffer_fhB2[0] = output_high1;

                buffer_fhA2[2] = buffer_fhA2[1];
                buffer_fhA2[1] = output_high2;

                output_high2 = G2_high * (buffer_fhB2[0] * filter_hB2[0] + buffer_fhB2[1] * filter_hB2[1] + buffer_fhB2[2] * filter_hB2[2]) - buffer_fhA2[1] * filter_hA2[1] - buffer_fhA2[2] * filter_hA2[2];
            } else {
                output_high2 = output_low2;
            }

            // The final value is stored at the same index as the input, so the arrays line up
            // sample for sample.
            vector_low_high_pass_filtered[index] = output_high2;

        }

        // Baseline points are found again from scratch on every run.
        ind_PQ=0;

        if(wandering_id != 0) {

            // Baseline detection runs the filtered signal twice through the der kernel. It then
            // looks for strong local minima of the result, and for each takes the lowest signal
            // value just before it as a baseline point.
            for (int nn = 0; nn < vector_low_high_pass_filtered.length; nn++) {

                buffer_der1[4] = buffer_der1[3];
                buffer_der1[3] = buffer_der1[2];
                buffer_der1[2] = buffer_der1[1];
                buffer_der1[1] = buffer_der1[0];
                buffer_der1[0] = vector_low_high_pass_filtered[nn];

                // First kernel pass over the newest five filtered samples.
                output_der1 = buffer_der1[0] * der[0] + buffer_der1[1] * der[1] + buffer_der1[2] * der[2] + buffer_der1[3] * der[3] + buffer_der1[4] * der[4];

                buffer_der2[4] = buffer_der2[3];
                buffer_der2[3] = buffer_der2[2];
                buffer_der2[2] = buffer_der2[1];
                buffer_der2[1] = buffer_der2[0];
                buffer_der2[0] = output_der1;

                // Second pass, run on the outputs of the first pass.
                output_der2 = buffer_der2[0] * der[0] + buffer_der2[1] * der[1] + buffer_der2[2] * der[2] + buffer_der2[3] * der[3] + buffer_der2[4] * der[4];

                // Shifts the 200-value window one place, then stores the newest value at index 0.
                for(int f=0;f<200-1;f++){
                    buffer_wandering[200-1-f]=buffer_wandering[200-1-1-f];
                }
                buffer_wandering[0]=output_der2;

                // The index limits keep the backward search below within the array, and ind_PQ <
                // n_PQ keeps writes inside PQ and PQ_x.
                if(nn>200 && nn<vector_low_high_pass_filtered.length-200 && ind_PQ<n_PQ){

                    summ=0;
                    for(int v=0;v<200-1;v++){
                        summ=summ+Math.abs(buffer_wandering[v]);
                    }
                    // The threshold is four times the mean absolute value: the sum covers 199
                    // entries and is divided by 200. For example, a sum of 10 gives a threshold of
                    // 0.2.
                    threshold=summ*2*2/(200);

                    // Index 100 is the value from 100 samples ago. It counts as a candidate when
                    // it is below -threshold and strictly lower than each of its 10 neighbours on
                    // both sides.
                    if(-buffer_wandering[(200/2)]>threshold && buffer_wandering[(200/2)]<buffer_wandering[(200/2)-10] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)-9] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)-8] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)-7] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)-6] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)-5] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)-4] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)-3] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)-2] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)-1] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)+1] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)+2] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)+3] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)+4] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)+5] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)+6] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)+7] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)+8] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)+9] && buffer_wandering[(200/2)]<buffer_wandering[(200/2)+10] ){
                        // Starts with the filtered value at the candidate's own sample, nn-100.
                        PQ[ind_PQ]=vector_low_high_pass_filtered[nn-(200/2)];
                        PQ_x[ind_PQ]=nn-(200/2);

                        // Searches samples nn-111 to nn-145 and keeps the lowest filtered value
                        // and its index. At Fs 600 that is about 18 to 75 ms before the candidate.
                        for(int zz=10;zz<45;zz++) {
                            if (PQ[ind_PQ] > vector_low_high_pass_filtered[nn - (200 / 2) - zz - 1]) {
                                PQ[ind_PQ] = vector_low_high_pass_filtered[nn - (200 / 2) - zz - 1];
                                PQ_x[ind_PQ] = nn - (200 / 2) - zz - 1;
                            }
                        }

                        // One slot is used per accepted candidate. Detection stops once n_PQ slots
                        // are filled.
                        ind_PQ=ind_PQ+1;

                    }
                }
            }

            // Samples before the first PQ point get a baseline of 0, so they are plotted without
            // correction. A recording under 40 samples has no PQ slot and skips this.
            for(int x=0;PQ_x.length>0 && x<PQ_x[0];x++){
                PQ_interp[x]=0;
            }

            // Linear interpolation between consecutive PQ points. For example, points at 100 (0.2)
            // and 160 (0.5) give 0.2 + 0.3*30/60 = 0.35 at x = 130. Samples from the last PQ point
            // on are not written here.
            for(int y=1;y<ind_PQ;y++) {
                for (int x = PQ_x[y - 1]; x < PQ_x[y]; x++) {
                    delta_interp_x = PQ_x[y] - PQ_x[y - 1];
                    delta_interp_y = PQ[y] - PQ[y - 1];
                    PQ_interp[x] = PQ[y - 1] + (delta_interp_y * (x - PQ_x[y - 1])) / delta_interp_x;
                }
            }
        }


        // Only every second sample is plotted, which halves the point count. The arrow handlers
        // still read odd indexes from the arrays directly.
        for (int i = 0; i < vector_low_high_pass_filtered.length; i = i + 2) {
            if(wandering_id != 0) {
                xSeries.add(i, (vector_low_high_pass_filtered[i] - PQ_interp[i]) * gain_x);
            }else{
                xSeries.add(i, vector_low_high_pass_filtered[i] * gain_x);
            }
        }
    } // ##########################################################################################################################################

} // ########################### END MAIN #########################################################################################################
