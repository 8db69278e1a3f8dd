/*
 * Converts a category list response into CategoryDto entries, the IDs of deleted categories and
 * the update date. Unlike the archive and push parsers, both lists stay null when their array is
 * absent, so callers can tell an absent list from an empty one.
 */
package jp.ralnovio.abook.abv.bl.acms.client.json;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.JSONValidationException;
import jp.ralnovio.abook.abv.bl.dto.CategoryDto;

import org.json.adf.JSONArray;
import org.json.adf.JSONObject;

/**
 * カテゴリ一覧取得のレスポンス。<br>
 * categoryList:新規・更新カテゴリ、dellCategoryList:削除カテゴリID、updateDate:最終更新日
 */
public class CategoriesJSON extends AcmsCommonJSON {

	public static final String CategoryList = "categoryList";
	public static final String DellCategoryList = "dellCategoryList";
	public static final String UpdateDate = "updateDate";
	public static final String CategoryId = "categoryId";
	public static final String CategoryName = "categoryName";
	public static final String ParentCategoryId = "parentCategoryId";
	public static final String DispOrder = "dispOrder";

	public List<CategoryDto> categoryList;
	public List<Integer> dellCategoryList;
	public String updateDate;

	public CategoriesJSON(String json) throws AcmsException {
		super(json);
	}

	@Override
	protected void parse(JSONObject json) throws JSONValidationException {
		updateDate = getString(json, UpdateDate);

		JSONArray categories = json.optJSONArray(CategoryList);
		if (categories != null) {
			categoryList = new ArrayList<CategoryDto>();
			for (int i = 0; i < categories.length(); i++) {
				// A non-object entry makes getJSONObject throw JSONException, which the base
				// constructor reports as AcmsException.
				JSONObject categoryJson = categories.getJSONObject(i);
				CategoryDto dto = new CategoryDto();
				dto.categoryId = getInt(categoryJson, CategoryId);
				dto.categoryName = getString(categoryJson, CategoryName);
				dto.parentCategoryId = getInt(categoryJson, ParentCategoryId, 0);
				// The value is narrowed to short, so values outside its range wrap; e.g. 70000
				// becomes 4464.
				dto.dispOrder = (short) getInt(categoryJson, DispOrder, 0);
				categoryList.add(dto);
			}
		}

		JSONArray deleted = json.optJSONArray(DellCategoryList);
		if (deleted != null) {
			dellCategoryList = new ArrayList<Integer>();
			for (int i = 0; i < deleted.length(); i++) {
				// Each element must convert to int; otherwise getInt throws JSONException.
				dellCategoryList.add(deleted.getInt(i));
			}
		}
	}
}
