package dev.andro.photoedge.lwp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import dev.andro.photoedge.lwp.len.lighting_StartActivity;

/**
 * Launcher: opens the wallpaper part or the edge lighting part. A push notification may name
 * another screen of the app in its "AnotherActivity" extra, which is then opened at once.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Button btn_wallpaper = findViewById(R.id.btn_wallpaper);
        Button btn_lighting = findViewById(R.id.btn_lighting);
        btn_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, HomeActivity.class));
            }
        });
        btn_lighting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, lighting_StartActivity.class));
            }
        });

        // A missing name, or one that is no activity of this app, leaves the start screen shown.
        String another = getIntent().getStringExtra("AnotherActivity");
        if (another != null) {
            // A bare class name is taken relative to this package, so "HomeActivity" becomes the
            // package name plus ".HomeActivity". A name that already starts with the package is
            // used as it is.
            String name = another.startsWith(getPackageName()) ? another : getPackageName() + "." + another;
            Intent intent = new Intent().setClassName(this, name);
            // Resolved first because startActivity throws when no activity matches the intent.
            if (getPackageManager().resolveActivity(intent, 0) != null) {
                startActivity(intent);
            }
        }
    }
}
