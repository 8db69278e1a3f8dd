/*
 * Exercises the SQLite schema that StandardSQLiteOpenHelper creates. Before each test the schema
 * is opened through the DBConnector singleton, and after each test ABVDataCache is cleared. Tests
 * write through DAOs from AbstractDao.getDao and read back through DAOs or through logic objects
 * from AbstractLogic.getLogic. The checks cover round-tripped dates, page ordering and text
 * search, partial and full deletes, sign-out state, service-option caching and reading-log timing.
 * Because DBConnector and ABVDataCache are shared singletons, these setup and teardown steps are
 * what keep one test's state out of the next.
 */
package jp.ralnovio.abook.abv.bl.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.ralnovio.abook.abv.bl.acms.type.LoginStatus;
import jp.ralnovio.abook.abv.bl.acms.type.RequirePasswordChangeCode;
import jp.ralnovio.abook.abv.bl.common.db.impl.StandardSQLiteOpenHelper;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentPageDao;
import jp.ralnovio.abook.abv.bl.data.dao.ContentReadingLogDao;
import jp.ralnovio.abook.abv.bl.data.dao.MemberInfoDao;
import jp.ralnovio.abook.abv.bl.data.dao.OperationDao;
import jp.ralnovio.abook.abv.bl.data.dao.PushMessageDao;
import jp.ralnovio.abook.abv.bl.data.dao.ServiceOptionDao;
import jp.ralnovio.abook.abv.bl.dto.ContentDto;
import jp.ralnovio.abook.abv.bl.dto.ContentPageDto;
import jp.ralnovio.abook.abv.bl.dto.ContentReadingLogDto;
import jp.ralnovio.abook.abv.bl.dto.MarkingSettingDto;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.dto.OperationDto;
import jp.ralnovio.abook.abv.bl.dto.PushMessageDto;
import jp.ralnovio.abook.abv.bl.dto.ServiceOptionDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContentReadingLogLogic;
import jp.ralnovio.abook.abv.bl.logic.ContractLogic;
import jp.ralnovio.abook.abv.bl.logic.MarkingLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;

/**
 * The DB layer on the schema StandardSQLiteOpenHelper creates, used through the app's DAOs and logic.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void openDatabase() {
        // as Initializer.initDB does
        DBConnector.getInstance().setSqlLiteOpenHelper(new StandardSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "ABVJE", DatabaseVersions.Ver1_4_0));
    }

    @After
    public void clearCache() {
        // Without this, cached member info and service options from one test would be visible in
        // the next, for example to getMemberInfo after sign-out.
        ABVDataCache.getInstance().removeCache();
    }

    @Test
    public void firstOpenCreatesSchemaWithMarkingSettings() {
        assertTrue(DBConnector.getInstance().isOpen());
        assertEquals(DatabaseVersions.Ver1_4_0, DBConnector.getInstance().getDatabase().getVersion());

        MarkingLogic logic = AbstractLogic.getLogic(MarkingLogic.class);
        List<MarkingSettingDto> settings = logic.getMarkingSettingList();
        // A freshly created schema already holds three marking settings without any insert.
        assertEquals(3, settings.size());

        // Sets setting 1 to color 0xFF00FF00 and width 12; the loop checks only id 1, and a
        // non-null updateDate shows that the update stamps the row.
        logic.updateMarkingSetting(1, 0xFF00FF00, 12);
        for (MarkingSettingDto dto : logic.getMarkingSettingList()) {
            if (dto.markingSettingId == 1) {
                assertEquals(0xFF00FF00, dto.color);
                assertEquals(12, dto.width);
                assertNotNull(dto.updateDate);
            }
        }
    }

    @Test
    public void contentAndPagesAreStoredSearchedAndDeleted() {
        ContentDao contentDao = AbstractDao.getDao(ContentDao.class);
        ContentPageDao pageDao = AbstractDao.getDao(ContentPageDao.class);

        ContentDto content = new ContentDto();
        content.contentId = 101;
        content.contentName = "Manual";
        content.contentType = "pdf";
        content.allPageNum = 3;
        content.metaVersion = 2;
        content.deliveryStartDate = new Date(1700000000000L);
        contentDao.insertContent(content);

        // Pages are inserted in the order 3, 1, 2, so getContentPages returning 1 first and 3 last
        // proves it sorts by page number rather than by insertion order.
        for (int page : new int[] {3, 1, 2}) {
            ContentPageDto dto = new ContentPageDto();
            dto.contentId = 101;
            dto.pageNum = page;
            dto.pageText = page == 2 ? "pump valve check" : "page " + page;
            pageDao.insertContentPages(dto);
        }

        ContentDto stored = contentDao.getContent(101);
        assertEquals("Manual", stored.contentName);
        assertEquals(2, stored.metaVersion);
        assertEquals(new Date(1700000000000L), stored.deliveryStartDate);
        // equalsVersion is compared against the object that was inserted, so the version fields
        // survive the round trip.
        assertTrue(stored.equalsVersion(content));

        List<ContentPageDto> pages = pageDao.getContentPages(101);
        assertEquals(3, pages.size());
        assertEquals(1, pages.get(0).pageNum);
        assertEquals(3, pages.get(2).pageNum);
        // The search for "valve" matches only page 2, whose text is "pump valve check".
        assertEquals(2, pageDao.getContentPages(101, "valve").get(0).pageNum);
        assertEquals("pump valve check", pageDao.getContentPageText(101, 2));

        // keeps the content row but drops its pages
        contentDao.deleteContent(101L, false);
        assertTrue(pageDao.getContentPages(101).isEmpty());
        assertNotNull(contentDao.getContent(101));

        // With true, the content row itself is removed too, so getContent then returns null.
        contentDao.deleteContent(101L, true);
        assertNull(contentDao.getContent(101));
    }

    @Test
    public void memberInfoSavedAtLoginIsLoadedAndSignedOut() throws Exception {
        MemberInfoDto dto = new MemberInfoDto();
        dto.sid = "SID-1";
        dto.loginId = "worker01";
        dto.memberName = "Worker One";
        dto.password = "hash";
        dto.loginStatus = LoginStatus.LoggedIn.statusCode();
        dto.lastLoginDate = new Date(1700000000000L);
        dto.requiredPasswordChange = RequirePasswordChangeCode.Required;
        AbstractDao.getDao(MemberInfoDao.class).insertMemberInfo(dto);
        AbstractLogic.getLogic(ContractLogic.class).initializeUrlPath("tenant");

        UserAuthenticateLogic logic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
        MemberInfoDto loaded = logic.getMemberInfo();
        assertEquals("SID-1", loaded.sid);
        assertEquals("worker01", loaded.loginId);
        assertEquals(new Date(1700000000000L), loaded.lastLoginDate);
        assertEquals(RequirePasswordChangeCode.Required, loaded.requiredPasswordChange);
        // Loading member info also puts it into ABVDataCache, which signoutUser then clears.
        assertEquals("worker01", ABVDataCache.getInstance().getMemberInfo().loginId);

        logic.signoutUser();
        assertNull(ABVDataCache.getInstance().getMemberInfo());
        assertNull(logic.getMemberInfo());
        // Sign-out keeps the member row but with LoggedOut status, so it can still be found by
        // that status.
        assertEquals("worker01", logic.findMemberInfoByLoginStatus(LoginStatus.LoggedOut).loginId);
    }

    @Test
    public void syncFlagIsSavedForOperationWithoutContent() {
        OperationDao dao = AbstractDao.getDao(OperationDao.class);
        OperationDto operation = new OperationDto();
        operation.operationId = 105L;
        operation.operationName = "Site 360 view";
        // The operation is inserted with no content; the flag update must still report success and
        // persist.
        dao.insert(operation);

        assertTrue(dao.updateNeedSyncFlg(105, true));
        assertTrue(dao.getOperation(105).needSyncFlg);
    }

    @Test
    public void storedPushMessageIsFoundBySendDate() {
        OperationDto operation = new OperationDto();
        operation.operationId = 101L;
        operation.operationName = "Daily inspection";
        // Operation 101 is stored before the push message that refers to it.
        AbstractDao.getDao(OperationDao.class).insert(operation);
        PushMessageDao dao = AbstractDao.getDao(PushMessageDao.class);
        PushMessageDto message = new PushMessageDto();
        message.pushMessageId = 1L;
        message.operationId = 101L;
        message.pushSendDate = new Date(1700000000000L);
        message.pushMessage = "Please start the work.";
        dao.insert(message);

        // selectChat finds the message by message id, operation id and the exact send date that
        // was stored.
        assertEquals("Please start the work.", dao.selectChat(1L, 101L, new Date(1700000000000L)).pushMessage);
    }

    @Test
    public void serviceOptionsAreReloadedFromDatabase() {
        ServiceOptionDao dao = AbstractDao.getDao(ServiceOptionDao.class);
        // Existing options are cleared first, so only the two inserted here are present.
        dao.deleteServiceOptions();
        dao.insertServiceOptions(Arrays.asList(new ServiceOptionDto(14, "noAuthDelete", "Y"), new ServiceOptionDto(23, "forceLogin", "N")));

        // The cache is reloaded from the table, after which "noAuthDelete" = "Y" must read as true
        // and "forceLogin" = "N" as false through ContractLogic.
        ABVDataCache.getInstance().refreshServiceOptions();
        ContractLogic contract = AbstractLogic.getLogic(ContractLogic.class);
        assertTrue(ABVDataCache.getInstance().serviceOption.isNoAuthDelete());
        assertTrue(contract.isDeleteNoAuthContent());
        assertFalse(contract.getForceLoginPeriodically());
    }

    @Test
    public void readingLogIsResumedAfterPause() {
        ContentReadingLogLogic logic = AbstractLogic.getLogic(ContentReadingLogLogic.class);
        int first = logic.startContentReadLog(7);
        logic.pauseContentReadLog(7);
        // Starting a paused content again returns its existing log id, while a different content
        // (8) gets the next id, first + 1.
        assertEquals(first, logic.startContentReadLog(7));
        assertEquals(first + 1, logic.startContentReadLog(8));
    }

    @Test
    public void readingLogEndedAfterPauseKeepsPausedDuration() {
        ContentReadingLogLogic logic = AbstractLogic.getLogic(ContentReadingLogLogic.class);
        ContentReadingLogDao dao = AbstractDao.getDao(ContentReadingLogDao.class);
        logic.startContentReadLog(9);
        ContentReadingLogDto log = dao.getContentReadingLog(9);
        // resumeDate is backdated by 10,000 ms, so the time counted up to the pause is 10 seconds;
        // the assert below shows that duration is kept in whole seconds.
        log.resumeDate = new Date(System.currentTimeMillis() - 10000L);
        dao.updateContentReadingLog(log);
        logic.pauseContentReadLog(9);
        logic.endContentReadLog(9);
        // Ending after a pause must keep the 10 s counted up to the pause, without adding the time
        // elapsed since.
        assertEquals(10, dao.getContentReadLogs().get(0).duration);
    }
}
