/*
 * Backs a settings screen with a switch that starts or stops the notification service through
 * ServiceManager, a slider for screen brightness, and entries that clear the HTTP cache or open
 * the about screen. The switch state is kept in the private "config" preferences under
 * "switchState" as 开 or 关. Each time the view is created the service is started or stopped to
 * match the stored state. The slider writes the system brightness setting and then applies the
 * same level to the current window.
 */
package com.briverex.nhzwt.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.activity.AboutActivity;
import com.briverex.nhzwt.client.ServiceManager;
import com.briverex.nhzwt.ui.WiperSwitch;
import com.briverex.nhzwt.util.U;
import com.lidroid.xutils.HttpUtils;

public class MoreFragment extends Fragment implements View.OnClickListener {
    private TextView tv_qlhc, tv_about, tv_bind;

    private WiperSwitch wiperSwitch;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private SeekBar seekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_fragment_more, container, false);
        tv_qlhc = (TextView) view.findViewById(R.id.tv_qlhc);
        tv_about = (TextView) view.findViewById(R.id.tv_about);
        tv_qlhc.setOnClickListener(this);
        tv_about.setOnClickListener(this);

        wiperSwitch = (WiperSwitch) view.findViewById(R.id.wiperSwitch1);
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        // A missing value reads as the empty string and counts as off, so the service is stopped
        // on first use; a value other than 开 or 关 leaves the switch at its default and the service
        // untouched.
        String switchState = sp.getString("switchState", "");

        if (switchState.equals("") || switchState.equals("关")) {
            wiperSwitch.setChecked(false);
            ServiceManager serviceManager = new ServiceManager(getActivity());
            serviceManager.setNotificationIcon(R.drawable.notification);
            serviceManager.stopService();
        } else if (switchState.equals("开")) {
            wiperSwitch.setChecked(true);
            ServiceManager serviceManager = new ServiceManager(getActivity());
            serviceManager.setNotificationIcon(R.drawable.notification);
            serviceManager.startService();
        }

        editor = sp.edit();
        // Each toggle starts or stops the service at once and commits the new state synchronously,
        // so the next onCreateView restores it.
        wiperSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
                if (checkState == true) {
                    ServiceManager serviceManager = new ServiceManager(getActivity());
                    serviceManager.setNotificationIcon(R.drawable.notification);
                    serviceManager.startService();
                    editor.putString("switchState", "开");
                } else if (checkState == false) {
                    ServiceManager serviceManager = new ServiceManager(getActivity());
                    serviceManager.setNotificationIcon(R.drawable.notification);
                    serviceManager.stopService();
                    editor.putString("switchState", "关");
                }
                editor.commit();
            }
        });

        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        // 255 is the top of the system brightness range; when the setting can't be read, the
        // slider starts at full.
        seekBar.setMax(255);
        int normal = android.provider.Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);
        seekBar.setProgress(normal);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The level is applied only when the finger lifts, not while dragging, and is
                // raised to at least 80; a release at 40 writes 80, which gives the window 80 /
                // 255, about 0.31.
                int tmpInt = seekBar.getProgress();
                if (tmpInt < 80) {
                    tmpInt = 80;
                }
                // Writing a system setting requires the app to hold permission to modify system
                // settings.
                android.provider.Settings.System.putInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, tmpInt);
                // Reads the value back, with -1 when it can't be read; -1 gives a negative
                // fraction, which the range check skips, so the window keeps its earlier
                // brightness.
                tmpInt = android.provider.Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);

                WindowManager.LayoutParams wl = getActivity().getWindow().getAttributes();
                float tmpFloat = tmpInt / 255.0f;
                if (tmpFloat > 0 && tmpFloat <= 1) {
                    wl.screenBrightness = tmpFloat;
                }
                getActivity().getWindow().setAttributes(wl);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_qlhc:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.logo);
                builder.setTitle("提示信息");
                builder.setMessage("您确认要清除缓存吗？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // sHttpCache is a static field of HttpUtils, so this empties the one
                        // response cache shared by every HttpUtils instance in the app.
                        HttpUtils.sHttpCache.clear();
                        U.toast(getActivity(), "清除成功");
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;

            case R.id.tv_about:
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
        }
    }
}
