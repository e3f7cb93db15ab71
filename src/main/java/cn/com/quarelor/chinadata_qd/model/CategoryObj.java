/*
 * Holds one category as an ActiveAndroid Model stored in table_category, and is Serializable so
 * the whole object can be passed along. Each private field maps to a column whose name is given by
 * one of the public constants. The getters and setters only read and write these fields.
 * JsonParser.getFirstNewsList fills and saves these records.
 */
package cn.com.quarelor.chinadata_qd.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "table_category")
public class CategoryObj extends Model implements Serializable {

	/**
	 * Version id checked when a serialized CategoryObj is read back.
	 */
	private static final long serialVersionUID = 1L;

	public static final String CATEGORY_ID = "category_Id";// id

	public static final String CATEGORY_ICON = "category_Icon";// icon

	public static final String CATEGORY_PIC = "category_Pic";// pic

	public static final String CATEGORY_TITLE = "category_Title";// title

	public static final String CATEGORY_URL = "category_Url";// url

	public static final String CATEGORY_TYPE = "category_Type";// type

	public static final String CATEGORY_CTYPE = "category_Ctype";// ctype

	/**
	 * Column for the pid passed into JsonParser.getFirstNewsList, not a field of the JSON.
	 */
	public static final String CATEGORY_PID = "category_Pid";// 顶级栏目ID

	/**
	 * This column is separate from the Model's own numeric id, so category_Id holds the server's
	 * id as text.
	 */
	@Column(name = CATEGORY_ID)
	private String category_Id;

	@Column(name = CATEGORY_ICON)
	private String category_Icon;

	@Column(name = CATEGORY_PIC)
	private String category_Pic;

	@Column(name = CATEGORY_TITLE)
	private String category_Title;

	@Column(name = CATEGORY_URL)
	private String category_Url;

	@Column(name = CATEGORY_CTYPE)
	private String category_Ctype;

	@Column(name = CATEGORY_TYPE)
	private String category_Type;

	@Column(name = CATEGORY_PID)
	private String category_Pid;

	public String getCategory_Id() {
		return category_Id;
	}

	public void setCategory_Id(String category_Id) {
		this.category_Id = category_Id;
	}

	public String getCategory_Icon() {
		return category_Icon;
	}

	public void setCategory_Icon(String category_Icon) {
		this.category_Icon = category_Icon;
	}

	public String getCategory_Pic() {
		return category_Pic;
	}

	public void setCategory_Pic(String category_Pic) {
		this.category_Pic = category_Pic;
	}

	public String getCategory_Title() {
		return category_Title;
	}

	public void setCategory_Title(String category_Title) {
		this.category_Title = category_Title;
	}

	public String getCategory_Url() {
		return category_Url;
	}

	public void setCategory_Url(String category_Url) {
		this.category_Url = category_Url;
	}

	public String getCategory_Ctype() {
		return category_Ctype;
	}

	public void setCategory_Ctype(String category_Ctype) {
		this.category_Ctype = category_Ctype;
	}

	public String getCategory_Type() {
		return category_Type;
	}

	public void setCategory_Type(String category_Type) {
		this.category_Type = category_Type;
	}

	/**
	 * Only the pid accessors are synchronized; the other fields are read and written without
	 * locking.
	 */
	public synchronized String getCategory_Pid() {
		return category_Pid;
	}

	public synchronized void setCategory_Pid(String category_Pid) {
		this.category_Pid = category_Pid;
	}
}
