/*
 * Shows the signed-in user's diary entries in a list. They are read from DiaryDB once in onCreate,
 * and the adapter is cleared in onDestroy. The back arrow and the back key close the screen with
 * the same close_right_out exit animation.
 */
package com.belvafen.activity.first;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvafen.adapter.petsayAdapter;
import com.belvafen.db.DiaryDB;
import com.belvafen.eneity.Diary;
import com.belvafen.test.Constant;
import com.pelrira.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 日记
 */

public class DiaryActivity extends Activity
{
    private TextView centerText;
    private ImageView leftImg;
    private ListView petsayList;
    private DiaryDB diaryDB;
    private petsayAdapter adapter;
    /**
     * This initial empty list is replaced by the result of diaryDB.select in initViews.
     */
    List<Diary> dlist = new ArrayList<Diary>();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary);
        initTitle();
        initViews();
    }

    public void initTitle()
    {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("情感日记");
        leftImg = (ImageView)findViewById(R.id.leftImg);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
        leftImg.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                DiaryActivity.this.finish();
                DiaryActivity.this.overridePendingTransition(0, R.anim.close_right_out);
            }
        });
    }
    
    public void initViews()
    {
        diaryDB = new DiaryDB(this);
        petsayList = (ListView) findViewById(R.id.petsayList);
        // Selects by the fixed "1" and the current user's id, so Constant.getUser() must be set
        // before this screen opens. The rows are read only here, so changes made elsewhere do not
        // appear until the screen is recreated.
        dlist = diaryDB.select("1", Constant.getUser().getLinkiid());
        adapter = new petsayAdapter(this, dlist);
        petsayList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // adapter is null only if initViews did not get as far as creating it. Otherwise the
        // adapter is asked to clear its contents as the screen is destroyed.
        if (adapter != null)
        {
            adapter.clearAll();
        }
    }
    
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(0, R.anim.close_right_out);
    }
}
