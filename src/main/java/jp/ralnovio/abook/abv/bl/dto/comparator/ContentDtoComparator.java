/*
 * Orders ContentDto objects by name, kana name or delivery start date, chosen in the constructor,
 * with the direction applied after a shared null-aware comparison.
 */
package jp.ralnovio.abook.abv.bl.dto.comparator;

import java.util.Comparator;
import java.util.Date;

import jp.ralnovio.abook.abv.bl.acms.type.ContentSortingType;
import jp.ralnovio.abook.abv.bl.data.SortDirection;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;

public class ContentDtoComparator implements Comparator<ContentDto> {
    private SortDirection sortDirection;
    private ContentSortingType contentSortingType;

    /**
     * Both settings stay fixed for the comparator's lifetime.
     */
    public ContentDtoComparator(ContentSortingType contentSortingType, SortDirection sortDirection) {
        this.contentSortingType = contentSortingType;
        this.sortDirection = sortDirection;
    }

    /**
     *･ContentNameが選択されている場合は、ContentNameで振り分け<br>
     *･ContentNameKanaが選択されている場合は、ContentNameKanaで振り分け<br>
     *･DeliveryStartDateが選択されている場合は、DeliveryStartDateで振り分け<br>
     *･それ以外は振り分けを行わない<br>
     *
     */
    @Override
    public int compare(ContentDto content1, ContentDto content2) {
        int result = 0;
        // Sort types other than the three cases leave result at 0, so every pair counts as equal
        // and a stable sort keeps the input order; a null sort type makes the switch throw
        // NullPointerException.
        switch (contentSortingType) {
            case ContentName:
                result = this.compareContentName(content1.contentName, content2.contentName);
                break;
            case ContentNameKana:
                result =  this.compareContentNameKana(content1.contentNameKana, content2.contentNameKana);
                break;
            case DeliveryStartDate:
                result = this.compareDeliveryStartDate(content1.deliveryStartDate, content2.deliveryStartDate);
                break;
        }
        return result;
    }

    private int compareContentName(String contentName1, String contentName2) {
        return this.compareTo(contentName1, contentName2);
    }

    private int compareContentNameKana(String contentNameKana1, String contentNameKana2) {
        return this.compareTo(contentNameKana1, contentNameKana2);
    }

    private int compareDeliveryStartDate(Date deliveryStartDate1, Date deliveryStartDate2) {
        return this.compareTo(deliveryStartDate1, deliveryStartDate2);
    }

    /**
     * それぞれのプロパティ同士でcompareTo()を行い、結果を返す
     */
    @SuppressWarnings("unchecked")
    private int compareTo(Object object1, Object object2) {
        int result = 0;

        // The null checks return before the direction is applied, so null values sort first in
        // both ascending and descending order.
        if (object1 == null && object2 == null) {
            return 0;
        }
        if (object1 == null) {
            return -1;
        }
        if (object2 == null) {
            return 1;
        }

        // Strings compare by their char values; a pair of differing types, such as a String and a
        // Date, leaves result at 0.
        if (object1 instanceof String && object2 instanceof String) {
            result = ((String) object1).compareTo((String) object2);
        } else if (object1 instanceof Date && object2 instanceof Date) {
            result = ((Date) object1).compareTo((Date) object2);
        }

        // Descending negates the result: "b" against "a" gives a positive value ascending and a
        // negative one under DESC.
        return  sortDirection == SortDirection.DESC ? (result * -1) : result;
    }
}
