/*
 * Lighting menu with two buttons: one starts SetLightActivity and the other NotificationActivity.
 */
package dev.andro.photoedge.lwp.len;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import dev.andro.photoedge.lwp.R;

/**
 * Lighting menu: the lighting settings and the list of apps that light the edge.
 */
public class NextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next);

        Button btn_set_light = findViewById(R.id.btn_set_light);
        Button btn_app_list = findViewById(R.id.btn_app_list);
        // Neither listener finishes this activity, so Back from either screen returns to this
        // menu.
        btn_set_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NextActivity.this, SetLightActivity.class));
            }
        });
        btn_app_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NextActivity.this, NotificationActivity.class));
            }
        });
    }
}
