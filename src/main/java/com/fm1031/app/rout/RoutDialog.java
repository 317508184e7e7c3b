/*
 * Shows a notice before route navigation, with a checkbox and a button. Pressing the button saves
 * the checkbox state as the nodialog flag, closes this screen and opens RoutNavigation.
 */
package com.fm1031.app.rout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.miroren.app.R;

/**
 * 路线规划时提示
 */
public class RoutDialog extends MyActivity{

    public static final String TAG = RoutDialog.class.getSimpleName();
    private CheckBox mCheckBox ;
    private Button mButton ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rout_safe_dialog_v);
    }

    /**
     * The views looked up here are used by initListener, so initUi has to run before it.
     */
    @Override
    public void initUi() {
         mCheckBox = (CheckBox)findViewById(R.id.checkbox);
        mButton = (Button)findViewById(R.id.button);
    }

    @Override
    public void initListener() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCheckBox.isChecked()){
                    BaseApp.mApp.kv.put("nodialog", true);
                }else {
                    BaseApp.mApp.kv.put("nodialog", false) ;
                }
                // The flag is committed before this activity exits and navigation starts;
                // exitActivity is given this class's simple name as TAG.
                BaseApp.mApp.kv.commit() ;
                BaseApp.exitActivity(TAG) ;
                toRoutNavigation();
            }
        });
    }
    protected void toRoutNavigation(){
        Intent intent = new Intent(this,RoutNavigation.class);
        startActivity(intent);
    }

}
