/*
 * Checks that the chat database ABVJE_COMM, opened at DatabaseVersions.Ver1_4_0, keeps what the
 * chat DAOs write and returns it on read, under Robolectric. Each test installs its own
 * CommunicationSQLiteOpenHelper on the CommunicationDBConnector singleton before taking DAOs from
 * AbstractCommunicationDao.getDao. It then inserts rows and reads them back. The first test checks
 * that a message row is updated and read back with its sender's name. The second checks that a
 * member's group comes back with a path built from the group's parent chain.
 */
package jp.ralnovio.abook.abv.bl.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.ralnovio.abook.abv.bl.common.db.impl.CommunicationSQLiteOpenHelper;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractCommunicationDao;
import jp.ralnovio.abook.abv.bl.data.dao.ChatGroupDao;
import jp.ralnovio.abook.abv.bl.data.dao.ChatMessageDao;
import jp.ralnovio.abook.abv.bl.data.dao.ShopMemberDao;
import jp.ralnovio.abook.abv.bl.dto.ChatGroupDto;
import jp.ralnovio.abook.abv.bl.dto.ChatMessageDto;
import jp.ralnovio.abook.abv.bl.dto.ShopMemberDto;

/**
 * The chat database (ABVJE_COMM) through the chat DAOs.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDatabaseTest {

    @Test
    public void chatMessageIsStoredUpdatedAndReadWithItsSender() {
        // Each test installs the helper itself, before fetching any DAO, rather than relying on
        // connector state left behind by another test.
        CommunicationDBConnector.getInstance().setSqlLiteOpenHelper(new CommunicationSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "ABVJE_COMM", DatabaseVersions.Ver1_4_0));

        ShopMemberDto member = new ShopMemberDto();
        member.shopMemberId = 5;
        member.shopMemberName = "Tanaka";
        member.loginId = "tanaka";
        member.selfFlg = 1;
        // The sender row goes in before the message because the read below expects shopMemberName,
        // which only this member row carries for shopMemberId 5.
        AbstractCommunicationDao.getDao(ShopMemberDao.class).insertShopMember(member);

        ChatMessageDto message = new ChatMessageDto();
        message.chatMessageId = 900;
        message.chatRoomId = 3;
        message.shopMemberId = 5;
        message.loginId = "tanaka";
        message.message = "hello";
        message.messageType = 1;
        message.insertDate = "2024-01-01 10:00:00";
        // The insert stores 2, so the 0 asserted after the read can only have come from the update
        // below.
        message.unreadCount = 2;
        ChatMessageDao dao = AbstractCommunicationDao.getDao(ChatMessageDao.class);
        dao.insertChatMessage(message);

        message.unreadCount = 0;
        assertTrue(dao.updateChatMessage(message));

        // The read is by chatRoomId 3. Exactly one row is expected, which shows the update changed
        // the existing row instead of adding a second one.
        List<ChatMessageDto> list = dao.getChatMessage(3);
        assertEquals(1, list.size());
        assertEquals("hello", list.get(0).message);
        assertEquals("Tanaka", list.get(0).shopMemberName);
        assertEquals(Integer.valueOf(0), list.get(0).unreadCount);
    }

    @Test
    public void memberGroupsAreListedWithTheirPath() {
        CommunicationDBConnector.getInstance().setSqlLiteOpenHelper(new CommunicationSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "ABVJE_COMM", DatabaseVersions.Ver1_4_0));
        ChatGroupDao groupDao = AbstractCommunicationDao.getDao(ChatGroupDao.class);
        // The second argument is the parent id. Group 2 hangs under group 1, and group 1 has
        // parent 0, so the expected path lists names from the root down, joined by " / ".
        groupDao.insertGroup(1, 0, "Head office");
        groupDao.insertGroup(2, 1, "Field team");

        ShopMemberDto member = new ShopMemberDto();
        member.shopMemberId = 6;
        member.shopMemberName = "Suzuki";
        member.loginId = "suzuki";
        // The member is in group 2 only, so exactly one group is expected back.
        member.groupIdList = new ArrayList<>(Arrays.asList(2));
        AbstractCommunicationDao.getDao(ShopMemberDao.class).insertShopMember(member);

        List<ChatGroupDto> groups = groupDao.getUserGroupPathList(6);
        assertEquals(1, groups.size());
        assertEquals(Integer.valueOf(2), groups.get(0).groupId);
        assertEquals("Head office / Field team", groups.get(0).groupPath);
    }
}
