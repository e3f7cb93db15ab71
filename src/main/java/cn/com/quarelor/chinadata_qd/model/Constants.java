package cn.com.quarelor.chinadata_qd.model;

import android.graphics.Bitmap;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Intent keys, server addresses and the state shared between the news and image screens. Every
 * address is built from one server address, read once from the system property portal.server.
 */
public class Constants {

	public static final String SERVER = System.getProperty("portal.server", "http://localhost:8080/");

	public static final String NEWS_ONE_TITLE = "news_one_title";
	public static final String NEWS_ONE_ID = "news_one_id";
	public static final String NEWS_ONE_URL = "news_one_url";
	public static final String NEWS_TWO_TITLE = "news_two_title";
	public static final String NEWS_DESC = "news_desc";
	public static final String COLUMN_FORM = "column_form";
	public static final String KEY_LINK = "key_link";

	/** 首页图片新闻 */
	public static final String IMAGE_NEW_URL = SERVER + "columns?id=5260d09fcbfdb01620000003";
	/** 首页新闻列表 */
	public static final String NANTONG_NEW_URL = SERVER + "columns?id=5260d005cbfdb01620000001";
	/** 一级分类 */
	public static final String NEWS_FIRST_URL = SERVER + "categories?pid=0";
	/** 版本更新 */
	public static final String UPDATE_URL = SERVER + "update.xml";
	/** Appended to a column's url, followed by the page number. */
	public static final String NEWS_SECOND_URLB = "&page=";

	/** The news shown last in NewsDetailActivity. */
	public static ColumnObj selected_new;
	/** Filled from worker threads too, so both lists are synchronized. */
	public static List<Bitmap> now_bitmap_list = Collections.synchronizedList(new ArrayList<Bitmap>());
	public static List<String> now_img_src_list = Collections.synchronizedList(new ArrayList<String>());
	public static String now_img_src;
	public static int click_image_num;

	/** 图片缓存目录 */
	public static final String imgPath = Environment.getExternalStorageDirectory() + "/chinadata_qd/cache/";
	/** 图片下载目录 */
	public static final String imgDownLoadPath = Environment.getExternalStorageDirectory() + "/chinadata_qd/download/";
}
