/*
 * Start screen with two buttons. The record button makes a new folder, named by the current time,
 * under PortableSpeckle in shared storage. It then opens VideoActivity with that folder's absolute
 * path in the "path" extra. The offline button opens OfflineProcess with no extras. Storage read
 * and write permission is requested each time the screen is created, and the buttons are wired up
 * without waiting for the answer.
 */
package nornedex.portablespeckle;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import nornedex.portablespeckle.offline.OfflineProcess;
import nornedex.portablespeckle.video.VideoActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Start screen: records into a new project folder, or opens the offline processing screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

        Button btnVideo = (Button) findViewById(R.id.btnMainVideo);
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each recording gets its own folder, named by the time it was started.
                String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                // Two starts within the same second get the same name; mkdirs then leaves the
                // existing folder as it is, and its result is not checked.
                File folder = new File(Common.getInternalDirectoryPath() + "/PortableSpeckle/" + name);
                folder.mkdirs();

                Intent intent = new Intent(MainActivity.this, VideoActivity.class);
                intent.putExtra("path", folder.getAbsolutePath());
                startActivity(intent);
            }
        });

        Button btnOffline = (Button) findViewById(R.id.btnMainOffline);
        btnOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, OfflineProcess.class));
            }
        });
    }
}
