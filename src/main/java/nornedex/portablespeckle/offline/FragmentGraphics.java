/*
 * Lets the user pick one of four processing methods from a spinner and run it over the file list
 * passed in the fragment arguments. The result is drawn in a zoomable image view, and one progress
 * dialog is shared by every run. The spinner only stores its position in indexMethod; the process
 * button reads that value when clicked, so the latest choice applies. After a task starts, the
 * host activity is told through IPassData, which the host must implement.
 */
package nornedex.portablespeckle.offline;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import nornedex.portablespeckle.R;
import nornedex.portablespeckle.imageprocessing.AverageValueDifference;
import nornedex.portablespeckle.imageprocessing.Fujii;
import nornedex.portablespeckle.imageprocessing.GeneralizedDifference;
import nornedex.portablespeckle.imageprocessing.StandardDeviation;
import nornedex.portablespeckle.widgets.TouchImageView;

public class FragmentGraphics extends Fragment {

    /**
     * Host callback. It is set in onAttach and is null again after onDetach.
     */
    private IPassData passData;

    private ProgressDialog progress;
    private TouchImageView imageView;
    private Spinner spinGraphics;
    private Button btn;

    private String[] data;
    private String pathname;

    /**
     * Defaults to 0, the spinner's first position, so a click made before any selection event runs
     * Fujii.
     */
    private int indexMethod = 0;

    public void NotifyProcessed() {
        passData.setData(true);
    }

    public FragmentGraphics() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement IPassData.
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
        View root = inflater.inflate(R.layout.fragment_graphics, container, false);

        // Keys match the Bundle built by OfflineAdapter.getItem; data may be null, which the check
        // at the end handles.
        data = getArguments().getStringArray("files");
        pathname = getArguments().getString("pathname");

        imageView = (TouchImageView) root.findViewById(R.id.imageGraphicsResult);

        // One dialog is created per view and handed to every task, so successive runs reuse it.
        progress = new ProgressDialog(root.getContext());

        btn = (Button) root.findViewById(R.id.btnProcessGraphics);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spinner positions map 0..3 to Fujii, GeneralizedDifference,
                // AverageValueDifference and StandardDeviation. Any other position starts nothing,
                // but NotifyProcessed still runs. A new instance is built on every click.
                switch (indexMethod) {
                    case 0:
                        Fujii m1 = new Fujii(progress, imageView, pathname);
                        m1.execute(data);
                        break;
                    case 1:
                        GeneralizedDifference m2 = new GeneralizedDifference(progress, imageView, pathname);
                        m2.execute(data);
                        break;
                    case 2:
                        AverageValueDifference m3 = new AverageValueDifference(progress, imageView, pathname);
                        m3.execute(data);
                        break;
                    case 3:
                        StandardDeviation m4 = new StandardDeviation(progress, imageView, pathname);
                        m4.execute(data);
                        break;
                }
                NotifyProcessed();
            }
        });

        spinGraphics = (Spinner) root.findViewById(R.id.spinGraphics);
        spinGraphics.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                indexMethod = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A run needs at least two files, so a null, empty or single-file list disables the
        // button. For example, three files enable it and one file does not.
        if (data == null || data.length <= 1)
            btn.setEnabled(false);
        else
            btn.setEnabled(true);

        return root;
    }
}
