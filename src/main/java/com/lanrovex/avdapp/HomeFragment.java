/*
 * Builds the home screen: buttons that open the browser fragment or the preferences activity,
 * gauges of free internal and external storage, the download folder path, and a list of up to five
 * of the newest files in that folder. onCreateView reads storage and preferences and fills the
 * text views and rings. It then shows the disclaimer if needed and builds the list. Sizes are
 * computed in hundredths of a gibibyte, so dividing the truncated value by 100.0 gives gigabytes
 * with at most two decimals; percentages are free over total.
 */
package com.lanrovex.avdapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovex.avdapp.activity.PreferencesActivity;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

public class HomeFragment extends Fragment {

    private File[] files;
    HomeFragment homeFragment;
    public LinearLayout downloadLayout;
    private SharedPreferences settings;
    private String folderString;
    private File folderFile;
    TextView norecord;
    ColorfulRingProgressView internalcprv, externalcprv;
    private RecyclerView recyclerView;
    private HomeAdapter recyclerViewAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        view.findViewById(R.id.fab_browser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft;
                ft = getFragmentManager().beginTransaction();
                // Puts the browser in place of this fragment in the container under the tag
                // "BROWSER"; no back stack entry is added, so the back key does not return here
                // through the fragment manager.
                ft.replace(R.id.container, new BrowserFragment(), "BROWSER");
                ft.commit();
            }
        });

        view.findViewById(R.id.fab_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PreferencesActivity.class));
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.downloadView);

        TextView folder = (TextView) view.findViewById(R.id.folder);
        TextView textInternal = (TextView) view.findViewById(R.id.textFreeInternalSpace);
        TextView internal = (TextView) view.findViewById(R.id.internalSpaceCount);
        TextView internalSpace = (TextView) view.findViewById(R.id.internalSpace);
        internalcprv = (ColorfulRingProgressView) view.findViewById(R.id.progress1);

        TextView textExternal = (TextView) view.findViewById(R.id.textFreeExternalSpace);
        TextView external = (TextView) view.findViewById(R.id.externalSpaceCount);
        TextView externalSpace = (TextView) view.findViewById(R.id.externalSpace);
        LinearLayout sdCardLayout = (LinearLayout) view.findViewById(R.id.sdCardLayout);
        downloadLayout = (LinearLayout) view.findViewById(R.id.downloadLayout);
        externalcprv = (ColorfulRingProgressView) view.findViewById(R.id.progress2);

        // A null for "externalSdCard" sends the code to the fallback branch below, which checks
        // general external storage availability.
        Map<String, File> externalLocations = ExternalStorage.getAllStorageLocations();
        File sdCard = externalLocations.get("sdCard");
        File externalSdCard = externalLocations.get("externalSdCard");

        Boolean externalisAvailable = ExternalStorage.isAvailable();
        String externalSD="";
        ArrayList<File> mounts = null;
        File files[]=null;
        try {
            // On KITKAT and later, mounts feeds the two-volume check in the fallback branch, and
            // each external files directory is cut at "/Android" to get its volume root; for
            // example, "/storage/X/Android/data/app/files" gives "/storage/X".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mounts = Utils.getMounts();
                    files = getActivity().getExternalFilesDirs(null);
                    // keeps the root of the last storage volume
                    for (File f : files) {
                        externalSD = f.getPath().split("/Android")[0];
                    }
            }
        }catch(Exception e){
            // Any failure here, including a null entry returned by getExternalFilesDirs, is only
            // logged, and externalSD keeps whatever value it had reached.
            Log.e("SD ","SD NOT FOUND");
        }

        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The default applies only when the preference was never saved.
        folderString = settings.getString("downloadFolder",Environment.getExternalStorageDirectory().getAbsolutePath()+"/All Video Downloader");

        // Percent free, truncated. For example, 500 free of 3200 total hundredths gives 15, the
        // ring shows the used share of 85, and the label reads 5.0 GB because 500 / 100.0 = 5.0.
        int Internal = (int) ((getAvailableInternalMemorySize() * 100) / getTotalInternalMemorySize());
        internal.setText(String.valueOf(Internal) );
        internalSpace.setText((int) getAvailableInternalMemorySize()/100.0 + " GB");
        internalcprv.setPercent(100-Internal);

        if (externalSdCard!=null) {
            textExternal.setVisibility(View.VISIBLE);
            externalSpace.setVisibility(View.VISIBLE);
            sdCardLayout.setVisibility(View.VISIBLE);
            externalcprv.setVisibility(View.VISIBLE);
            // Bytes divided by 1073741824/100 give hundredths of a gibibyte; for example,
            // 2147483648 free bytes give 200, shown as 2.0 GB.
            double freeSpace = ((double) externalSdCard.getFreeSpace() / ((double) 1073741824/100));
            double totalSpace = ((double) externalSdCard.getTotalSpace() / ((double) 1073741824/100));
            int External = (int) ((freeSpace*100)/totalSpace);
            externalcprv.setPercent(100-External);
            external.setText(String.valueOf(External) );
            externalSpace.setText((int) freeSpace/100.0 + " GB ");
        } else if (externalisAvailable){
            textExternal.setVisibility(View.VISIBLE);
            externalSpace.setVisibility(View.VISIBLE);
            sdCardLayout.setVisibility(View.VISIBLE);
            externalcprv.setVisibility(View.VISIBLE);
            double freeSpace, totalSpace;
            // With at least two mounts, the last volume root found above is measured; otherwise
            // the primary external storage directory is measured.
            if(mounts!=null && mounts.size()>=2){
                folderFile = new File(externalSD);
            }else{
                folderFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            freeSpace = ((double) folderFile.getFreeSpace() / ((double) 1073741824/100));
            totalSpace = ((double) folderFile.getTotalSpace() / ((double) 1073741824/100));
            // Both sizes are zero when the path names no partition, and that case is reported as
            // no card; it also avoids dividing by a zero total.
            if(totalSpace==0 && freeSpace==0){
                externalSpace.setText("No SD Card available");
            }else {
                int External = (int) ((freeSpace * 100) / totalSpace);
                externalcprv.setPercent(100 - External);
                external.setText(String.valueOf(External));
                externalSpace.setText((int) freeSpace / 100.0 + " GB");
            }
        }

        folder.setText(folderString);

        // The disclaimer check runs before the list is built.
        controllaVisita();

        setUpRecyclerView();

        return view;
    }

    /**
     * Measures the data partition with StatFs in hundredths of a gibibyte, the same unit as the
     * external figures; getTotalInternalMemorySize does the same with the total block count.
     */
    public static double getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return  ((double) availableBlocks * (double) blockSize / ((double) 1073741824/100));
    }

    public static double getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return  ((double) totalBlocks * (double) blockSize / ((double) 1073741824/100));
    }

    /**
     * The disclaimer opens while "disclaimerFull" is true or has never been saved.
     */
    private void controllaVisita(){
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = settings.edit();
        if(settings.getBoolean("disclaimerFull", true)){
            Utils.alertboxDisclaimerFull(getActivity(), editor);
        }
    }


    /**
     * Must run after folderString is read, because getData lists that folder. A span count of 1
     * makes the grid a single column, and this fragment is passed to the adapter along with the
     * data.
     */
    private void setUpRecyclerView(){

        recyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerViewAdapter = new HomeAdapter(getActivity(), getData(),this);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setFocusable(false);
        recyclerViewAdapter.notifyDataSetChanged();

    }

    private ArrayList<GalleryModel> getData() {
        ArrayList<GalleryModel> galleryDataList = new ArrayList<>();
        GalleryModel galleryData;

        File directory = new File(folderString);
        // listFiles returns null when the folder does not exist or is not a directory, and that
        // case hides the download section just like an empty folder. The result goes to the files
        // field, not to the local array of the same name in onCreateView.
        files = directory.listFiles();
        if (files == null || files.length == 0) {
            downloadLayout.setVisibility(View.GONE);
        }else{
            downloadLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            try{
                // newest first
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        if(f1.lastModified() > f2.lastModified()) {
                            return -1;
                        } else if(f1.lastModified() < f2.lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                // At most five entries: with 3 files all 3 are shown, and with 12 only the five
                // newest are shown.
                int x = (files.length < 5 ? files.length : 5);
                for (int i = 0; i < x; i++) {

                    File currentFile = files[i];

                    galleryData = new GalleryModel();
                    // Labels are numbered from 1 in newest-first order.
                    galleryData.setName("Saved Stories: " + (i + 1));
                    galleryData.setFilename(currentFile.getName());
                    galleryData.setUri(Uri.fromFile(currentFile));
                    galleryData.setPath(files[i].getAbsolutePath());
                    galleryDataList.add(galleryData);

                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return galleryDataList;

    }

}
