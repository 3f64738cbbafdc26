/*
 * Shows a screen with a fixed title and a back arrow. The arrow and the system back key both close
 * it the same way: no enter animation and the close_right_out animation as the exit transition.
 */
package com.belvafen.activity.first;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.R;

/**
 * 文字描述
 */

public class AddtextMainActivity extends Activity
{
    private TextView centerText;
    private ImageView leftImg;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_addtext);
        initTitle();
    }

    /**
     * Looks up the title views in the inflated layout, so it must run after setContentView. It
     * then shows the left image as a back button that finishes the screen.
     */
    public void initTitle()
    {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("文字描述");
        leftImg = (ImageView)findViewById(R.id.leftImg);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
        leftImg.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                AddtextMainActivity.this.finish();
                AddtextMainActivity.this.overridePendingTransition(0, R.anim.close_right_out);
            }
        });
    }
    
    /**
     * Replaces the default back handling so the exit uses the same close animation as the title
     * arrow.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(0, R.anim.close_right_out);
    }
}
