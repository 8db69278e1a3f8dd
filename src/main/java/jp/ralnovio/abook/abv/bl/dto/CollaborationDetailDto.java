/*
 * Stores one co-sighting detail row with its parent collaboration id, type and duration, keyed by
 * collaborationDetialId.
 */
package jp.ralnovio.abook.abv.bl.dto;

/**
 * Co-sighting詳細DTO
 *
 */
public class CollaborationDetailDto extends AbstractDto {
    // Values table
    public Integer collaborationDetialId; //co-sighting詳細のID
    public Integer collaborationId;       //co-sightingのID
    public Integer collaborationType;     //co-sightingのタイプ
    public String collaborationDuration;  //co-sightingのduration

    @Override
    public Object[] getInsertValues() {
        return new Object[]{
            collaborationDetialId,
            collaborationId,
            collaborationType,
            collaborationDuration
        };
    }

    /**
     * Puts the duration first and the detail id last; moving either one changes which value sits
     * at which position.
     */
    @Override
    public Object[] getUpdateValues() {
        return new Object[]{
                collaborationDuration,
                collaborationId,
                collaborationType,
                collaborationDetialId
        };
    }

    @Override
    public String[] getKeyValues() {
        // A detail id of 8 yields {"8"}.
        return new String[]{
                "" + collaborationDetialId
        };
    }
}
