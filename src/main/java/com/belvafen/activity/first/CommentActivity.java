/*
 * Lists the comments on one lost-dog item, named by the "lostID" extra, and posts new ones. A
 * single HttpHelper serves both requests, and one listener tells the replies apart by code: "1"
 * carries the comment list and "2" answers a post. A post whose reply reports success triggers a
 * fresh fetch of the list. View changes go through the Handler h by message number: 1 shows the
 * list, 2 clears and locks the input after sending, and 3 unlocks it. initView must run before
 * initData, which writes to the views, and initData must run before initEvent, which uses the
 * helper it creates.
 */
package com.belvafen.activity.first;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvafen.adapter.commentAdapter;
import com.belvafen.eneity.Comment;
import com.belvafen.net.HttpHelper;
import com.belvafen.test.Constant;
import com.belvafen.test.JSONParser;
import com.pelrira.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表与发表评论
 */

public class CommentActivity extends Activity
{
    private TextView centerText;
    private ImageView leftImg;
    private ListView commentListView;
    private EditText sendEdit;
    private Button sendBtn;
    private HttpHelper hhp;
    private String lostdogpointid;
    private List<Comment> commentList;
    private InputMethodManager imm;
    commentAdapter cAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_comment);
        initView();
        initData();
        initEvent();
    }

    public void initView()
    {
        centerText = (TextView) findViewById(R.id.centerText);
        commentListView = (ListView) findViewById(R.id.commentListView);
        sendBtn = (Button) findViewById(R.id.sendBtn);
        sendEdit = (EditText) findViewById(R.id.sendEdit);
        leftImg = (ImageView) findViewById(R.id.leftImg);
    }
    public void initData()
    {
        // If the extra is absent this is null, and the null is still passed with every request.
        lostdogpointid = getIntent().getStringExtra("lostID");
        centerText.setText("评论");
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
        commentList = new ArrayList<Comment>();
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        hhp = new HttpHelper(this);
        // Initial load. The same call with the same arguments is repeated after each successful
        // post so the list refreshes.
        hhp.getLostDogComment("1", "100", "0",lostdogpointid);
    }
    
    public void initEvent()
    {
        hhp.setOnNetListener(new HttpHelper.onNetListener()
        {
            
            @Override
            public void onSuccess(String code, String json)
            {
                // commentList is replaced by the parsed result. If that result is null or empty,
                // no message is sent and the existing adapter keeps showing its old list.
                if ("1".equals(code)) 
                {
               commentList = JSONParser.getFindDogComment(json);
               if (commentList!=null && commentList.size()>0) 
                {
                    h.sendEmptyMessage(1);
                }
                
               
                }
                // Only a post reply whose re-decoded body contains 成功 triggers a reload. Any other
                // reply leaves the list unchanged.
                if ("2".equals(code)) 
                {
                        try
                        {
                            // 响应按 ISO-8859-1 读入，重新按 UTF-8 解码后再判断
                            if (new String(json.getBytes("8859_1"),"UTF-8").contains("成功")) 
                            {
                                hhp.getLostDogComment("1", "100", "0",lostdogpointid);
                            }
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }            
                }
            }
            // Both failure callbacks have empty bodies, so the user sees no message. The send
            // button still re-enables through the delayed message.
            @Override
            public void onNetFailure(String code, String error)
            {
             
                
            }
            @Override
            public void onError(String code, String error)
            {
                
            }
        });
        leftImg.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                CommentActivity.this.finish();
                CommentActivity.this.overridePendingTransition(0, R.anim.close_right_out);
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Blank or whitespace-only input is not sent.
                if (sendEdit.getText().toString()!=null && !sendEdit.getText().toString().trim().equals("")) 
                {
                // Assumes a signed-in user is set in Constant, since its id is read here without a
                // check.
                hhp.postLostDogComment("2",Constant.getUser().getLinkiid(), lostdogpointid, sendEdit.getText().toString());
                // Message 2 is sent right away rather than after the reply, so the input clears
                // and the button locks even if the post later fails.
                h.sendEmptyMessage(2);
                }
                
            }
        });
    }
    
    /**
     * Created without a Looper argument during activity construction, so it binds to the main
     * thread's Looper and handleMessage can safely touch views.
     */
    Handler h = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
                // A new adapter is built on each load because the parser replaces commentList with
                // a new list instead of filling the old one.
                cAdapter = new commentAdapter(CommentActivity.this, commentList);                
                commentListView.setAdapter(cAdapter);
                break;
            case 2:
                imm.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
                sendEdit.setText("");
                // Setting both clickable and enabled to false blocks repeat posts until message 3
                // arrives.
                sendBtn.setClickable(false);
                sendBtn.setEnabled(false);
                // 两秒后重新启用发送按钮
                h.sendEmptyMessageDelayed(3, 2000);
                break;
            case 3:
                sendBtn.setClickable(true);
                sendBtn.setEnabled(true);
            default:
                break;
            }
        }
    };
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(0, R.anim.close_right_out);
    }
}
