/*
 * Static helpers: a pass-through to the success toast, stopping and starting EdgeLightingService,
 * and building a horizontal strip of equal-width colour bars. The service calls catch and print
 * any exception, so callers such as NotificationService carry on even if a stop or start fails.
 */
package dev.andro.photoedge.lwp.len;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.andro.photoedge.lwp.eu_consent_Class;

import java.util.List;

public class Utils {


    public static void showMsg(Context context, String msg) {
        eu_consent_Class.ShowSuccessToast(context, msg);

    }

    public static void stopSV(Context context) {
        try {
            Intent i = new Intent(context, EdgeLightingService.class);
            context.stopService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Silences the lint warning raised by adding an activity flag to a service intent.
     */
    @SuppressLint("WrongConstant")
    public static void startSV(Context context) {
        try {
            Intent i = new Intent(context, EdgeLightingService.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LinearLayout multiColorLayout(Context context, List<ColorDto> color) {

        LinearLayout linLay = new LinearLayout(context);
        linLay.setOrientation(LinearLayout.HORIZONTAL);

        linLay.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // views are added in reverse list order
        for (int i = color.size() - 1; i >= 0; i--) {
            // For colours [A, B, C] the bars appear C, B, A from the start of the row.
            linLay.addView(getView(context, color.get(i)));

        }
        return linLay;
    }

    public static TextView getView(Context context, ColorDto color) {
        TextView view = new TextView(context);
        view.setBackgroundColor(color.color);
        // Weight 1.0 on every bar splits the width equally: three colours take a third each.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
        return view;
    }

}
