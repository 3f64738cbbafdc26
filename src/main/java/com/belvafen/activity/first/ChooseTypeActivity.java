/*
 * Lets the user pick a breed from a grid and returns the chosen index to the caller. The breed
 * list comes from a shared cache in Constant, which is filled on first use by parsing an XML
 * asset. Tapping a cell stores its position and passes it to the adapter for highlighting. The
 * confirm button is made visible on a tap and sends the position back with RESULT_OK. The back
 * arrow and the back key finish without calling setResult, so the caller receives no selection.
 */
package com.belvafen.activity.first;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvafen.adapter.PetTypeAdapter;
import com.belvafen.eneity.Pettype;
import com.belvafen.test.Constant;
import com.belvafen.test.XMLParser;
import com.pelrira.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 选择品种
 */

public class ChooseTypeActivity extends Activity
{
    private ImageView leftImg;
    private TextView centerText;
    public GridView gridview;

    ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
    private ImageView topImage;

    private Button makeSure;
    /**
     * Index of the last tapped grid cell, returned under the "result" extra. It starts at 0 but is
     * only sent from the confirm button, which a tap makes visible.
     */
    private int selected = 0;
    List<Pettype> pettypeList = null;

    private PetTypeAdapter mPetTypeAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_choose_type);
        initTitle();
        initViews();
    }

    public void initTitle()
    {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("选择犬种");
        leftImg = (ImageView) findViewById(R.id.leftImg);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
        leftImg.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ChooseTypeActivity.this.finish();
                ChooseTypeActivity.this.overridePendingTransition(0, R.anim.close_right_out);
            }
        });
    }

    private void initViews()
    {
        gridview = (GridView) findViewById(R.id.gridview);
        makeSure = (Button) findViewById(R.id.makeSure);
        // The asset is parsed only while the shared cache is empty, and later openings reuse the
        // parsed list. If reading or parsing throws, the exception is only printed, the cache
        // stays null, and pettypeList stays null when it is handed to the adapter.
        if (Constant.getPetLists() == null)
        {
            AssetManager assets = getAssets();
            // try-with-resources closes the asset stream whether parsing succeeds or throws.
            try (InputStream is = assets.open("petlistnew.xml"))
            {
                pettypeList = XMLParser.readPettypeXML(is);
                Constant.setPetLists(pettypeList);

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (XmlPullParserException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            pettypeList = Constant.getPetLists();
        }

        mPetTypeAdapter = new PetTypeAdapter(ChooseTypeActivity.this, pettypeList);
        gridview.setAdapter(mPetTypeAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                makeSure.setVisibility(View.VISIBLE);
                selected = position;
                // The adapter holds the highlighted position itself, so notifyDataSetChanged is
                // needed to redraw the cells with the new position.
                mPetTypeAdapter.setCurrentPosition(position);
                mPetTypeAdapter.notifyDataSetChanged();
                gridview.smoothScrollToPosition(position);
            }
        });
        makeSure.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The caller reads the index from the "result" key; for example, tapping the third
                // cell and confirming sends 2.
                Intent intent = new Intent();
                intent.putExtra("result", selected);
                setResult(RESULT_OK, intent);
                ChooseTypeActivity.this.finish();
                ChooseTypeActivity.this.overridePendingTransition(0, R.anim.close_right_out);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(0, R.anim.close_right_out);
    }
}
