/*
 * Analyses the file sequence along one chosen row or column. In normal mode it runs THSP, shows
 * five resulting values to six decimals and displays an image. In chart mode it runs THSP2 and
 * plots one series per column of the result. Direction, a 1-based index and the times value are
 * edited through dialogs and are read only when the process button is pressed. The chart button
 * flips isChart, which both swaps the visible layouts and chooses which task runs. datasets stays
 * null until the first chart result arrives, so spinner selections made before then are ignored.
 * The host must implement IPassData and is notified after each normal run and each image toggle.
 */
package nornedex.portablespeckle.offline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import nornedex.portablespeckle.R;
import nornedex.portablespeckle.imageprocessing.IOnTaskCompleted;
import nornedex.portablespeckle.imageprocessing.THSP;
import nornedex.portablespeckle.imageprocessing.THSP2;
import nornedex.portablespeckle.widgets.TouchImageView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FragmentNumerical extends Fragment {
    /**
     * Host callback. It is set in onAttach and cleared in onDetach.
     */
    private IPassData passData;
    private LineChart chart;
    private Spinner spinChart;
    private Button btnChart;

    private ProgressDialog progress;

    private TouchImageView imageView;

    private TextView f1, f2, f3, f4, f5, txtIndexNumber, txtNumericalDirection, txtTimesResult;
    private Button btnProcess;
    private LinearLayout results, layoutNumerical, layoutNumericalChart;

    private String[] data;
    private String pathname;

    /**
     * While true, the chart layout is shown and the process button runs THSP2 instead of THSP.
     */
    private boolean isChart = false;
    /**
     * Group size for the chart task. The file count must be a multiple of it, and the dialog
     * accepts only positive values.
     */
    private int times = 2;
    /**
     * One series per column of the last THSP2 result; null before any chart run.
     */
    private List<ILineDataSet> datasets = null;

    /**
     * 1-based row or column chosen by the user; tasks receive index-1.
     */
    private int index;
    /**
     * width and height from the arguments bound the index: height for rows and width for columns.
     */
    private int width;
    private int height;

    public void NotifyProcessed() {
        passData.setData(true);
    }

    public FragmentNumerical() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        passData = (IPassData) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        passData = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_numerical, container, false);

        data = getArguments().getStringArray("files");
        pathname = getArguments().getString("pathname");
        width = getArguments().getInt("width");
        height = getArguments().getInt("height");

        results = (LinearLayout) root.findViewById(R.id.layout_numerical_results);
        layoutNumerical = (LinearLayout) root.findViewById(R.id.layout_numerical);
        layoutNumericalChart = (LinearLayout) root.findViewById(R.id.layout_numerical_chart);
        txtTimesResult = (TextView) root.findViewById(R.id.txtNumerical_times_result);
        // Starts at the middle row. For example, height 480 gives index 240, which reaches the
        // tasks as 239.
        index = height/2;
        txtIndexNumber = (TextView) root.findViewById(R.id.txtIndexNumber);
        txtIndexNumber.setText(String.valueOf(index));
        txtNumericalDirection = (TextView) root.findViewById(R.id.txtNumerical_Direction);
        imageView = (TouchImageView) root.findViewById(R.id.imageNumericalResult);
        progress = new ProgressDialog(this.getContext());
        btnDirection = (ImageButton) root.findViewById(R.id.btnDirection);
        btnProcess = (Button) root.findViewById(R.id.btnProcessNumerical);

        txtTimes = (TextView) root.findViewById(R.id.txtNumerical_times);
        txtTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.fgnumerical_timesPromptTitle));
                builder.setMessage(getText(R.string.fgnumerical_timesPromptBody));

                // The current value is preselected, so typing replaces it rather than appending to
                // it.
                final EditText input = new EditText(getContext());
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setText(String.valueOf(times));
                input.setSelection(0, input.getText().length());
                builder.setView(input);

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field, or one too long for an int, leaves times unchanged.
                        if (!input.getText().toString().equals("")) {
                            int value;
                            try {
                                value = Integer.parseInt(input.getText().toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // times is used as a divisor, so it must be positive
                            if (value > 0) {
                                times = value;
                                txtTimesResult.setText(String.valueOf(times));
                            }
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                final AlertDialog dialog = builder.create();
                // Requests that the soft keyboard open as soon as the dialog appears.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
            }
        });

        spinChart = (Spinner) root.findViewById(R.id.spinNumericalChart);
        spinChart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Guards against calling datasets.get while datasets is null, before any chart
                // result exists.
                if (datasets !=null) {
                    UpdateChart(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        chart = (LineChart) root.findViewById(R.id.chart);
        chart.setNoDataText(getString(R.string.fgnumerical_chartNoText));

        btnChart = (Button) root.findViewById(R.id.btnNumericalChart);
        btnChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the layouts and the button label change here; the mode itself is read later
                // by the process button.
                isChart = !isChart;
                if (isChart) {
                    layoutNumerical.setVisibility(View.INVISIBLE);
                    layoutNumericalChart.setVisibility(View.VISIBLE);
                    btnChart.setText(getText(R.string.fgnumerical_chartBackbutton));

                } else {
                    layoutNumerical.setVisibility(View.VISIBLE);
                    layoutNumericalChart.setVisibility(View.INVISIBLE);
                    btnChart.setText(getText(R.string.fgnumerical_chartButton));
                }
            }
        });

        txtDirection = (TextView) root.findViewById(R.id.txtDirection);
        txtTitle = (TextView) root.findViewById(R.id.txtNumericalTitle);

        btnDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeDirection();
            }
        });

        txtDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeDirection();
            }
        });

        f1 = (TextView) root.findViewById(R.id.txtNumerical_IMCardoso);
        f2 = (TextView) root.findViewById(R.id.txtNumerical_IMArizaga);
        f3 = (TextView) root.findViewById(R.id.txtNumerical_AVD1);
        f4 = (TextView) root.findViewById(R.id.txtNumerical_AVD2);
        f5 = (TextView) root.findViewById(R.id.txtNumerical_AVD3);

        btnProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direction code for the tasks: 0 for a row, 1 for a column.
                int line;
                if (isHorizontal)
                    line = 0;
                else
                    line = 1;

                if (isChart) {
                    // For example, 20 files with times 4 leave no remainder and the run starts.
                    // With times 3 the remainder is 2, so only the error toast is shown.
                    if (data.length%times == 0) {
                        THSP2 m = new THSP2(new IOnTaskCompleted<double[][]>() {
                            @Override
                            public void onTaskCompleted(double[][] result) {
                               FillChart(result);
                            }
                        }, line, index-1, times, progress, pathname);
                        m.execute(data);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.fgnumerical_timesError), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    THSP m = new THSP(new IOnTaskCompleted<double[]>() {
                        @Override
                        public void onTaskCompleted(double[] result) {
                            // Six fixed decimals, so 0.5 shows as 0.500000. result must hold at
                            // least five values.
                            DecimalFormat df = new DecimalFormat("#0.000000");
                            f1.setText(df.format(result[0]));
                            f2.setText(df.format(result[1]));
                            f3.setText(df.format(result[2]));
                            f4.setText(df.format(result[3]));
                            f5.setText(df.format(result[4]));
                            results.setVisibility(View.VISIBLE);
                        }
                    }, line, index-1, progress, imageView, pathname);
                    m.execute(data);
                    // Enabled here so that tapping the title can switch between the two saved
                    // images.
                    txtTitle.setVisibility(View.VISIBLE);
                    txtTitle.setEnabled(true);
                    // thsp.png and coom.png can be shared from here on.
                    NotifyProcessed();
                }
            }

        });

        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isTHSP starts true, so the first tap shows coom.png and the next one shows
                // thsp.png. Each tap decodes the file from pathname again.
                isTHSP = !isTHSP;
                if (isTHSP) {
                    txtTitle.setText("Temporal History Speckle Pattern");
                    imageView.setImageBitmap(BitmapFactory.decodeFile(pathname + "/thsp.png"));
                }
                else {
                    txtTitle.setText("Coocurrence Matrix");
                    imageView.setImageBitmap(BitmapFactory.decodeFile(pathname + "/coom.png"));
                }
                NotifyProcessed();
            }
        });

        // Both actions need at least two files, so a null or single-file list disables them.
        if (data == null || data.length <= 1) {
            btnProcess.setEnabled(false);
            btnChart.setEnabled(false);
        }
        else {
            btnProcess.setEnabled(true);
            btnChart.setEnabled(true);
        }

        return root;
    }

    /**
     * Builds one LineDataSet per column of the array. In each set, x is the row position j and y
     * is that row's value. For example, a 5x3 result gives 3 series of 5 points with x from 0 to
     * 4. The spinner position then picks which series to show.
     */
    private void FillChart(double[][] twoD_array) {
        datasets = new ArrayList<>(twoD_array.length);
        for (int i = 0; i < twoD_array[0].length; i++) {
            List<Entry> entriesSample = new ArrayList<>();

            for (int j = 0; j < twoD_array.length; j++) {
                entriesSample.add(new Entry(j, (float)twoD_array[j][i]));
            }

            LineDataSet sample = new LineDataSet(entriesSample, "IM"); // add entries to dataset


            sample.setLineWidth(2f);
            sample.setValueTextSize(10f);
            sample.setCircleRadius(10f);
            sample.setCubicIntensity(1f);
            sample.setCircleHoleRadius(4f);

            datasets.add(sample);
        }

        // setSelection does not fire onItemSelected when the spinner is already at 0, so
        // UpdateChart is called directly to draw the new data.
        spinChart.setSelection(0);
        UpdateChart(0);
    }

    private void UpdateChart(int index) {
        // Here index is the series position, which shadows the row/column field. Only one series
        // is shown at a time, and the position must be below datasets.size().
        LineData lineData = new LineData(datasets.get(index));
        chart.setData(lineData);
        // Granularity 1 keeps the x labels on whole row positions.
        chart.getXAxis().setGranularity(1);
        chart.getXAxis().setGranularityEnabled(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.getDescription().setText("");
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.invalidate();
    }

    /**
     * true selects rows (code 0), false selects columns (code 1). It changes only through the OK
     * button in ChangeDirection.
     */
    private boolean isHorizontal = true;

    private ImageButton btnDirection;
    private TextView txtDirection, txtTimes, txtTitle;

    /**
     * Dialog for choosing direction and index. The direction, index and labels on the main page
     * change only when OK is pressed.
     */
    private void ChangeDirection() {
        AlertDialog.Builder message = new AlertDialog.Builder(getContext());
        message.setIcon(R.drawable.ic_action_settings);
        message.setTitle(getString(R.string.fgnumerical_settings));
        final AlertDialog alertDialog = message.create();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.numerical_settings, null);
        alertDialog.setView(view);

        final EditText txtEdit = (EditText) view.findViewById(R.id.txtIndexEdit);
        txtEdit.setText(String.valueOf(index));
        final TextView txtDirTitle = (TextView) view.findViewById(R.id.txtIndexTitle);
        final TextView txtDir = (TextView) view.findViewById(R.id.txtDirectionSettings);
        final ImageButton btn = (ImageButton) view.findViewById(R.id.btnImageDirectionSettings);
        // The dialog's own choice, kept in isHorizontal only on OK.
        final boolean[] horizontal = {isHorizontal};

        if (isHorizontal) {
            btn.setImageResource(R.drawable.ic_direction_horizontal);
            txtDir.setText(getString(R.string.fgnumerical_horizontal));
            txtDirTitle.setText(getString(R.string.fgnumerical_indexLine1));
        } else {
            btn.setImageResource(R.drawable.ic_direction_vertical);
            txtDir.setText(getString(R.string.fgnumerical_vertical));
            txtDirTitle.setText(getString(R.string.fgnumerical_indexColumn));
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horizontal[0] = !horizontal[0];
                if (horizontal[0]) {
                    btn.setImageResource(R.drawable.ic_direction_horizontal);
                    txtDir.setText(getString(R.string.fgnumerical_horizontal));
                    txtDirTitle.setText(getString(R.string.fgnumerical_indexLine1));
                }
                else {
                    btn.setImageResource(R.drawable.ic_direction_vertical);
                    txtDir.setText(getString(R.string.fgnumerical_vertical));
                    txtDirTitle.setText(getString(R.string.fgnumerical_indexColumn));
                }
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.btnCancelNumericalSettings);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        Button btnOK = (Button) view.findViewById(R.id.btnOkNumericalSettings);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field, or one too long for an int, keeps the dialog open and leaves
                // index unchanged.
                if (!txtEdit.getText().toString().equals("")) {
                    int n;
                    try {
                        n = Integer.parseInt(txtEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }

                    // The direction is committed only after the index parses, so a failed parse
                    // leaves both the direction and the index as they were.
                    isHorizontal = horizontal[0];
                    if (isHorizontal) {
                        btnDirection.setImageResource(R.drawable.ic_direction_horizontal);
                        txtDirection.setText(getString(R.string.fgnumerical_horizontal));
                        txtNumericalDirection.setText(getString(R.string.fgnumerical_indexLine2));
                        // Clamps to 1..height. With height 480, an entry of 600 becomes 480, and 0
                        // or -3 becomes 1.
                        n = Math.max(1, Math.min(n, height));
                    }
                    else {
                        btnDirection.setImageResource(R.drawable.ic_direction_vertical);
                        txtDirection.setText(getString(R.string.fgnumerical_vertical));
                        txtNumericalDirection.setText(getString(R.string.fgnumerical_indexColumn));
                        // Columns are clamped to 1..width in the same way.
                        n = Math.max(1, Math.min(n, width));
                    }

                    txtIndexNumber.setText(String.valueOf(n));
                    index = n;
                    alertDialog.dismiss();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Selects which saved image the title shows: true for thsp.png, false for coom.png.
     */
    private boolean isTHSP = true;
}
