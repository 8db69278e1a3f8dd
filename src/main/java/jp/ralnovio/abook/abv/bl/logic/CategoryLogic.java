/*
 * Synchronises the local category table with the server. The public entry reads the last update
 * value from member info and asks the server for categories since then; a null value selects a
 * full rebuild and any other value a differential update. Both paths make their changes in one DAO
 * transaction that rolls back and rethrows on failure, and both record the server's update date.
 * Any category with dispOrder -1 refreshes the cached default category before deletions use that
 * ID.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.util.List;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.json.CategoriesJSON;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.CategoriesParameters;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.CategoryDao;
import jp.ralnovio.abook.abv.bl.data.dao.MemberInfoDao;
import jp.ralnovio.abook.abv.bl.dto.CategoryDto;
import jp.ralnovio.adf.util.StringUtil;

/**
 * カテゴリの同期処理を担うロジッククラス
 */
public class CategoryLogic extends AbstractLogic {

    private CategoryDao categoryDao;

    public CategoryLogic() {
        super();
        categoryDao = AbstractDao.getDao(CategoryDao.class);
    }

    /**
     * カテゴリに関してデータ洗い替えを行う。<br>
     */
    public void initializeCategories() throws Exception {
        //最終更新日取得
        String lastUpdateInfor = AbstractDao.getDao(MemberInfoDao.class).getLastUpdateInfor();

        //カテゴリにおける最終更新日をパラメータとしてサーバに送信する。
        CategoriesParameters params = new CategoriesParameters(cache.getMemberInfo().sid, lastUpdateInfor);
        AcmsClient client = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter);
        CategoriesJSON json = client.category(params);
        // Only null takes the full path; an empty string still goes to the differential one.
        if(lastUpdateInfor == null){
            initializeCategories(json);
        } else {
            initializeCategories(json,lastUpdateInfor);
        }
    }

    /**
     * 差分情報でカテゴリを更新し、最終更新日時を更新する
     *
     * @param json
     * @param lastUpdateInfor 最終更新日
     */
    private void initializeCategories(CategoriesJSON json, String lastUpdateInfor) throws Exception {
        //"categoryList"、"dellCategoryList"が共に空の場合は以降の処理を行わない。
        if ((json.categoryList == null || json.categoryList.isEmpty()) && (json.dellCategoryList == null || json.dellCategoryList.isEmpty())) {
            //更新処理を行わない為、最終更新日付のみ更新
            updateLastUpdateDate(json.updateDate);
            return;
        }

        try {
            // Everything from here to the commit, including the last-update date, is undone
            // together by the rollback below.
            categoryDao.beginTransaction();

            CategoryDto tempCategoryDto;

            //カテゴリについて、新規更新情報がある場合更新
            if (json.categoryList != null && !json.categoryList.isEmpty()) {
                for (CategoryDto dto : json.categoryList) {
                    //dispOrder == -1 の場合は、defaultCategoryとして使用するカテゴリIDを更新する。
                     if (dto.dispOrder == -1) {
                        cache.refreshDefaultCategoryId(dto.categoryId);
                    }
                    // lastUpdateInfor cannot be null on this path, so only an empty string inserts
                    // without first looking up the row.
                    if (StringUtil.isNullOrEmpty(lastUpdateInfor)) {
                        categoryDao.insertCategory(dto.categoryId, dto.parentCategoryId, dto.dispOrder, dto.categoryName);
                    } else {
                        //サーバーから取得したcategoryIdがテーブルに存在する場合、カテゴリデータを更新する。
                        //存在していない場合、カテゴリを新しく登録する。
                        tempCategoryDto = categoryDao.getCategory(dto.categoryId);
                        if (tempCategoryDto == null) {
                            categoryDao.insertCategory(dto.categoryId, dto.parentCategoryId, dto.dispOrder, dto.categoryName);
                        } else {
                            // The currently stored parent ID is passed as the last argument, next
                            // to the server's parent ID.
                            categoryDao.updateCategory(dto.categoryId, dto.parentCategoryId, dto.dispOrder, dto.categoryName, tempCategoryDto.parentCategoryId);
                        }
                    }
                    // Paths are regenerated after every single category, so a list of 20
                    // categories triggers 20 regenerations.
                    categoryDao.regenerateCategoryPath();
                }
            }

            //削除対象カテゴリーが存在した場合、削除する
            if (json.dellCategoryList != null && !json.dellCategoryList.isEmpty()) {
                CategoryDto categoryDto;
                int fetchCategoryId = 0;
                int size = json.dellCategoryList.size();
                for (int i = 0; i < size; i++) {
                    //端末に当該カテゴリーが存在する場合のみ削除
                    fetchCategoryId = json.dellCategoryList.get(i);
                    categoryDto = categoryDao.getCategory(fetchCategoryId);
                    // IDs the device does not hold are skipped; deleteCategory also receives the
                    // default category ID, which any dispOrder -1 entry above has already
                    // refreshed.
                    if (categoryDto != null) {
                        categoryDao.deleteCategory(categoryDto, cache.getDefaultCategoryId());
                    }
                }
            }

            updateLastUpdateDate(json.updateDate);

            categoryDao.commit();
        } catch (Exception e) {
            categoryDao.rollback();
            throw e;
        }
    }

    private void initializeCategories(CategoriesJSON json) throws Exception {

        List<CategoryDto> categoryList = json.categoryList;
        // With no categories sent, the full path returns before touching the database or the
        // last-update date, so the next run repeats the full request.
        if (categoryList == null || categoryList.size() == 0) {
            // 新規更新情報が無い場合は何もしない
            return;
        }
        try {
            categoryDao.beginTransaction();

            // This list becomes the set of rows to delete: each server category matched in it is
            // removed, leaving only local rows the server did not send.
            List<CategoryDto> allCategoryList = categoryDao.getAllCategories();

            for (CategoryDto newCategory : categoryList) {
                boolean isExist = false;

                //dispOrder == -1 の場合は、defaultCategoryとして使用するカテゴリIDを更新する。
                if (newCategory.dispOrder ==-1) {
                    cache.refreshDefaultCategoryId(newCategory.categoryId);
                }

                if (allCategoryList != null) {
                    for (CategoryDto oldCategory : allCategoryList) {
                        // Matching relies on CategoryDto.equals, and the break stops at the first
                        // match, so at most one local row is consumed per server category.
                        isExist = newCategory.equals(oldCategory);
                        if (isExist) {
                            // 既にデータベース上に存在しているもの
                            categoryDao.updateCategory(newCategory.categoryId, newCategory.parentCategoryId, newCategory.dispOrder, newCategory.categoryName,
                                    oldCategory.parentCategoryId);
                            // Removing inside the for-each is followed at once by break, so the
                            // iterator is not advanced after the change.
                            allCategoryList.remove(oldCategory);
                            break;
                        }
                    }
                }
                if (!isExist) {
                    // データベース上に存在しないもの
                    categoryDao.insertCategory(newCategory.categoryId, newCategory.parentCategoryId, newCategory.dispOrder, newCategory.categoryName);
                }
            }

            // Paths are rebuilt once here, after every server category has been inserted or
            // updated.
            categoryDao.regenerateCategoryPath();

            // 全件登録後に、取得したカテゴリ情報で改めて更新する
            for (CategoryDto newCategory : categoryList) {
                // Here the new parent ID is given in both parent positions.
                categoryDao.updateCategory(newCategory.categoryId, newCategory.parentCategoryId, newCategory.dispOrder, newCategory.categoryName,
                        newCategory.parentCategoryId);
            }

            // サーバーに存在しないカテゴリを削除
            if (allCategoryList != null) {
                for (CategoryDto oldCategory : allCategoryList) {
                    // Deletion uses the cached default category ID, already refreshed by any
                    // dispOrder -1 category in this run.
                    categoryDao.deleteCategory(oldCategory, cache.getDefaultCategoryId());
                }
            }
            // The sync date is written inside the transaction, so later runs apply only differences
            // and a failure rolls it back together with the category changes.
            updateLastUpdateDate(json.updateDate);
            categoryDao.commit();
        } catch (Exception e) {
            categoryDao.rollback();
            throw e;
        }
    }


    /**
     * カテゴリの最終更新日時を更新。
     * @param lastUpdateDate
     */
    private void updateLastUpdateDate(String lastUpdateDate) {
        AbstractDao.getDao(MemberInfoDao.class).updateLastUpdateInfor(lastUpdateDate);
    }

}
