/*
 * Links a co-sighting id to the chat message it belongs to, keyed by collaborationId.
 */
package jp.ralnovio.abook.abv.bl.dto;

/**
 * Co-sighting DTO
 *
 */
public class CollaborationDto extends AbstractDto {
    // Values table
    public Integer collaborationId;       //Co-sightingID
    public Integer chatMessageId;         //Co-sightingのメッセージID

    @Override
    public Object[] getInsertValues() {
        return new Object[]{
            collaborationId,
            chatMessageId
        };
    }

    /**
     * The update carries only the message id, followed by the key.
     */
    @Override
    public Object[] getUpdateValues() {
        return new Object[]{
                chatMessageId,
                collaborationId
        };
    }

    @Override
    public String[] getKeyValues() {
        return new String[]{
                "" + collaborationId
        };
    }
}
