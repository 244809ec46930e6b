/*
 * Shows offline results for a folder of .jpg images in two tabs, graphics and numerical, through a
 * ViewPager. The state is the sorted image paths, the folder path and the first image's size. It
 * arrives in the Intent extra "bundle", which onCreate reads and hands to OfflineAdapter. Choosing
 * a new folder from the menu fills that state and restarts the activity through refresh(), so the
 * new instance rebuilds its pages from it. The menu also shares result PNGs from the folder once
 * setData(true) has marked processing done. It can also show the first image's EXIF values and the
 * statistics stored in info.txt.
 */
package nornedex.portablespeckle.offline;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.Space;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import nornedex.portablespeckle.AlphanumComparator;
import nornedex.portablespeckle.Common;
import nornedex.portablespeckle.R;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class OfflineProcess extends AppCompatActivity implements IPassData {

    /**
     * Absolute paths of the folder's .jpg images, sorted with AlphanumComparator. It is null until
     * a bundle supplies it or a folder with at least two images is picked.
     */
    private String [] lstFiles;
    /**
     * Pixel size of the first image in lstFiles, read without decoding its pixels. Both are 0 when
     * the bundle has no values for them.
     */
    private int width, height;
    private MenuItem itemInformation;
    private TabLayout tabLayout;
    private ViewPager vp;
    /**
     * Selected folder; the share and statistics actions read graphic.png, thsp.png, coom.png and
     * info.txt from it.
     */
    private String pathname;
    private MenuItem itemStatistics;

    /**
     * Starts false in every new instance, including one started by refresh(), so sharing stays
     * inactive until setData(true) is called again.
     */
    private boolean isProcessed=false;

    /**
     * Entry point of IPassData: whoever holds this activity as IPassData sets whether results
     * exist, which the share action checks.
     */
    @Override
    public void setData(boolean data) {
        this.isProcessed =data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline_process);

        initToolbar();

        // The bundle is null when the activity is started without the "bundle" extra. The fields
        // then keep their defaults and the adapter receives null.
        Bundle b = getIntent().getBundleExtra("bundle");
        if(b!=null){

            this.lstFiles = b.getStringArray("files");
            this.pathname = b.getString("pathname");
            this.width = b.getInt("width",0);
            this.height = b.getInt("height",0);
        }

        tabLayout = (TabLayout) findViewById(R.id.tab_offline);

        vp = (ViewPager) findViewById(R.id.viewPager);
        // The adapter gets this activity and the same bundle that filled the fields, so its pages
        // see the same files, folder and size.
        vp.setAdapter(new OfflineAdapter(this, getSupportFragmentManager(), b));
        tabLayout.setupWithViewPager(vp);

        // setupWithViewPager creates the tabs from the adapter's pages; the first tab gets the
        // graphics icon and the second the numerical one.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_graphics);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_numerical);

        // Restores the tab that refresh() stored; if the bundle has no "tabIndex", getInt returns
        // 0, the graphics tab.
        if (b != null) {
            vp.setCurrentItem(b.getInt("tabIndex"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_offline_process, menu);

        itemInformation = menu.findItem(R.id.menu_item_information);
        // Information and statistics are enabled here only when files are known; otherwise they
        // keep the state given by the menu resource.
        if(lstFiles!=null) {
            itemInformation.setEnabled(true);
        }

        itemStatistics = menu.findItem(R.id.menu_item_statistics);
        if(lstFiles!=null) {
            itemStatistics.setEnabled(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.menu_item_loadimages:

                DialogProperties properties = new DialogProperties();
                // Single directory selection starting at the PortableSpeckle folder under Common's
                // internal directory; error_dir is the picker's fallback location.
                properties.selection_mode = DialogConfigs.SINGLE_MODE;
                properties.selection_type = DialogConfigs.DIR_SELECT;
                properties.root = new File(Common.getInternalDirectoryPath() + "/PortableSpeckle");
                properties.error_dir = new File("/sdcard");
                properties.extensions = null;
                final FilePickerDialog dialog = new FilePickerDialog(this, properties);
                dialog.setTitle("Select a folder");

                dialog.setDialogSelectionListener(new DialogSelectionListener() {
                    @Override
                    public void onSelectedFilePaths(String[] files) {
                        //files is the array of the paths of files selected by the Application User.
                        if(files.length>=1){

                            pathname = files[0];

                            File dir = new File(files[0]);
                            // Only names ending exactly in ".jpg" pass, so ".JPG" or ".jpeg" files
                            // are not counted.
                            File[] ff = dir.listFiles(new FilenameFilter() {
                                public boolean accept(File dir, String name) {
                                    return name.endsWith(".jpg");
                                }
                            });

                            // At least two images are required; otherwise only the minimum message
                            // is shown and the previous files, size and folder stay as they were.
                            if(ff.length>1){

                                //array of all images of the directory
                                lstFiles = new String[ff.length];
                                for (int i = 0; i < ff.length; i++)
                                    lstFiles[i] = ff[i].getAbsolutePath();

                                // Sorting decides which image is lstFiles[0], the one whose size
                                // is read below and whose EXIF the information dialog shows.
                                Arrays.sort(lstFiles, new AlphanumComparator());

                                // read only the image dimensions of the first file
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // With inJustDecodeBounds the decode returns no bitmap but fills
                                // outWidth and outHeight. For example, a 1920x1080 JPEG gives
                                // width 1920 and height 1080.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(lstFiles[0], options);

                                width = options.outWidth;
                                height = options.outHeight;

                                if (ff.length > 1) {
                                    // Restarts the activity with the new files so the adapter and
                                    // its pages are rebuilt. The toast then reads, for example,
                                    // "12 " followed by the images-selected text.
                                    refresh();
                                    Toast.makeText(OfflineProcess.this, lstFiles.length + " " + getString(R.string.ofp_images_sel), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else{
                                Toast.makeText(OfflineProcess.this, getString(R.string.ofp_images_sel_min), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                dialog.show();

                return  true;

            case R.id.menu_item_share:

                Intent sendIntent;
                // Current tab: 0 is the graphics page, 1 the numerical page, matching the icons
                // set in onCreate.
                int id = vp.getCurrentItem();

                // Sharing needs at least two images and processing marked done; in any other case
                // the item is consumed without action.
                if (lstFiles!=null && lstFiles.length>1) {

                    if(id==0 && isProcessed) {
                        //graph comparison
                        sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The graphics tab shares the single graphic.png from the selected folder
                        // as a file URI.
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pathname + "/graphic.png")));
                        sendIntent.setType("image/png");
                        startActivity(Intent.createChooser(sendIntent, "Share"));
                    }
                    else if(id==1 && isProcessed){
                        //thsp, coom
                        ArrayList<Uri> images = new ArrayList<Uri>(2);
                        images.add(Uri.fromFile(new File(pathname + "/thsp.png")));
                        images.add(Uri.fromFile(new File(pathname + "/coom.png")));

                        sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, images);
                        sendIntent.setType("image/png");
                        startActivity(Intent.createChooser(sendIntent, "Share"));
                    }
                }

                return true;

            case R.id.menu_item_information:

                try
                {
                    // Reads EXIF from the first sorted image. An IOException is only printed, and
                    // no dialog appears.
                    ExifInterface info = new ExifInterface(lstFiles[0]);
                    String aperture = info.getAttribute(ExifInterface.TAG_F_NUMBER);
                    // Shown as it is, like the aperture, so a missing tag leaves the line empty.
                    String iso = info.getAttribute(ExifInterface.TAG_ISO );
                    String et = info.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);

                    Context context = getApplicationContext();
                    // The dialog body is built in code as a vertical list of bold titles with
                    // values beneath them, separated by Space views.
                    LinearLayout lstLinear = new LinearLayout(context);
                    lstLinear.setOrientation(LinearLayout.VERTICAL);
                    lstLinear.setPadding(15,0,0,0);

                    Space sp1 = new Space(this);
                    sp1.setMinimumHeight(50);
                    lstLinear.addView(sp1);

                    TextView txtResolutionTitle = new TextView(this);
                    txtResolutionTitle.setText(getString(R.string.ofp_resolution));
                    txtResolutionTitle.setTextColor(Color.BLACK);
                    txtResolutionTitle.setTextSize(18);
                    txtResolutionTitle.setTypeface(txtResolutionTitle.getTypeface(), Typeface.BOLD);
                    lstLinear.addView(txtResolutionTitle);

                    TextView txtResolution = new TextView(this);
                    // Resolution comes from the bounds read at folder selection or from the
                    // bundle, not from EXIF; it reads "0 x 0" if neither supplied it.
                    txtResolution.setText(String.valueOf(width)+" x "+String.valueOf(height));
                    txtResolution.setTextSize(16);
                    lstLinear.addView(txtResolution);

                    Space spR = new Space(this);
                    spR.setMinimumHeight(25);
                    lstLinear.addView(spR);

                    TextView t1 = new TextView(this);
                    t1.setText(getString(R.string.ofp_aperture));
                    t1.setTextColor(Color.BLACK);
                    t1.setTextSize(18);
                    t1.setTypeface(t1.getTypeface(), Typeface.BOLD);
                    lstLinear.addView(t1);

                    TextView t2 = new TextView(this);
                    t2.setText(aperture);
                    t2.setTextSize(16);
                    lstLinear.addView(t2);

                    Space sp2 = new Space(this);
                    sp2.setMinimumHeight(25);
                    lstLinear.addView(sp2);

                    TextView t3 = new TextView(this);
                    t3.setText(getString(R.string.ofp_iso));
                    t3.setTextColor(Color.BLACK);
                    t3.setTextSize(18);
                    t3.setTypeface(t3.getTypeface(), Typeface.BOLD);
                    lstLinear.addView(t3);

                    TextView t4 = new TextView(this);
                    t4.setText(iso);
                    t4.setTextSize(16);
                    lstLinear.addView(t4);

                    Space sp3 = new Space(this);
                    sp3.setMinimumHeight(25);
                    lstLinear.addView(sp3);

                    TextView t5 = new TextView(this);
                    t5.setText(getString(R.string.ofp_exposure_time));
                    t5.setTextColor(Color.BLACK);
                    t5.setTextSize(18);
                    t5.setTypeface(t5.getTypeface(), Typeface.BOLD);
                    lstLinear.addView(t5);

                    TextView t6 = new TextView(this);
                    // The EXIF exposure time is a value in seconds, such as "0.008", followed by
                    // the localized unit.
                    t6.setText(et + " "+ getString(R.string.seconds));
                    t6.setTextSize(16);
                    lstLinear.addView(t6);

                    AlertDialog.Builder message = new AlertDialog.Builder(OfflineProcess.this);
                    message.setIcon(R.drawable.ic_action_info);
                    message.setTitle(getString(R.string.ofp_information));
                    message.setView(lstLinear);
                    // A null listener means the OK button only closes the dialog.
                    message.setPositiveButton(getString(R.string.ok), null);
                    message.show();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                return true;

            //sample statistics
            case R.id.menu_item_statistics:

                SamplingStatistics();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fills the statistics dialog from info.txt in the selected folder. The returned array is read
     * by position and needs at least 11 entries: count, sum, mean, median, variance, standard
     * deviation, kurtosis, skewness, minimum, maximum and range.
     */
    private void SamplingStatistics(){

        //read file, fill and show data

        String [] data = Common.ReadFile(pathname + "/info.txt");

        AlertDialog.Builder message = new AlertDialog.Builder(OfflineProcess.this);
        message.setIcon(R.drawable.ic_statistics);
        message.setTitle(getString(R.string.ofp_popup_statistics));

        // The dialog is created before the view is attached so the layout's own OK button can
        // dismiss it; it must be final for the listener to capture it.
        final AlertDialog alertDialog = message.create();

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.sampling_statistics, null);

        // The dialog gets no builder buttons; closing it depends on btnOkSamplingStatistics below.
        alertDialog.setView(view);

        TextView nSamples = (TextView) view.findViewById(R.id.txtStatistics_Total);
        nSamples.setText(data[0]);

        TextView sum = (TextView) view.findViewById(R.id.txtStatistics_Sum);
        sum.setText(data[1]);

        TextView mean = (TextView) view.findViewById(R.id.txtStatistics_Mean);
        mean.setText(data[2]);

        TextView median = (TextView) view.findViewById(R.id.txtStatistics_Median);
        median.setText(data[3]);

        TextView var = (TextView) view.findViewById(R.id.txtStatistics_Var);
        var.setText(data[4]);

        TextView std = (TextView) view.findViewById(R.id.txtStatistics_Std);
        std.setText(data[5]);

        TextView kur = (TextView) view.findViewById(R.id.txtStatistics_Kurtosis);
        kur.setText(data[6]);

        TextView sk = (TextView) view.findViewById(R.id.txtStatistics_Skewness);
        sk.setText(data[7]);

        TextView min = (TextView) view.findViewById(R.id.txtStatistics_Min);
        min.setText(data[8]);

        TextView max = (TextView) view.findViewById(R.id.txtStatistics_Max);
        max.setText(data[9]);

        TextView range = (TextView) view.findViewById(R.id.txtStatistics_Range);
        range.setText(data[10]);

        Button btn = (Button) view.findViewById(R.id.btnOkSamplingStatistics);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Replaces this activity with a new instance that carries the current files, folder, size and
     * tab in the "bundle" extra that onCreate reads.
     */
    private void refresh(){
        Intent refresh = new Intent(this,OfflineProcess.class);

        Bundle b = new Bundle(4);
        b.putStringArray("files",lstFiles);
        b.putString("pathname",pathname);
        b.putInt("width",width);
        b.putInt("height",height);
        // Keeps the user on the same tab after the restart.
        b.putInt("tabIndex",vp.getCurrentItem());
        refresh.putExtra("bundle",b);
        // No transition animation, so the restart appears as an in-place reload.
        refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // This instance is finished before the new one starts, so only the new instance stays on
        // the back stack.
        finish();
        startActivityForResult(refresh,0);
    }

    /**
     * Sets the toolbar as the action bar so onCreateOptionsMenu fills it, and makes its back arrow
     * close the activity.
     */
    private void initToolbar(){
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarOfflineProcess);

        toolbar.setTitle(getString(R.string.ofp_title));
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
