/*
 * Shows a layout and a loading dialog while MultiDexInstaller runs on a separate named thread. The
 * installer ends by killing the process.
 */
package com.talriza.chat.dex;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talriza.chat.R;

@Deprecated
public class MultiDexLoadActivity extends AppCompatActivity {


    private void showLoadingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e...");
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_dex_load);


        // Running install off the main thread keeps the UI thread free to show the dialog.
        Thread init = new Thread() {
            @Override
            public void run() {
                MultiDexInstaller.getInstance().install(MultiDexLoadActivity.this);
                //加载面板消失
                finish();
            }
        };
        init.setName("multi_dex");
        init.start();
        // Called after start, so the dialog and the install run at the same time.
        showLoadingDialog();

    }

}
