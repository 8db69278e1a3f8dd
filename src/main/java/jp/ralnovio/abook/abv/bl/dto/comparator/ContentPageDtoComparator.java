/*
 * Sorts content pages by ascending page number by subtracting the second page number from the
 * first.
 */
package jp.ralnovio.abook.abv.bl.dto.comparator;

import java.util.Comparator;

import jp.ralnovio.abook.abv.bl.dto.ContentPageDto;

/**
 *コンテンツpdf比較クラス<br>
 *コンテンツのpdfページをページ番号順に並べるためのクラス<br>
 */
public class ContentPageDtoComparator implements Comparator<ContentPageDto> {

    @Override
    public int compare(ContentPageDto content1, ContentPageDto content2) {
        // Page 3 against page 5 gives -2, so page 3 comes first.
        return content1.pageNum - content2.pageNum;
    }

}
