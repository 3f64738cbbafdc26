/*
 * Reads the app's asset formats. Two XML lists are pulled into Pet and Pettype objects, and two
 * "key=value" text files are loaded into MontionDB and IndexDB. getActions joins the two tables:
 * IndexDB gives how many sentences an action number has, and MontionDB holds each sentence under a
 * key built from that number and a sentence index. The static flags record which text file has
 * finished loading.
 */
package com.belvafen.test;

import android.content.Context;
import android.util.Xml;

import com.belvafen.db.IndexDB;
import com.belvafen.db.MontionDB;
import com.belvafen.eneity.Montion;
import com.belvafen.eneity.Pet;
import com.belvafen.eneity.Pettype;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析assets中的宠物列表(petlist.xml)、品种列表(petlistnew.xml)和动作文件(motiontext.txt, motionindex.txt)
 */
public class XMLParser {

	/** motiontext.txt / motionindex.txt 已读入数据库 */
	public static boolean motionTextLoaded, motionIndexLoaded;

	// 动作编号no的第i句话: D000-Y000-S000-G000-W000-T000-P000-O000-K0001-A000no-L000i
	private static final String ACTION_HEAD = "D000-Y000-S000-G000-W000-T000-P000-O000-K0001-A";

	/** <pet name="" image="" gif="" text=""/> */
	public static List<Pet> readPetXML(InputStream is) throws XmlPullParserException, IOException {
		List<Pet> list = new ArrayList<Pet>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		// Walks every event up to END_DOCUMENT; only START_TAG events named pet become entries,
		// and a missing attribute comes back as null.
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			if (e == XmlPullParser.START_TAG && "pet".equals(parser.getName())) {
				Pet pet = new Pet();
				pet.setName(parser.getAttributeValue(null, "name"));
				pet.setImage(parser.getAttributeValue(null, "image"));
				pet.setGif(parser.getAttributeValue(null, "gif"));
				pet.setText(parser.getAttributeValue(null, "text"));
				list.add(pet);
			}
		}
		is.close();
		return list;
	}

	/** <pettype title="" flag="1NN"/>，NN为百科id */
	public static List<Pettype> readPettypeXML(InputStream is) throws XmlPullParserException, IOException {
		List<Pettype> list = new ArrayList<Pettype>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			if (e == XmlPullParser.START_TAG && "pettype".equals(parser.getName())) {
				Pettype pettype = new Pettype();
				pettype.setTitle(parser.getAttributeValue(null, "title"));
				pettype.setFlag(parser.getAttributeValue(null, "flag"));
				list.add(pettype);
			}
		}
		is.close();
		return list;
	}

	/**
	 * type 1: motiontext.txt 每行"动作=话"存入MontionDB；type 2: motionindex.txt 每行"动作编号=话的条数"存入IndexDB
	 */
	public static void readMotionindex(InputStream is, int type, Context context) throws IOException {
		MontionDB montionDB = new MontionDB(context);
		IndexDB indexDB = new IndexDB(context);
		// Only the table chosen by type is emptied, so reloading one file leaves the other table
		// as it was.
		if (type == 1) {
			montionDB.clearData();
		} else {
			indexDB.clearData();
		}
		BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		String line;
		while ((line = br.readLine()) != null) {
			// Limit 2 splits at the first '=' only, so a sentence may itself contain '='; lines
			// without any '=' are skipped.
			String[] s = line.split("=", 2);
			if (s.length < 2) {
				continue;
			}
			if (type == 1) {
				montionDB.insert(s[0].trim(), s[1].trim());
			} else {
				indexDB.insert(s[0].trim(), s[1].trim());
			}
		}
		br.close();
		if (type == 1) {
			motionTextLoaded = true;
		} else {
			motionIndexLoaded = true;
		}
	}

	/** 项圈的动作编号对应的动作和话，随机取一句；没有时返回null */
	public static Montion getActions(Context context, String no) {
		String count = new IndexDB(context).select(no);
		if (count == null) {
			return null;
		}
		// For example, no "12" with count "3" gives ACTION_HEAD + "0012-L000" + a random 1..3,
		// such as "...A0012-L0002". nextInt(count) + 1 keeps the index within 1..count. A
		// non-numeric no or count throws NumberFormatException.
		String action = ACTION_HEAD + String.format("%04d", Integer.parseInt(no)) + "-L"
				+ String.format("%04d", new Random().nextInt(Integer.parseInt(count)) + 1);
		Montion montion = new MontionDB(context).select(action);
		// A Montion whose action is null counts as no sentence and is returned as null.
		return montion.getAction() == null ? null : montion;
	}
}
