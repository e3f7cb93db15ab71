/*
 * Holds one news item as an ActiveAndroid Model in table_column, and is Serializable so the whole
 * object can be passed along. Each field maps to a column named by a public constant, and most
 * also carry a Jackson JsonProperty name for binding from JSON by key. JsonParser.getColumnList
 * fills the fields by hand and saves each record. The adapters read the title and image URL from
 * it.
 */
package cn.com.quarelor.chinadata_qd.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

@Table(name = "table_column")
public class ColumnObj extends Model implements Serializable {

	/*
	 * 栏目详情
	 */
	public static final String COLUMN_ID = "column_Id";// id 详情页面新闻ID
	public static final String COLUMN_TITLE = "column_Title";// title 详情页面新闻标题
	/**
	 * Same text as CategoryObj.CATEGORY_ID, so both tables have a column of this name.
	 */
	public static final String CATEGORY_ID = "category_Id";// 类目ID
	public static final String COLUMN_DESC = "column_desc"; // description
	public static final String COLUMN_AUTHOR = "column_author"; // author
	public static final String COLUMN_CATEGORY = "column_category"; // category
	public static final String COLUMN_PUBDATE = "column_pubDate"; // pubDate
	public static final String COLUMN_LINK = "column_link"; // link
	public static final String COLUMN_GUID = "column_guid"; // guid
	public static final String COLUMN_PID = "column_pid"; // pid
	public static final String COLUMN_IMG = "column_img"; // Img

	/**
	 * Server news id stored as text, separate from the Model's own numeric id.
	 */
	@Column(name = COLUMN_ID)
	@JsonProperty(value = "id")
	private String column_Id;

	@Column(name = COLUMN_TITLE)
	@JsonProperty(value = "title")
	private String column_Title;

	/**
	 * JsonParser fills this from the caller's newsId rather than from a pid key in the JSON,
	 * although the JsonProperty names pid.
	 */
	@Column(name = COLUMN_PID)
	@JsonProperty(value = "pid")
	private String column_pid;

	/**
	 * The only field without a JsonProperty name; JsonParser sets it to the same newsId it puts in
	 * column_pid.
	 */
	@Column(name = CATEGORY_ID)
	private String category_Id;

	@Column(name = COLUMN_DESC)
	@JsonProperty(value = "description")
	private String column_desc;

	@Column(name = COLUMN_AUTHOR)
	@JsonProperty(value = "author")
	private String column_author;

	@Column(name = COLUMN_CATEGORY)
	@JsonProperty(value = "category")
	private String column_category;

	/**
	 * Publication date is kept as the raw JSON text, with no parsing to a date type.
	 */
	@Column(name = COLUMN_PUBDATE)
	@JsonProperty(value = "pubDate")
	private String column_pubDate;

	@Column(name = COLUMN_LINK)
	@JsonProperty(value = "link")
	private String column_link;

	@Column(name = COLUMN_GUID)
	@JsonProperty(value = "guid")
	private String column_guid;

	/**
	 * PhotoNewsAdapter passes this image URL to the image loader, which also uses it as the key
	 * for first-display fade tracking.
	 */
	@Column(name = COLUMN_IMG)
	@JsonProperty(value = "img")
	private String column_img;

	public String getCategory_Id() {
		return category_Id;
	}

	public void setCategory_Id(String category_Id) {
		this.category_Id = category_Id;
	}

	public String getColumn_img() {
		return column_img;
	}

	public void setColumn_img(String column_img) {
		this.column_img = column_img;
	}

	public String getColumn_Id() {
		return column_Id;
	}

	public void setColumn_Id(String column_Id) {
		this.column_Id = column_Id;
	}

	public String getColumn_link() {
		return column_link;
	}

	public void setColumn_link(String column_link) {
		this.column_link = column_link;
	}

	public String getColumn_Title() {
		return column_Title;
	}

	public void setColumn_Title(String column_Title) {
		this.column_Title = column_Title;
	}

	public String getColumn_desc() {
		return column_desc;
	}

	public void setColumn_desc(String column_desc) {
		this.column_desc = column_desc;
	}

	public String getColumn_pubDate() {
		return column_pubDate;
	}

	public void setColumn_pubDate(String column_pubDate) {
		this.column_pubDate = column_pubDate;
	}

	public String getColumn_category() {
		return column_category;
	}

	public void setColumn_category(String column_category) {
		this.column_category = column_category;
	}

	public String getColumn_author() {
		return column_author;
	}

	public void setColumn_author(String column_author) {
		this.column_author = column_author;
	}

	public String getColumn_guid() {
		return column_guid;
	}

	public void setColumn_guid(String column_guid) {
		this.column_guid = column_guid;
	}

	public String getColumn_pid() {
		return column_pid;
	}

	public void setColumn_pid(String column_pid) {
		this.column_pid = column_pid;
	}
}
