/*
 * Shows one user's story page from the Story passed as the "story" extra: the avatar becomes a
 * round icon and a blurred header background, the user's stories load page by page into a list,
 * and a button follows or unfollows the user. Every network result arrives through one HttpHelper
 * listener keyed by request code ("12" first page, "20" next page, "31"/"32" follow/unfollow, "91"
 * hot mark). The listener only turns results into message numbers for the Handler h, which updates
 * the list, the follow button and the footer. Both sides share mList, moreList, position,
 * isCanLoadMore and isGuanzhu, and onCreate must call initView before initdata because initdata
 * writes into the views initView finds.
 */
package com.belvafen.activity.story;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.adapter.MyListAdapter;
import com.belvafen.db.HotDB;
import com.belvafen.db.InterestDB;
import com.belvafen.eneity.Interest;
import com.belvafen.eneity.Story;
import com.belvafen.image.cache.Utils;
import com.belvafen.net.HttpHelper;
import com.belvafen.net.NetConstant;
import com.belvafen.test.Constant;
import com.belvafen.test.InScrollListView;
import com.belvafen.test.JSONParser;
import com.belvafen.view.CircleImageView;
import com.pelrira.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MyPageActivity extends Activity {
    private List<Story> mList = new ArrayList<Story>();
    private TextView nick;
    private ImageView leftImg, bgImg;
    private TextView centerText, mtext;
    private FrameLayout frameBg;
    private ProgressBar mprogress;
    private Button guanzhuBtn;

    private MyListAdapter myAdapter;
    private static InScrollListView mListview;
    private DisplayImageOptions options;
    private HotDB hotDB;
    private HttpHelper hhp;
    private InterestDB mInterestDB;
    /**
     * True means the button currently offers to follow, so setFollow sends "31"; handler cases 31
     * and 32 flip it after the server answers.
     */
    private boolean isGuanzhu = true;
    private Story story = null;
    /**
     * Offset of the most recently requested page: it starts at 0, loadMore adds count before each
     * "20" request, and every failure path subtracts count again.
     */
    private int position = 0;
    /**
     * Page size, compared with each result's size to detect the last page; the first request in
     * initdata passes "10" directly, which matches this value as written.
     */
    private int count = 10;//每次加载的数据条目数
    /**
     * Only case 201 sets this to false, and loadMore then ignores every later tap on this page.
     */
    private boolean isCanLoadMore = true;
    CircleImageView headIcon;
    //底部加载更多的view
    private LinearLayout mLinearLayout;
    /**
     * Holds the latest "20" page until case 202 appends it to mList.
     */
    private List<Story> moreList = new ArrayList<Story>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_story_userpage);

        // initdata and onResume read this story's fields, so the page needs the extra to be
        // present.
        story = (Story) getIntent().getSerializableExtra("story");
        initTitle();
        initView();

        initdata();
    }

    /**
     * The field is static, so this returns the list view of whichever page ran initView most
     * recently.
     */
    public static InScrollListView getmListView() {

        return mListview;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (myAdapter != null)
            myAdapter.notifyDataSetChanged();
        // Follow state comes from the local InterestDB, which records the last successful "31" or
        // "32" response; message 31 shows the unfollow label and message 32 shows the follow
        // label.
        if (mInterestDB != null)
            if (mInterestDB.isFollow(Constant.getUser().getLinkiid(),
                    story.getLinkiid())) {
                h.sendEmptyMessage(31);

            } else {
                h.sendEmptyMessage(32);
            }
        mListview.setVisibility(View.VISIBLE);

    }

    private void initView() {
        frameBg = (FrameLayout) findViewById(R.id.frameBg);
        nick = (TextView) findViewById(R.id.nick);
        headIcon = (CircleImageView) findViewById(R.id.icon);
        mListview = (InScrollListView) findViewById(R.id.mListview);
        bgImg = (ImageView) findViewById(R.id.bgImg);
        guanzhuBtn = (Button) findViewById(R.id.guanzhuBtn);
        mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayout);
        mprogress = (ProgressBar) findViewById(R.id.mprogress);
        mtext = (TextView) findViewById(R.id.mtext);

        // Gives the header a 5:8 height-to-width ratio; for example, a width of 1080 gives 1080 *
        // 5 / 8 = 675. When the width is 0 or less, the layout file's size is kept.
        if (Constant.getScreenWidth() > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.height = (Constant.getScreenWidth() * 5 / 8);
            params.width = Constant.getScreenWidth();
            frameBg.setLayoutParams(params);
        }
    }

    public void initTitle() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("有故事的人");
        leftImg = (ImageView) findViewById(R.id.leftImg);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);

        // Uses the same exit animation as onBackPressed.
        leftImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.close_right_out);
            }
        });
    }

    public void initdata() {
        hotDB = HotDB.getInstance(this);
        mInterestDB = new InterestDB(MyPageActivity.this);

        // RGB_565 drops alpha and uses two bytes per pixel, half of ARGB_8888.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        if (story != null) {
            // The URL is built from ROOTURL, the user id and ".png", and does not use getImage's
            // value, which only decides whether a load happens. The callback sets the icon and a
            // blurred copy from Utils.fastblur with 40 as the background.
            if (story.getImage() != null)
                ImageLoader.getInstance().loadImage(
                        (NetConstant.ROOTURL + story.getLinkiid() + ".png")
                                .trim(), options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view,
                                        loadedImage);
                                headIcon.setImageBitmap(loadedImage);
                                bgImg.setImageBitmap(Utils.fastblur(
                                        MyPageActivity.this, loadedImage, 40));
                            }

                        });
        }
        nick.setText(story.getName());

        //异步请求数据
        hhp = new HttpHelper(MyPageActivity.this);
        // h is created on the main thread when the activity is constructed, so these callbacks
        // make no view changes themselves and only send message numbers.
        hhp.setOnNetListener(new HttpHelper.onNetListener() {

            @Override
            public void onSuccess(String code, String json) {
                // First page. A non-empty result builds the list through message 0. If there are
                // fewer than count items, the footer shows the last page (301); otherwise it shows
                // load more (303). For example, 7 stories send 0 then 301, and 10 send 0 then 303.
                // A null result sends only 303.
                if (code.equals("12")) {
                    mList = JSONParser.getStoryFromJSON(json,
                            MyPageActivity.this);
                    if (mList != null && mList.size() > 0) {
                        h.sendEmptyMessage(0);
                    }
                    //当加载的数据小于每次请求的条目数，标识已是最后一页了
                    if (mList != null && mList.size() < count) {
                        h.sendEmptyMessage(301);
                    } else {
                        h.sendEmptyMessage(303);
                    }
                }
                // A short page queues 201, 301, 202 and 303 in that order. For 4 items, 201
                // disables loading and posts another 301 behind the rest, 202 appends the items,
                // 303 briefly shows load more, and that final 301 leaves "last page" showing. An
                // empty page sends only 201 and 301, and a full page sends 202 and 303.
                if (code.equals("20")) {
                    moreList = JSONParser.getStoryFromJSON(json,
                            MyPageActivity.this);
                    //当加载的数据小于每次请求的条目数，标识已是最后一页了
                    if (moreList != null && moreList.size() < count) {
                        //不可以再加载更多了
                        h.sendEmptyMessage(201);
                        h.sendEmptyMessage(301);
                    }
                    if (moreList != null && moreList.size() > 0) {
                        h.sendEmptyMessage(202);
                        h.sendEmptyMessage(303);
                    }
                    // A null result is a parse failure, so the offset is rolled back and the next
                    // tap asks for the same page again.
                    if (moreList == null) {
                        //解析失败，同加载失败
                        position -= count;
                        h.sendEmptyMessage(303);
                    }
                }
                // A parsed reply counts as success: the button switches to unfollow and the follow
                // is stored locally. On a null reply, message 33 matches no case in h, so the
                // button keeps its state.
                if (code.equals("31")) {
                    List<Interest> mList = JSONParser.getInterestJSON(json);
                    if (mList == null) {
                        h.sendEmptyMessage(33);
                    } else {
                        h.sendEmptyMessage(31);
                        mInterestDB.insert(Constant.getUser().getLinkiid(),
                                story.getLinkiid());
                    }

                }
                // Mirrors "31": on success the button returns to follow and the local record is
                // deleted, while 34 also matches no case.
                if (code.equals("32")) {
                    List<Interest> mList = JSONParser.getInterestJSON(json);
                    if (mList == null) {
                        h.sendEmptyMessage(34);
                    } else {
                        h.sendEmptyMessage(32);
                        mInterestDB.delete(Constant.getUser().getLinkiid(),
                                story.getLinkiid());
                    }

                }
                // The reply to setHot only triggers a list refresh.
                if (code.equals("91")) {
                    h.sendEmptyMessage(91);
                }

            }

            @Override
            public void onNetFailure(String code, String error) {
                // A failed first page shows only a toast, and the footer keeps whatever it showed
                // before.
                if (code.equals("12")) {
                    Toast.makeText(MyPageActivity.this, error, Toast.LENGTH_SHORT).show();

                }
                // Rolls back the offset and restores the "加载更多" text, which loadMore's check needs
                // before it accepts another tap.
                if (code.equals("20")) {
                    Toast.makeText(MyPageActivity.this, error, Toast.LENGTH_SHORT).show();
                    //加载失败，重置对应的linearlayout的属性
                    position -= count;

                    h.sendEmptyMessage(303);

                }
            }

            @Override
            public void onError(String code, String error) {
                // Same rollback as a network failure but without a toast; other codes are ignored
                // here.
                if (code.equals("20")) {
                    //加载失败，重置对应的linearlayout的属性
                    position -= count;

                    h.sendEmptyMessage(303);

                }
            }

        });
        if (story.getLinkiid() != null) {
            // The fourth and fifth arguments hold the offset and size, in the same places where
            // loadMore passes position and count.
            hhp.getStoryList("12", "1", "3", "0", "10", story.getLinkiid());
        }

    }

    private void clearCache(String picUrl) {

    }

    /**
     * 加载更多
     *
     * @param v
     */
    public void loadMore(View v) {

        //如果底部的linearlayout的内容都为加载更多的时候才进行点击事件的处理
        if ("加载更多".equals(mtext.getText().toString().trim()) && isCanLoadMore) {
            // The loading text makes the text check above fail for later taps until 301 or 303
            // arrives.
            h.sendEmptyMessage(302);
            // The offset moves forward before the request, so the second page asks for 10 from
            // offset 10; the failure paths subtract count again, so the next tap asks for the
            // same offset.
            position += count;
            hhp.getStoryList("20", "1", "3", position + "",
                    "" + count, story.getLinkiid());
        }

    }

    /**
     * Nothing is sent without a logged-in user id, and the button changes only when the reply
     * reaches the listener.
     */
    public void setFollow(View v) {
        if (isGuanzhu) {
            if (Constant.getUser() != null
                    && Constant.getUser().getLinkiid() != null)
                // 关注
                hhp.Follow("31", Constant.getUser().getLinkiid(),
                        story.getLinkiid(), "1");
        } else {
            if (Constant.getUser() != null
                    && Constant.getUser().getLinkiid() != null)
                // 取消关注
                hhp.Follow("32", Constant.getUser().getLinkiid(),
                        story.getLinkiid(), "0");

        }

    }

    /**
     * Message numbers: 0 binds the list, 31/32 set the follow button, 91 refreshes, 201/202 handle
     * the end of paging and appending, and 301/302/303 set the footer to last page, loading and
     * load more.
     */
    Handler h = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // The adapter is built once over the list mList refers to at that moment, and
                    // later 0 messages reuse it.
                    if (myAdapter == null)
                        myAdapter = new MyListAdapter(null, MyPageActivity.this,
                                mList);
                    // Image loading pauses while the finger scrolls the list and keeps going
                    // during a fling.
                    mListview
                            .setOnScrollListener(new PauseOnScrollListener(
                                    ImageLoader.getInstance(), true, false));
                    mListview.setAdapter(myAdapter);
                    myAdapter
                            .setOnFirstItemClickListener(new MyListAdapter.onFirstItemClickListener() {

                                @Override
                                public void onFirstItemClick(String code,
                                                             final ImageView im, String url) {

                                    // Loads the given url into the clicked item's image view, then
                                    // refreshes the list.
                                    ImageLoader.getInstance().loadImage(
                                            url, options,
                                            new SimpleImageLoadingListener() {
                                                @Override
                                                public void onLoadingComplete(
                                                        String imageUri,
                                                        View view,
                                                        Bitmap loadedImage) {
                                                    super.onLoadingComplete(
                                                            imageUri, view,
                                                            loadedImage);
                                                    im.setImageBitmap(loadedImage);
                                                    myAdapter.notifyDataSetChanged();

                                                }
                                            });

                                }
                            });
                    myAdapter
                            .setOnItemClickListener(new MyListAdapter.onItemClickListener() {
                                @Override
                                public void onMyPageClick(String code, Story story) {
                                    Intent intent = new Intent();
                                    intent.setClass(MyPageActivity.this,
                                            MyPageActivity.class);
                                    Bundle b = new Bundle();
                                    b.putSerializable("story", story);
                                    intent.putExtras(b);
                                    MyPageActivity.this.startActivity(intent);
                                    overridePendingTransition(R.anim.push_left_in,
                                            R.anim.push_left_out);
                                }

                                @Override
                                public void onItemClick(String code, Story story,
                                                        int arg1) {
                                    // The local browse count is stored as text and only increases
                                    // when a non-empty record exists; for example, "5" becomes
                                    // "6". A missing record is left missing, and non-numeric text
                                    // makes parseInt throw.
                                    String isHot = hotDB.getBrows(
                                            story.getStoryid(),
                                            Constant.getUser().getLinkiid());
                                    if (isHot != null && !isHot.equals("")) {
                                        int m = Integer.parseInt(isHot);
                                        m = m + 1;
                                        hotDB.updateBrows(story.getStoryid(),
                                                "" + m, Constant.getUser()
                                                        .getLinkiid());
                                    }
                                    Intent intent = new Intent();
                                    intent.setClass(MyPageActivity.this,
                                            StoryDetailActivity.class);
                                    Bundle b = new Bundle();
                                    b.putSerializable("story", story);
                                    intent.putExtras(b);
                                    MyPageActivity.this.startActivity(intent);
                                    overridePendingTransition(R.anim.push_left_in,
                                            R.anim.push_left_out);
                                    // The server's reply comes back as code "91", which refreshes
                                    // the list.
                                    hhp.setHot("91", Constant.getUser()
                                            .getLinkiid(), story.getStoryid(),
                                            "2");

                                }
                            });
                    break;

                // The next tap on the button sends "32".
                case 31:
                    guanzhuBtn.setVisibility(View.VISIBLE);
                    guanzhuBtn.setText("取消关注");
                    guanzhuBtn.setTextColor(getResources().getColor(
                            R.color.text_quxiao));
                    isGuanzhu = false;

                    break;
                case 32:
                    guanzhuBtn.setVisibility(View.VISIBLE);
                    guanzhuBtn.setText("关注");
                    guanzhuBtn.setTextColor(getResources().getColor(
                            R.color.text_green));
                    // With no break, case 32 continues into case 91 and also refreshes the list.
                    isGuanzhu = true;
                    //继续执行下面的列表刷新
                case 91:

                    if (myAdapter != null)
                        myAdapter.notifyDataSetChanged();
                    break;

                case 202:
                    //再次加载更多成功，需要把更多列表添加到之前的列表上
                    if (myAdapter != null) {
                        // The adapter was built over mList, so appending here shows the new page.
                        // Without an adapter the page stays in moreList until the next "20" response
                        // replaces it.
                        mList.addAll(moreList);
                        moreList.clear();
                        myAdapter.notifyDataSetChanged();
                    }
                    break;
                // isCanLoadMore is never set back to true on this page, so paging stays off from
                // here on.
                case 201:
                    //加载更多完成，让底部的加载更多的linearlayout不可点击
                    isCanLoadMore = false;
                    //底部显示已是最后一页
                    h.sendEmptyMessage(301);
                    break;

                // Any text other than "加载更多" makes loadMore ignore taps.
                case 301:
                    //底部显示已是最后一页了
                    mtext.setVisibility(View.VISIBLE);
                    mprogress.setVisibility(View.GONE);
                    mLinearLayout.setVisibility(View.VISIBLE);
                    mtext.setText("已是最后一页");
                    break;

                case 302:
                    //底部显示加载中
                    mtext.setText("加载中...");
                    mtext.setVisibility(View.VISIBLE);
                    mprogress.setVisibility(View.VISIBLE);
                    mLinearLayout.setVisibility(View.VISIBLE);
                    break;
                // The only footer state in which loadMore sends a request.
                case 303:
                    //底部显示加载更多了
                    mtext.setText("加载更多");
                    mtext.setVisibility(View.VISIBLE);
                    mprogress.setVisibility(View.GONE);
                    mLinearLayout.setVisibility(View.VISIBLE);
                    break;

            }
        }

        ;
    };

    @Override
    public void onBackPressed() {
        // Gives the system back key the same slide-out as the title's back image.
        finish();
        overridePendingTransition(0, R.anim.close_right_out);
    }
}
