/*
 * Settings screen that reads and writes two preferences through Utils: a boolean "key_auto" tied
 * to a toggle, and an integer "key_auto_off_time" holding an index from 0 to 8 picked in a dialog.
 * generateTvOffTimeDisplay turns that index into label text. The static generateOffTime turns it
 * into seconds, and TorchControl calls it when it arms its auto-off countdown. Choosing a new
 * index while the light is on restarts that countdown through the app's shared TorchControl, so
 * the new duration applies at once. The back image and the layout around it both hand control to
 * the activity's back handling.
 */
package com.prinolix.flashlight.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prinolix.flashlight.MyApp;
import com.prinolix.flashlight.R;
import com.prinolix.flashlight.activity.AboutAvtivity;
import com.prinolix.flashlight.utils.Utils;

public class FragmentSettings extends Fragment {

    private LinearLayout mLayoutAutoOn;

    private ToggleButton mToggleAutoOn;

    private LinearLayout mLayoutAutoOff;

    private TextView mTvOffTime;

    private LinearLayout mLayoutAbout;

    private ImageView mImageBack;

    private RelativeLayout mRelativeBack;

    /**
     * No arguments are needed because initView loads all shown state from preferences.
     */
    public static FragmentSettings newInstance() {
        return new FragmentSettings();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.prinolix_layout_fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView looks views up by id, so it needs the inflated view passed in here.
        initView(view);
    }

    private void initView(View view) {
        mLayoutAutoOn = (LinearLayout) view.findViewById(R.id.layout_auto_on);
        mToggleAutoOn = (ToggleButton) view.findViewById(R.id.toggle_auto_on);
        mLayoutAutoOff = (LinearLayout) view.findViewById(R.id.layout_auto_off);
        mTvOffTime = (TextView) view.findViewById(R.id.tv_off_time);
        mLayoutAbout = (LinearLayout) view.findViewById(R.id.layout_about);
        mImageBack = (ImageView) view.findViewById(R.id.img_back);
        mRelativeBack = (RelativeLayout) view.findViewById(R.id.rlt_back);

        // The toggle is set from the stored value before its listener is attached, so this first
        // setChecked does not write the preference back.
        mToggleAutoOn.setChecked(Utils.getBooleanValue(getActivity(), "key_auto"));
        mToggleAutoOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setBooleanPref(getActivity(), "key_auto", isChecked);
            }
        });

        mLayoutAutoOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick flips the toggle and fires the change listener above, so a tap
                // anywhere on the row saves "key_auto" the same way a tap on the toggle does.
                mToggleAutoOn.performClick();
            }
        });

        mLayoutAutoOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogOffTime();
            }
        });

        mLayoutAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutAvtivity.class));
            }
        });

        // The label shows the stored index: for example, 3 shows "1 mins", and any value outside
        // 0–8 falls to the default case and shows the never string.
        mTvOffTime.setText(generateTvOffTimeDisplay(Utils.getIntValue(getActivity(), "key_auto_off_time")));

        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mRelativeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Builds a dialog with nine choices, where each choice's position in the array becomes the
     * value it saves.
     */
    private void showDialogOffTime() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.prinolix_dialog_off_time);

        TextView tvNever = (TextView) dialog.findViewById(R.id.tv_never);
        TextView tv10s = (TextView) dialog.findViewById(R.id.tv_10s);
        TextView tv20s = (TextView) dialog.findViewById(R.id.tv_20s);
        TextView tv1min = (TextView) dialog.findViewById(R.id.tv_1min);
        TextView tv3min = (TextView) dialog.findViewById(R.id.tv_3min);
        TextView tv5min = (TextView) dialog.findViewById(R.id.tv_5min);
        TextView tv10min = (TextView) dialog.findViewById(R.id.tv_10min);
        TextView tv30min = (TextView) dialog.findViewById(R.id.tv_30min);
        TextView tv60min = (TextView) dialog.findViewById(R.id.tv_60min);

        // The array order fixes the saved value: tvNever is 0, tv10s is 1, and so on up to tv60min
        // at 8. This matches the cases in generateTvOffTimeDisplay and generateOffTime, so
        // reordering here changes what each choice means.
        TextView[] textViews = new TextView[]{
                tvNever, tv10s, tv20s, tv1min, tv3min, tv5min, tv10min, tv30min, tv60min
        };

        for (int i = 0; i < textViews.length; i++) {
            // A final copy of i lets the anonymous listener capture this choice's index.
            final int prefValue = i;
            textViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, tapping tv5min sets the label to "5 mins" and stores 5, which
                    // generateOffTime later turns into 300 seconds.
                    mTvOffTime.setText(generateTvOffTimeDisplay(prefValue));
                    Utils.setIntPref(getActivity(), "key_auto_off_time", prefValue);

                    /* start reset auto off with new value */
                    if (MyApp.getInstance().getTorchControl().isLightOn()) {
                        // startAutoOff cancels the running countdown, resets its count and rereads
                        // the saved index, so the new choice counts from zero. When the light is
                        // off, nothing is scheduled until the next start reads the preference.
                        MyApp.getInstance().getTorchControl().startAutoOff();
                    }

                    dialog.dismiss();
                }
            });

            // Dismissing through this button closes the dialog without changing the saved index.
            Button btnDismiss = (Button) dialog.findViewById(R.id.btn_dismiss_dialog);
            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    /**
     * Maps a stored index to its label, and 0 or any value outside 1–8 gives the localized never
     * string.
     */
    private String generateTvOffTimeDisplay(int value) {
        switch (value) {
            case 0:
                return getString(R.string.never);

            case 1:
                return "10 secs";

            case 2:
                return "20 secs";

            case 3:
                return "1 mins";

            case 4:
                return "3 mins";

            case 5:
                return "5 mins";

            case 6:
                return "10 mins";

            case 7:
                return "30 mins";

            case 8:
                return "60 mins";

            default:
                return getString(R.string.never);
        }
    }

    /**
     * Converts a stored index to seconds of auto-off time, for example 7 to 1800. Both 0 and
     * out-of-range values give 0, which startAutoOff treats as no auto-off.
     */
    public static final int generateOffTime(int value) {
        switch (value) {
            case 0:
                return 0;

            case 1:
                return 10;

            case 2:
                return 20;

            case 3:
                return 60;

            case 4:
                return 180;

            case 5:
                return 300;

            case 6:
                return 600;

            case 7:
                return 1800;

            case 8:
                return 3600;

            default:
                return 0;
        }
    }
}
