/*
 * Settings screen where the user picks a data source from the entries in Config.WebData. The
 * choice is saved under the key "WebData" in the private "Settings" SharedPreferences and shown in
 * a TextView. Tapping the card opens a dialog that lists every entry, and picking one writes it
 * back and updates the label. The home arrow acts as Back, and OpenUrl opens a link in a Custom
 * Tab.
 */
package com.quadetro.tools;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class Setting extends AppCompatActivity {

    /**
     * Same array as Config.WebData; the dialog lists it and the tapped index picks from it, so the
     * labels and the stored values always match.
     */
    String[] WebData = Config.WebData;
    private TextView WebDataText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }

    public void init(){
        final ActionBar actionBar = this.getSupportActionBar();
        actionBar.setTitle("设置");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        WebDataText=findViewById(R.id.settingWeb_item);

        SharedPreferences mSharedPreferences= getSharedPreferences("Settings", MODE_PRIVATE);
        String currentWebData;
        currentWebData=mSharedPreferences.getString("WebData", "");
        if(currentWebData=="") {
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            // The default is the first entry, so Config.WebData must contain at least one element.
            edit.putString("WebData", this.WebData[0]);
            edit.commit();
            // Reads back the value just committed so the label shows what is actually stored.
            currentWebData=mSharedPreferences.getString("WebData", "");
        }

        WebDataText.setText(currentWebData);


        CardView WebDatasetting=findViewById(R.id.SettingWeb);


        WebDatasetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(Setting.this);
                builder.setTitle("选择数据源");
                builder.setPositiveButton("提供镜像数据源？", (dialog, which) -> {

                });
                builder.setNegativeButton("取消", null);
                // which is the position of the tapped row, so tapping row 1 stores WebData[1];
                // tapping a list item also closes the dialog.
                builder.setItems(WebData, (dialog, which) -> {
                    SharedPreferences mSharedPreferences= getSharedPreferences("Settings", MODE_PRIVATE);
                    SharedPreferences.Editor edit = mSharedPreferences.edit();
                    edit.putString("WebData", WebData[which]);
                    // commit writes synchronously, so the read on the next line sees the new
                    // choice.
                    edit.commit();
                    WebDataText.setText(mSharedPreferences.getString("WebData", ""));
                });
                builder.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            // The up arrow enabled in init arrives here as android.R.id.home.
            case android.R.id.home://返回按钮
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens Url in a Custom Tab whose toolbar is drawn in the RGB colour (47, 105, 238).
     */
    public void OpenUrl(String Url){
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(Color.rgb(47, 105, 238));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(Url));
    }

}
