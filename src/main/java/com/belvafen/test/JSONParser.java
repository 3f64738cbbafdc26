/*
 * Turns the server's JSON replies into entity objects and lists for the app. For several replies
 * it also writes the parsed rows into local database helpers, or into the shared user held by
 * Constant. Each public method checks that the reply text is non-empty and, for most, that its
 * message field contains 成功. It then reads fixed keys with getString, so a missing key raises
 * JSONException; that exception is caught inside the method and printed, and the result is null,
 * an empty list or the items read before the failure, depending on the method. getFindDogList
 * delegates its three arrays to getFindList, getWalkRankList with two helpers calls
 * getWalkRankNew, and getStoryFromJSON hands each story to saveHotdatabase. The rank and hot-count
 * writes key their rows by the current user's linkiid from Constant, so that user should be set
 * before they run.
 */
package com.belvafen.test;

import android.content.Context;

import com.belvafen.db.HotDB;
import com.belvafen.db.WalkRankChildDB;
import com.belvafen.db.WalkRankDB;
import com.belvafen.db.WalkRecordChildDB;
import com.belvafen.db.WalkRecordDB;
import com.belvafen.eneity.Comment;
import com.belvafen.eneity.FindDogDetail;
import com.belvafen.eneity.Finddog;
import com.belvafen.eneity.Interest;
import com.belvafen.eneity.Msg;
import com.belvafen.eneity.Products;
import com.belvafen.eneity.Story;
import com.belvafen.eneity.WalKRecordChild;
import com.belvafen.eneity.WalkRank;
import com.belvafen.eneity.WalkRankChild;
import com.belvafen.eneity.WalkRecord;
import com.belvafen.eneity.dog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 解析
 */
public class JSONParser {

    /**
     * 获取寻找宠物的ID
     */
    public static String getFindDogID(String josn) {
        // Returns the data field as text, or null for null or empty input, for text that does not
        // parse, or when data is missing.
        String FindDogID = null;
        try {
            if (josn != null && !josn.equals("")) {
                JSONObject jo = new JSONObject(josn);
                FindDogID = jo.getString("data");
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return FindDogID;
    }

    /**
     * 解析软件升级信息
     */
    public static Map<String, String> getSoftFromJSON(String str) {
        // The map stays null on empty input and is reset to null on any parse error, so callers
        // get either a map holding both keys or no map at all.
        Map<String, String> map = null;
        try {
            if (str != null && !str.equals("")) {
                JSONObject jo = new JSONObject(str);
                map = new HashMap<String, String>();
                String code = jo.getString("state");
                // Only the first entry of urls is kept. An empty urls array still returns a map,
                // with urls mapped to null next to the state value.
                JSONArray ja = jo.getJSONArray("urls");
                String url = null;
                if (ja != null && ja.length() > 0) {
                    url = ja.getString(0);
                }
                map.put("state", code);
                map.put("urls", url);
            }

        } catch (JSONException e) {
            map = null;
            e.printStackTrace();

        }
        // A missing state or urls key ends the parse before the map is filled, and the catch then
        // discards the half-built map.
        return map;
    }

    /**
     * 解析返回的URL
     */
    public static String getUrlFromJSON(String josn) {
        // Returns the top-level url field, or null when the input is empty, does not parse or has
        // no url key.
        String url = null;
        try {
            if (josn != null && !josn.equals("")) {
                JSONObject jo = new JSONObject(josn);
                url = jo.getString("url");
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return url;
    }

    /**
     * 解析宠物信息
     */
    public static dog getDogInfo(String josn) {
        // A dog is returned only when the raw text mentions message and the parsed message
        // contains 成功. Every other case, including a missing field inside userdog, gives null.
        dog mdog = null;
        try {
            // The contains check on the raw text skips parsing for replies that have no message
            // field at all.
            if (josn != null && !josn.equals("") && josn.contains("message")) {
                JSONObject jo = new JSONObject(josn);
                String msg = jo.getString("message");
                if (msg != null && msg.contains("成功")) {
                    JSONObject jo2 = jo.getJSONObject("userdog");
                    mdog = new dog();
                    // Server keys map to differently named setters: userid goes to linkiid,
                    // dogname to nickname, dogtype to type, gender to male, age to old and
                    // somatotype to shape.
                    mdog.setLinkiid(jo2.getString("userid"));
                    mdog.setDogid(jo2.getString("dogid"));
                    mdog.setNickname(jo2.getString("dogname"));
                    mdog.setType(jo2.getString("dogtype"));
                    mdog.setMale(jo2.getString("gender"));
                    mdog.setOld(jo2.getString("age"));
                    mdog.setWeight(jo2.getString("weight"));
                    mdog.setShape(jo2.getString("somatotype"));
                    mdog.setLogo(jo2.getString("image"));
                }
            }


        } catch (JSONException e) {
            mdog = null;
            e.printStackTrace();

        }
        return mdog;
    }

    /**
     * 处理通过商品ID获取商品链接地址
     */
    public static Products getProductJson(String json) {
        // Returns the first product of list, or null when the text lacks 成功, list is empty, or a
        // field is missing.
        try {
            // Here 成功 is searched for in the whole raw text rather than in the message field, so a
            // match anywhere in the reply lets parsing continue.
            if (json != null && !json.equals("") && json.contains("成功")) {
                JSONObject jo = new JSONObject(json);
                JSONArray jay = jo.getJSONArray("list");
                if (jay != null && jay.length() >= 1) {
                    // Entries of list must be JSON objects for this cast to succeed; only the
                    // first entry is read.
                    JSONObject jo1 = (JSONObject) jay.opt(0);
                    Products product = new Products();
                    product.setId(jo1.getString("id"));
                    product.setStoreurl(jo1.getString("storeurl"));
                    List<String> al = new ArrayList<>();
                    // images is looked up again on each pass, and each element is stored as its
                    // toString text.
                    for (int j = 0; j < jo1.getJSONArray("images").length();
                            j++) {
                        al.add(jo1.getJSONArray("images").get(j).toString());
                    }
                    product.setImages(al);
                    return product;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析获取寻宠中的宠物详细信息的JSON
     */
    public static FindDogDetail getFindDogDetail(String json) {
        // fd starts as an empty object and is set to null on every path except full success, so a
        // partly filled detail is never returned.
        FindDogDetail fd = new FindDogDetail();
        try {
            if (json != null && !json.equals("") && json.contains("message")) {
                JSONObject jo = new JSONObject(json);
                String msg = jo.getString("message");
                if (msg != null && jo.getString("message").contains("成功")) {
                    JSONObject jo1 = jo.getJSONObject("data");
                    fd.setLostdogpointid(jo1.getString("lostdogpointid"));
                    fd.setAddress(jo1.getString("address"));
                    fd.setDescription(jo1.getString("description"));
                    fd.setLinkiid(jo1.getString("linkiid"));
                    JSONArray jay = jo1.getJSONArray("media");
                    List<String> l = new ArrayList<String>();
                    // Each media entry is trimmed of surrounding whitespace before it is stored,
                    // in array order.
                    for (int i = 0; i < jay.length(); i++) {
                        l.add(jay.opt(i).toString().trim());
                    }
                    fd.setMedia(l);
                    return fd;
                } else {
                    fd = null;
                }
            } else {
                fd = null;
            }
        } catch (JSONException e) {
            fd = null;
            e.printStackTrace();

        }


        return fd;
    }

    /**
     * 解析获取寻宠后宠物的留言
     */
    public static List<Comment> getFindDogComment(String json) {
        // Unlike most list parsers here, a parse error part way through the array sets the result
        // to null instead of returning the comments read so far.
        List<Comment> cl = new ArrayList<Comment>();
        try {
            if (json != null && !json.equals("") && json.contains("message")) {
                JSONObject jo = new JSONObject(json);
                String msg = jo.getString("message");
                if (msg != null && jo.getString("message").contains("成功")) {
                    JSONArray jay = jo.getJSONArray("data");
                    // Comments keep the order of the data array; an empty data array gives an
                    // empty list, not null.
                    for (int i = 0; i < jay.length(); i++) {
                        Comment c = new Comment();
                        JSONObject jo1 = (JSONObject) jay.opt(i);
                        c.setLostdogpointid(jo1.getString("lostdogpointid"));
                        c.setContent(jo1.getString("content"));
                        c.setCreatetime(jo1.getString("createtime"));
                        c.setImage(jo1.getString("image"));
                        c.setLinkiid(jo1.getString("linkiid"));
                        c.setName(jo1.getString("name"));
                        c.setLostdogcommentid(jo1.getString("lostdogcommentid"));
                        cl.add(c);
                    }

                } else {
                    cl = null;
                }
            } else {
                cl = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            cl = null;
        }
        return cl;

    }

    /**
     * 解析获取地图上宠物的信息
     */
    public static List<Finddog> getFindDogList(String json) {
        // Merges three categories into one list in the order found, lost, then shovel. An empty
        // merged list gives null, as does any parse error.
        List<Finddog> fList = new ArrayList<Finddog>();
        try {
            if (json != null && !json.equals("") && json.contains("message")) {
                JSONObject jo = new JSONObject(json);
                if (jo.getString("message") != null && jo.getString("message").contains("成功")) {
                    // All three sub-objects and their data arrays must be present; a missing one
                    // aborts the whole parse and returns null.
                    JSONObject jo1 = jo.getJSONObject("data");
                    JSONObject finddogJs = jo1.getJSONObject("finddog");
                    JSONObject lostdogJs = jo1.getJSONObject("lostdog");
                    JSONObject shovelshitJs = jo1.getJSONObject("shovelshit");
                    JSONArray finddogArray = finddogJs.getJSONArray("data");
                    JSONArray lostdogArray = lostdogJs.getJSONArray("data");
                    JSONArray shovelshitArray = shovelshitJs.getJSONArray("data");
                    // The second argument becomes each item's type: 1 for finddog entries, 0 for
                    // lostdog entries and 2 for shovelshit entries, matching the codes listed on
                    // getFindList.
                    List<Finddog> findList = getFindList(finddogArray, "1");
                    List<Finddog> dogList = getFindList(lostdogArray, "0");
                    List<Finddog> shovelList = getFindList(shovelshitArray, "2");
                    if (findList != null && findList.size() > 0) {
                        fList.addAll(findList);
                    }
                    if (dogList != null && dogList.size() > 0) {
                        fList.addAll(dogList);
                    }
                    if (shovelList != null && shovelList.size() > 0) {
                        fList.addAll(shovelList);
                    }
                    if (fList != null && fList.size() > 0) {
                        return fList;
                    } else {
                        return null;
                    }

                } else {
                    return null;
                }
            } else {
                return null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 解析宠物数据
     *
     * @param type 0 表示丢失宠物1 表示寻找到主人2 表示铲屎
     */
    private static List<Finddog> getFindList(JSONArray finddogArray, String type) throws JSONException {

        // Returns null only for a null array. An empty array gives an empty list, and a missing
        // field in any element throws to the caller, discarding the items built so far.
        List<Finddog> fList = new ArrayList<Finddog>();
        if (finddogArray != null) {
            for (int i = 0; i < finddogArray.length(); i++) {
                Finddog f = new Finddog();
                JSONObject jo1 = (JSONObject) finddogArray.opt(i);
                // Only type 0 entries are read for a state field; other types leave state unset
                // and need no such key.
                if ("0".equals(type)) {
                    f.setState(jo1.getString("state"));
                }
                f.setLostdogpointid(jo1.getString("lostdogpointid"));
                f.setLongitude(jo1.getString("longitude"));
                f.setLatitude(jo1.getString("latitude"));
                f.setLinkiid(jo1.getString("linkiid"));
                f.setSelfflag(jo1.getString("selfflag"));
                f.setCitycode(jo1.getString("citycode"));
                f.setType(type);
                // Each item parsed here is marked with isLocale 1 before it is added.
                f.setIsLocale("1");
                fList.add(f);
            }
            return fList;
        }
        return null;
    }

    /**
     * 获取兴趣
     */
    public static List<Interest> getInterestList(String json) {
        // Keeps only interests whose type is 1; the others are parsed and dropped. A parse error
        // returns the interests kept so far.
        List<Interest> mList = new ArrayList<Interest>();
        try {
            if (json != null && !json.equals("") && json.contains("message")) {
                JSONObject jo = new JSONObject(json);
                if (jo.getString("message") != null && jo.getString("message").contains("成功")) {
                    // The array is read from the interest key here, while getInterestJSON reads
                    // the same structure from data.
                    JSONArray ja = jo.getJSONArray("interest");
                    for (int i = 0; i < ja.length(); i++) {
                        Interest minterest = new Interest();
                        JSONObject jo1 = (JSONObject) ja.opt(i);
                        minterest.setId(jo1.getString("id"));
                        minterest.setLinkiid(jo1.getString("linkiid"));
                        minterest.setInterest(jo1.getString("interest"));
                        minterest.setType(jo1.getString("type"));
                        minterest.setDtime(jo1.getString("dtime"));
                        if (minterest.getType() != null && minterest.getType().equals("1")) {
                            mList.add(minterest);
                        }

                    }
                } else {
                    mList = null;
                }

            } else {
                mList = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null comes back for empty input or a reply without 成功; an empty list means the reply had
        // no type 1 interests.
        return mList;
    }

    /**
     * 处理通过WX登录的JSON
     *
     * @return 0 为错误 ；1 正常 ； 2 只需要获取Linkiid 值
     */
    public static int getWXJson(String json) {
        // Return codes: 0 when nothing was recognised or parsing failed, 1 when a full userinfo
        // record was copied, 2 when only a top-level linkiid was copied.
        int i = 0;
        try {
            if (json != null && !json.equals("")) {
                // The contains checks run on the raw text, so linkiid appearing anywhere in the
                // reply lets the userinfo branch go on to read userinfo.linkiid.
                if (json.contains("userinfo")) {
                    JSONObject jo = new JSONObject(json);
                    JSONObject jo1 = jo.getJSONObject("userinfo");
                    if (json.contains("linkiid")) {
                        // Fields are copied straight into the shared user from Constant. If a
                        // later key is missing, the fields already written stay set and the method
                        // returns 0.
                        Constant.getUser().setLinkiid(jo1.getString("linkiid"));
                        Constant.getUser().setNickname(jo1.getString("name"));
                        Constant.getUser().setIcon(jo1.getString("image"));
                        // A gender of 1 maps to 男; any other value maps to 女.
                        if (jo1.getString("gender") != null && jo1.getString("gender").equals("1")) {
                            Constant.getUser().setSex("男");
                        } else {
                            Constant.getUser().setSex("女");

                        }

                        Constant.getUser().setSource(jo1.getString("source"));
                        Constant.getUser().setTel(jo1.getString("tel"));
                        Constant.getUser().setAccess_token(jo1.getString("access_token"));
                        Constant.getUser().setCode(jo1.getString("code"));
                        Constant.getUser().setState(jo1.getString("state"));
                        Constant.getUser().setLang(jo1.getString("lang"));
                        Constant.getUser().setCountry(jo1.getString("country"));
                        Constant.getUser().setOpenid(jo1.getString("openid"));
                        Constant.getUser().setUnionid(jo1.getString("unionid"));
                        i = 1;
                    }

                } else {
                    // Without a userinfo object, linkiid is read from the top level of the reply.
                    JSONObject jo = new JSONObject(json);

                    if (json.contains("linkiid")) {
                        Constant.getUser().setLinkiid(jo.getString("linkiid"));
                        i = 2;
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return i;
    }

    /**
     * 通过JSON数据处理消息
     */
    public static List<Msg> getMSGJson(String josn) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        List<Msg> mList = new ArrayList<Msg>();
        try {
            // The text is parsed without an empty check, so text that does not parse raises
            // JSONException and the method returns the still-empty list.
            JSONObject jsonObject = new JSONObject(josn);
            // isNull is true both when msgs is absent and when it holds JSON null; either case
            // returns null.
            if (jsonObject.isNull("msgs")) {
                mList = null;
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("msgs");

                // The array is walked from last to first, so the list is in reverse server order;
                // for example, msgs [A, B, C] gives [C, B, A].
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    Msg msg = new Msg();
                    JSONObject jo1 = (JSONObject) jsonArray.opt(i);
                    msg.setLinkiid(jo1.getString("linkiid"));
                    msg.setTitle(jo1.getString("title"));
                    msg.setContext(jo1.getString("context"));
                    msg.setImage(jo1.getString("image"));
                    msg.setMessageID(jo1.getString("messageID"));
                    // Each parsed message starts as unread, regardless of what the server sent.
                    msg.setIsread("0");
                    msg.setTtime(jo1.getString("ttime"));
                    mList.add(msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a parse error, the messages added before the failing element are returned.
        return mList;
    }

    /**
     * 通过JSON数据处理欢迎图片
     */
    public static List<String> getWelcomePicJson(String josn) {
        // No text, or text that is not JSON, gives an empty list, while a JSON reply without a
        // success message gives null. On a parse error part way through, the pictures read so far
        // are returned.
        List<String> PicList = new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(josn == null ? "" : josn);
            if (josn != null && !josn.equals("") && josn.contains("message")) {
                String msg = jsonObject.getString("message");
                if (msg != null && msg.contains("成功")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each picture entry is stored as its toString text, so a non-string entry
                        // is kept in its JSON form.
                        PicList.add(jsonArray.get(i).toString());
                    }
                } else {
                    PicList = null;
                }

            } else {
                PicList = null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return PicList;
    }


    /**
     * 通过JSON数据处理获取Story
     */
    public static List<Story> getStoryFromJSON(String josn, Context context) {
        // Returns null when the text lacks storys. A parse error returns the stories parsed so
        // far, whose hot-count saves have already been started.
        List<Story> sList = new ArrayList<Story>();
        try {
            if (josn != null && !josn.equals("") && josn.contains("storys")) {
                JSONObject jsonObject = new JSONObject(josn);
                JSONArray jsonArray = jsonObject
                        .getJSONArray("storys");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Story story = new Story();
                    JSONObject jo1 = (JSONObject) jsonArray.opt(i);
                    // Each array element must hold both a storyinfo and a storystainfo object;
                    // story text comes from the first and the counts from the second.
                    JSONObject jo2 = jo1.getJSONObject("storyinfo");
                    JSONObject jo3 = jo1.getJSONObject("storystainfo");
                    story.setId(jo2.getString("id"));
                    story.setLinkiid(jo2.getString("linkiid"));
                    story.setName(jo2.getString("name"));
                    story.setContext(jo2.getString("context"));
                    story.setMediatype(jo2.getString("mediatype"));
                    story.setType(jo2.getString("type"));
                    story.setTime(jo2.getString("dtime"));
                    story.setStoryid(jo3.getString("storyid"));
                    story.setBrowscount(jo3.getString("browscount"));
                    story.setHotcount(jo3.getString("hotcount"));
                    story.setSharecount(jo3.getString("sharecount"));
                    story.setTitle(jo2.getString("title"));
                    story.setImage(jo2.getString("usrimage"));
                    // media 为 JSON 数组字符串，去掉括号、转义和引号后按逗号拆分
                    String str = jo2.getString("media")
                            .replace("[", "").replace("\\", "")
                            .replace("]", "").replace("\"", "");
                    // An empty media text gives a one-element array whose only element is null.
                    if (str == null || str.equals("")) {
                        story.setMedia(new String[1]);
                    } else {
                        // For example, media ["a.jpg","b.jpg"] becomes a.jpg,b.jpg after the
                        // removals above and splits into two names.
                        if (str.contains(",")) {
                            String[] s = str.split(",");
                            story.setMedia(s);
                        } else if (str.contains(".")) {
                            story.setMedia(new String[]{str});

                        }

                    }
                    // The save runs on its own thread, so the story can be added to the list
                    // before its counts reach the database.
                    saveHotdatabase(story, context);
                    sList.add(story);
                }
            } else {
                sList = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sList;
    }

    /**
     * 保存点赞
     */
    private static void saveHotdatabase(final Story story, final Context context) {
        // A separate thread is started for each story, with no ordering between threads and no
        // wait, so the database writes finish off the caller's thread at an unknown later time.
        new Thread() {
            public void run() {
                // The HotDB helper is obtained inside the thread from the context passed in by
                // getStoryFromJSON.
                HotDB hotinfo = HotDB.getInstance(context);
                // When exists returns false, a row is inserted with both extra columns set to
                // "0". Otherwise only the three counts are updated. Either way the row is keyed by
                // story id and the current user's linkiid.
                if (!hotinfo.exists(story.getStoryid(),
                        Constant.getUser().getLinkiid())) {
                    hotinfo.insert(story.getStoryid(),
                            story.getHotcount(), story
                                    .getSharecount(), story
                                    .getBrowscount(), "0", "0", Constant
                                    .getUser().getLinkiid());
                } else {
                    hotinfo.updateInfo(
                            story.getStoryid(),
                            story.getHotcount(),
                            story.getSharecount(),
                            story.getBrowscount(),
                            Constant.getUser()
                                    .getLinkiid());
                }
            }

        }
                .start();
    }

    /**
     * 获取兴趣
     */
    public static List<Interest> getInterestJSON(String json) {
        // Same parse as getInterestList, except the array key is data and the message must equal
        // 成功 exactly rather than contain it.
        List<Interest> mList = new ArrayList<Interest>();
        try {
            if (json != null && !json.equals("") && json.contains("message")) {
                JSONObject jo = new JSONObject(json);
                if (jo.getString("message") != null && jo.getString("message").equals("成功")) {
                    JSONArray ja = jo.getJSONArray("data");
                    for (int i = 0; i < ja.length(); i++) {
                        Interest minterest = new Interest();
                        JSONObject jo1 = (JSONObject) ja.opt(i);
                        minterest.setId(jo1.getString("id"));
                        minterest.setLinkiid(jo1.getString("linkiid"));
                        minterest.setInterest(jo1.getString("interest"));
                        minterest.setType(jo1.getString("type"));
                        minterest.setDtime(jo1.getString("dtime"));
                        if (minterest.getType() != null && minterest.getType().equals("1")) {
                            mList.add(minterest);
                        }

                    }
                } else {
                    mList = null;
                }

            } else {
                mList = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * 散步历程
     */
    public static List<WalkRecord> getWalkRecordList(String json, WalkRecordDB mrDB) {
        // Each record is inserted when isAdd reports its id absent and updated otherwise. With a
        // null database helper the list is only parsed.
        List<WalkRecord> mList = new ArrayList<WalkRecord>();
        try {
            if (json != null && !json.equals("") && json.contains("message")) {
                JSONObject jo = new JSONObject(json);
                if (jo.getString("message") != null && jo.getString("message").contains("成功")) {
                    JSONArray ja = jo.getJSONArray("data");
                    for (int i = 0; i < ja.length(); i++) {
                        WalkRecord wr = new WalkRecord();
                        JSONObject jo1 = (JSONObject) ja.opt(i);
                        wr.setId(jo1.getString("id"));
                        wr.setLinkiid(jo1.getString("linkiid"));
                        wr.setYear(jo1.getString("year"));
                        wr.setMonth(jo1.getString("month"));
                        wr.setDistance(jo1.getString("distance"));

                        if (mrDB != null) {
                            if (!mrDB.isAdd(wr.getId())) {
                                mrDB.insert(wr);
                            } else {
                                mrDB.updateInfo(wr);
                            }
                        }

                        mList.add(wr);
                    }
                } else {
                    mList = null;
                }
            } else {
                mList = null;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A parse error returns the records read so far, and those records have already been
        // written to the database.
        return mList;
    }

    /**
     * 每月排的榜
     */
    public static List<WalkRank> getWalkRankList(String json, WalkRankDB walkRankDB, WalkRankChildDB mcrDB) {
        // Builds at most one WalkRank from a single reply. A NumberFormatException from the date
        // is caught together with JSON errors, and the list, still empty at that point, is
        // returned.
        List<WalkRank> mList = new ArrayList<WalkRank>();
        List<WalkRankChild> mxList = new ArrayList<WalkRankChild>();
        try {
            if (json != null && !json.equals("") && json.contains("message")) {
                JSONObject jo = new JSONObject(json);
                if (jo != null && jo.getString("message") != null && jo.getString("message").contains("成功")) {
                    WalkRank wr = new WalkRank();
                    wr.setDate(jo.getString("date"));
                    // A date that parses is broken into year, month and day, stored and given its
                    // rank rows; the WalkRank is added to the list either way.
                    if (wr.getDate() != null) {

                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
                                "yyyy");
                        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
                                "MM");

                        SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat(
                                "dd");
                        // The date field holds epoch milliseconds as a decimal string. Year, month
                        // and day are formatted in the device's default time zone, so "0" gives
                        // 1970, 01, 01 in UTC but 1969, 12, 31 in a zone west of UTC. Any other
                        // date ends the parse as a JSON error does.
                        long times = new Long(wr.getDate());
                        Date rankDate = new Date(times);
                        wr.setYear(simpleDateFormat1.format(rankDate));
                        wr.setMonth(simpleDateFormat2.format(rankDate));
                        wr.setDay(simpleDateFormat3.format(rankDate));
                        if (walkRankDB != null) {
                            // The rank header row is only inserted when its date is absent; an
                            // existing date is left unchanged.
                            if (!walkRankDB.isAdd(wr.getDate())) {
                                walkRankDB.insert(wr);
                            }

                        }
                        // The whole reply is serialised and parsed again by getWalkRankNew, which
                        // reads data.ranks and data.personalrank and stores each row under this
                        // date.
                        mxList = getWalkRankNew(jo.toString(), mcrDB, wr.getDate());
                        wr.setWrList(mxList);
                    }

                    mList.add(wr);
                } else {
                    mList = null;
                }
            } else {
                mList = null;
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * 获取每月精确排的榜
     */
    public static List<WalkRankChild> getWalkRankNew(String json, WalkRankChildDB mcrDB, String date) {
        // Parses data.ranks and then data.personalrank without checking the message field. A
        // missing key ends the parse and returns the rows read so far.
        List<WalkRankChild> mList = new ArrayList<WalkRankChild>();
        try {
            JSONObject jom = new JSONObject(json);
            JSONObject jo = jom.getJSONObject("data");
            WalkRankChild mc;
            JSONArray ja = jo.getJSONArray("ranks");
            for (int i = 0; i < ja.length(); i++) {
                mc = new WalkRankChild();
                JSONObject jo1 = (JSONObject) ja.opt(i);
                mc.setDuration(jo1.getString("duration"));
                mc.setDistance(jo1.getString("distance"));
                mc.setRank(jo1.getString("rank"));
                // A name that is JSON null is found in the serialised element and shown as 匿名
                // instead of being read.
                if (jo1.toString().contains("\"name\":null")) {
                    mc.setName("匿名");
                } else {
                    mc.setName(jo1.getString("name"));

                }
                if (mcrDB != null) {
                    // Rows are keyed by date, rank and the current user's linkiid; an existing key
                    // is updated instead of being inserted again.
                    if (!mcrDB.isAdd(date, mc.getRank(), Constant.getUser().getLinkiid())) {
                        mcrDB.insert(mc, date, Constant.getUser().getLinkiid());
                    } else {
                        mcrDB.updateInfo(mc, date, Constant.getUser().getLinkiid());
                    }
                }
                mList.add(mc);
            }
            JSONObject pjo = jo.getJSONObject("personalrank");
            // The personal entry is appended after the ranked rows without checking whether its
            // rank is already listed, unlike getWalkRankChildList, which places it by position.
            if (pjo != null && pjo.getString("name") != null) {
                mc = new WalkRankChild();
                mc.setDuration(pjo.getString("duration"));
                mc.setDistance(pjo.getString("distance"));
                String rank = pjo.getString("rank");
                if (rank != null && rank.length() > 0) {
                    mc.setRank(rank);
                } else {
                    // An empty rank is stored as 匿名, which then also forms part of the database
                    // key.
                    mc.setRank("匿名");
                }

                mc.setName(pjo.getString("name"));
                mc.setLinkiid(pjo.getString("linkiid"));


                if (mcrDB != null) {
                    if (!mcrDB.isAdd(date, mc.getRank(), Constant.getUser().getLinkiid())) {
                        mcrDB.insert(mc, date, Constant.getUser().getLinkiid());
                    } else {
                        mcrDB.updateInfo(mc, date, Constant.getUser().getLinkiid());
                    }
                }

                mList.add(mc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing personalrank object still returns all the ranked rows, because the exception
        // comes after the loop.
        return mList;
    }

    /**
     * 每月少排的榜
     */
    public static List<WalkRank> getWalkRankList(String josn, WalkRankDB walkRankDB) {
        // Reads month headers from ranks, each already split by the server into year, month and
        // day. Dates already stored are not updated.
        List<WalkRank> mList = new ArrayList<WalkRank>();
        try {
            if (josn != null && !josn.equals("") && josn.contains("message")) {
                JSONObject jo = new JSONObject(josn);
                if (jo != null && jo.getString("message") != null && jo.getString("message").contains("成功")) {
                    JSONArray ja = jo.getJSONArray("ranks");
                    for (int i = 0; i < ja.length(); i++) {
                        WalkRank wr = new WalkRank();
                        JSONObject jo1 = (JSONObject) ja.opt(i);
                        wr.setDate(jo1.getString("date"));
                        wr.setYear(jo1.getString("year"));
                        wr.setMonth(jo1.getString("month"));
                        wr.setDay(jo1.getString("day"));
                        if (walkRankDB != null) {
                            if (!walkRankDB.isAdd(wr.getDate())) {
                                walkRankDB.insert(wr);
                            }
                        }

                        mList.add(wr);
                    }
                } else {
                    mList = null;
                }
            } else {
                mList = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * 散步日历的时间
     */
    public static List<WalKRecordChild> getWalkRecordChildList(String json, WalkRecordChildDB mcDB, String year,
                                                               String month) {
        // year and month come from the caller and are stored with each newly inserted row; rows
        // whose id is already stored are left as they are.
        List<WalKRecordChild> mList = new ArrayList<WalKRecordChild>();
        try {
            if (json != null && !json.equals("") && json.contains("message")) {
                JSONObject jo = new JSONObject(json);
                if (jo.getString("message") != null && jo.getString("message").contains("成功")) {
                    JSONArray ja = jo.getJSONArray("data");
                    for (int i = 0; i < ja.length(); i++) {
                        WalKRecordChild wc = new WalKRecordChild();
                        JSONObject jo1 = (JSONObject) ja.opt(i);
                        wc.setId(jo1.getString("id"));
                        wc.setLinkiid(jo1.getString("linkiid"));
                        wc.setPoints(jo1.getString("points"));
                        wc.setDtime(jo1.getString("dtime"));
                        wc.setDistance(jo1.getString("distance"));
                        wc.setPeecount(jo1.getString("peecount"));
                        wc.setShitcount(jo1.getString("shitcount"));
                        wc.setMeetcount(jo1.getString("meetcount"));
                        wc.setDrinkcount(jo1.getString("drinkcount"));
                        wc.setDuration(jo1.getString("duration"));
                        wc.setImageurl(jo1.getString("imageurl"));
                        wc.setPeriodofday(jo1.getString("periodofday"));

                        if (mcDB != null) {
                            if (!mcDB.isAdd(wc.getId())) {
                                mcDB.insert(wc, year, month);
                            }
                        }
                        mList.add(wc);
                    }
                } else {
                    mList = null;
                }
            } else {
                mList = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * 每月少排的榜日历
     */
    public static List<WalkRankChild> getWalkRankChildList(String json, WalkRankChildDB mcrDB, String date) {
        // Same ranking parse as getWalkRankNew, but the message is checked first and the personal
        // entry is placed into the list by its rank.
        List<WalkRankChild> mList = new ArrayList<WalkRankChild>();
        try {
            if (json != null && !json.equals("") && json.contains("message")) {
                JSONObject jom = new JSONObject(json);
                if (jom.getString("message") != null && jom.getString("message").contains("成功")) {
                    WalkRankChild mc;
                    JSONObject jo = jom.getJSONObject("data");
                    JSONArray ja = jo.getJSONArray("ranks");
                    for (int i = 0; i < ja.length(); i++) {
                        mc = new WalkRankChild();
                        JSONObject jo1 = (JSONObject) ja.opt(i);
                        mc.setDuration(jo1.getString("duration"));
                        mc.setDistance(jo1.getString("distance"));
                        mc.setRank(jo1.getString("rank"));
                        // As in getWalkRankNew, a JSON null name is shown as 匿名.
                        if (jo1.toString().contains("\"name\":null")) {
                            mc.setName("匿名");
                        } else {
                            mc.setName(jo1.getString("name"));

                        }
                        if (mcrDB != null) {
                            if (!mcrDB.isAdd(date, mc.getRank(), Constant.getUser().getLinkiid())) {
                                mcrDB.insert(mc, date, Constant.getUser().getLinkiid());
                            } else {
                                mcrDB.updateInfo(mc, date, Constant.getUser().getLinkiid());
                            }
                        }
                        mList.add(mc);
                    }
                    JSONObject pjo = jo.getJSONObject("personalrank");
                    if (pjo != null && pjo.getString("name") != null) {
                        mc = new WalkRankChild();
                        mc.setDuration(pjo.getString("duration"));
                        mc.setDistance(pjo.getString("distance"));
                        String rank = pjo.getString("rank");
                        // An empty rank is replaced by 匿名; a rank that is not a number, 匿名
                        // among them, is appended at the end by the position lookup below.
                        if (rank != null && rank.length() > 0) {
                            mc.setRank(rank);
                        } else {
                            mc.setRank("匿名");
                        }
                        mc.setName(pjo.getString("name"));
                        mc.setLinkiid(pjo.getString("linkiid"));
                        // 个人排名已在榜单内时替换对应位置，否则追加到末尾
                        int position = mc.getRank().matches("\\d{1,9}") ? Integer.parseInt(mc.getRank()) : 0;
                        if (position > 0 && position < mList.size() + 1) {
                            // On replacement only updateInfo is called, so the stored row for this
                            // date and rank takes the personal values.
                            mList.set(position - 1, mc);
                            if (mcrDB != null) {
                                mcrDB.updateInfo(mc, date, Constant.getUser().getLinkiid());
                            }
                        } else {
                            if (mcrDB != null) {
                                if (!mcrDB.isAdd(date, mc.getRank(), Constant.getUser().getLinkiid())) {
                                    mcrDB.insert(mc, date, Constant.getUser().getLinkiid());
                                } else {
                                    mcrDB.updateInfo(mc, date, Constant.getUser().getLinkiid());
                                }
                            }
                            mList.add(mc);
                        }

                    }
                } else {
                    mList = null;
                }
            } else {
                mList = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A parse error after the ranks loop keeps the ranked rows, so callers may get the list
        // without the personal entry.
        return mList;
    }

}
