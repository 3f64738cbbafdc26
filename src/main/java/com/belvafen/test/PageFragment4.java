/*
 * Shows the breed list as a grid in a support Fragment and opens BaikeDetailActivity with the
 * tapped Pettype as the "pettype" extra. onCreateView inflates fragment_baike once and keeps
 * rootView, so later calls only detach it and return it. initViews takes pettypeList from the
 * shared Constant cache. When the cache is empty, it parses the asset petlistnew.xml with
 * XMLParser and stores the result there. The adapter and the click listener use the same
 * pettypeList, so grid positions map straight to list entries.
 */
package com.belvafen.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belvafen.activity.baike.BaikeDetailActivity;
import com.belvafen.adapter.PetTypeAdapter;
import com.belvafen.eneity.Pettype;
import com.pelrira.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 百科: the breed grid; a tap opens the breed's BaikeDetailActivity.
 */
@SuppressLint("ValidFragment")
public class PageFragment4 extends Fragment {

	private View rootView;

	private GridView gridview;

	private Context context;

	private List<Pettype> pettypeList = null;

	/**
	 * Keeps the given Context for assets, the adapter and Intents, rather than asking the hosting
	 * Activity for one.
	 */
	@SuppressLint("ValidFragment")
	public PageFragment4(Context context) {
		super();
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused rootView may still be attached to the previous container, and a View can have
		// only one parent, so it is detached before it is returned again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_baike, null);
			initViews(rootView);
		}
		return rootView;
	}

	private void initViews(View view) {
		gridview = (GridView) view.findViewById(R.id.gridview);
		// Same cache as ChooseTypeActivity: petlistnew.xml is read only while Constant holds none.
		if (Constant.getPetLists() == null) {
			try {
				InputStream is = context.getAssets().open("petlistnew.xml");
				pettypeList = XMLParser.readPettypeXML(is);
				Constant.setPetLists(pettypeList);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		} else {
			pettypeList = Constant.getPetLists();
		}

		gridview.setAdapter(new PetTypeAdapter(context, pettypeList));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last cell "其他" has no breed page.
				if (position < pettypeList.size()) {
					Intent intent = new Intent(context, BaikeDetailActivity.class);
					intent.putExtra("pettype", pettypeList.get(position));
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});
	}
}
