/*
 * Sorts operation group masters by ascending operationGroupMasterLevel, returning only -1, 0 or 1.
 */
package jp.ralnovio.abook.abv.bl.dto.comparator;

import java.util.Comparator;

import jp.ralnovio.abook.abv.bl.dto.OperationGroupMasterDto;

/**
 *OperationGroupMasterのレベル比較クラス<br>
 *レベル順に並べるためのクラス<br>
 *
 */
public class OperationGroupMasterLevelComparator implements Comparator<OperationGroupMasterDto> {

    /**
     * GroupMasterLevelの小さい順に並べる為に使用
     */
    @Override
    public int compare(OperationGroupMasterDto dto1, OperationGroupMasterDto dto2) {
        int result = 0;

        int dto1Level = dto1.operationGroupMasterLevel;
        int dto2Level = dto2.operationGroupMasterLevel;

        // Level 2 against level 5 gives -1, so the lower level sorts first; equal levels give 0
        // and keep their relative order under a stable sort.
        if(dto1Level > dto2Level){
            result = 1;
        }
        else if(dto1Level == dto2Level){
            result = 0;
        }
        else{
            result =  -1;
        }

        return  result;
    }

}
