/*
 * Supplies the two pages of the offline view pager: position 0 builds a FragmentGraphics and
 * position 1 a FragmentNumerical. Each fragment gets a new Bundle copying the files, pathname,
 * width and height, which are read once from the constructor's bundle. getCount fixes the page
 * count at two, so the switch cases cover every position the pager requests. With a null bundle
 * the fields stay null and zero, so both fragments receive no files and disable their process
 * buttons.
 */
package nornedex.portablespeckle.offline;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import nornedex.portablespeckle.R;

public class OfflineAdapter extends FragmentStatePagerAdapter {
    private Context context;

    private String[] files;
    private String pathname;
    private int width;
    private int height;

    public OfflineAdapter(Context context, FragmentManager fm, Bundle bundle) {
        super(fm);
        this.context = context;

        if (bundle != null) {
            files = bundle.getStringArray("files");
            pathname = bundle.getString("pathname");
            width = bundle.getInt("width");
            height = bundle.getInt("height");
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A fresh Bundle on every call gives each fragment instance its own arguments.
        Bundle b = new Bundle();
        b.putStringArray("files", files);
        b.putString("pathname", pathname);
        b.putInt("width", width);
        b.putInt("height", height);

        switch (position) {
            case 0:
                FragmentGraphics fg = new FragmentGraphics();
                fragment = fg;
                fg.setArguments(b);
                break;
            case 1:
                FragmentNumerical fn = new FragmentNumerical();
                fragment = fn;
                fn.setArguments(b);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from string resources through the stored context; a position other than 0 or
        // 1 returns null.
        String tabTitle = null;
        switch (position){
            case 0:
                tabTitle = context.getString(R.string.ofp_tab_graphic);
                break;
            case 1:
                tabTitle = context.getString(R.string.ofp_tab_numerical);
                break;
        }
        return tabTitle;
    }
}
