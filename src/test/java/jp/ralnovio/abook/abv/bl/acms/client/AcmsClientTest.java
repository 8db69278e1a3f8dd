/*
 * Runs AcmsClient against an AcmsServer that is started once for the class on a local port. Before
 * each test, the ACMS and download addresses of the shared ABVEnvironment singleton are pointed at
 * that server. The network tests log in through newAppStoreLogin to get a session id, then pass
 * that sid inside parameter objects to list operations, categories and content versions or to
 * download a zip. One test parses ProcessDataJSON from a literal string without the server.
 * Another asks RepoClient for the site addresses by host and port.
 */
package jp.ralnovio.abook.abv.bl.acms.client;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.ralnovio.abook.abv.bl.acms.client.json.CategoriesJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.CmsUrlJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.ContentVersionsJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.OperationListJSON;
import jp.ralnovio.abook.abv.bl.acms.client.json.ProcessDataJSON;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AcmsParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.CategoriesParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.FetchDateParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.GetContentParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.NewAppStoreLoginParameters;
import jp.ralnovio.abook.abv.bl.acms.type.AcmsApis;
import jp.ralnovio.abook.abv.bl.acms.type.ContentZipType;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.db.impl.StandardSQLiteOpenHelper;
import jp.ralnovio.abook.abv.bl.common.nw.PCNetworkAdapter;
import jp.ralnovio.abook.abv.bl.data.DBConnector;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.repo.RepoClient;
import jp.ralnovio.adf.net.http.HttpDownloadNotification;
import jp.ralnovio.adf.net.http.HttpDownloadState;
import jp.ralnovio.adf.net.http.HttpFileDownloader;
import standin.acms.AcmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * AcmsClient がパラメータ・JSONクラスを通じてコンテンツサーバ（スタンドイン）とやり取りする。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AcmsClientTest {

    /**
     * Started once in startServer and shared by every test; tests read its baseUrl and port from
     * here.
     */
    private static AcmsServer server;
    private AcmsClient client;

    @BeforeClass
    public static void startServer() {
        server = AcmsServer.start();
    }

    @Before
    public void setUp() {
        // Initializer.initDB と同じくアプリのDBを開く（ログイン中のメンバー情報の更新に使う）
        DBConnector.getInstance().setSqlLiteOpenHelper(new StandardSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "ABVJE", 42));
        ABVEnvironment env = ABVEnvironment.getInstance();
        // Both addresses point at the same server, so content zips are downloaded from it as well
        // as API calls.
        env.acmsAddress = server.baseUrl();
        env.downloadServerAddress = server.baseUrl();
        env.networkAdapter = new PCNetworkAdapter();
        // The adapter passed here is the same instance stored on the environment just above.
        client = AcmsClient.getInstance("test", env.networkAdapter);
    }

    private MemberInfoDto login(String loginId, String password) throws Exception {
        // Only the login id and password vary between tests; the returned MemberInfoDto is where
        // the tests read sid and loginId.
        return client.newAppStoreLogin(new NewAppStoreLoginParameters("test", loginId, password, 3, "1.0.0", 3, "token", "00-00-5E-00-53-01"), new MemberInfoDto());
    }

    @Test
    public void wrongPasswordIsRefusedWithLoginCode() throws Exception {
        try {
            login("user01", "wrong");
            fail("login with a wrong password succeeded");
        } catch (AcmsException e) {
            // A wrong password must surface as an AcmsException carrying code S_E_ACMS_0403, HTTP
            // status 403 and the server's code L001 as its message, rather than as a returned
            // member.
            assertEquals(ABVExceptionCode.S_E_ACMS_0403, e.getCode());
            assertEquals(403, e.getHttpStatus());
            assertEquals("L001", e.getMessage());
        }
    }

    @Test
    public void loginThenListsAndDownloadsContentInfo() throws Exception {
        MemberInfoDto member = login("user01", "pass01");
        assertNotNull(member.sid);
        assertEquals("user01", member.loginId);
        assertTrue(client.checkSid(member.sid));
        // checkSid must also answer false for an id the server never issued, not only true for the
        // real one.
        assertFalse(client.checkSid("no-such-sid"));

        OperationListJSON operations = client.getOperationList(new AcmsParameters(member.sid));
        assertFalse(operations.operationList.isEmpty());

        // A null second argument still yields a non-empty category list from this server.
        CategoriesJSON categories = client.category(new CategoriesParameters(member.sid, null));
        assertFalse(categories.categoryList.isEmpty());

        ContentVersionsJSON versions = client.contentVersion(new FetchDateParameters(member.sid, null));
        assertFalse(versions.contentVersions.isEmpty());
        // The first listed content's id drives the download below.
        long contentId = versions.contentVersions.get(0).contentId;

        File zip = File.createTempFile("ContentInfo_", ".zip");
        // The temp file is deleted right after creation so that the download creates it itself;
        // length() > 0 then proves data arrived rather than an empty file left from
        // createTempFile.
        zip.delete();
        // The returned handle is joined for at most 10 s, so a hung download fails on the length
        // check instead of hanging the test.
        client.getContentInfoAsync(new GetContentParameters(contentId, member.sid, ContentZipType.ContentInfo), zip.getPath(), null, contentId).join(10000);
        assertTrue(zip.length() > 0);
    }

    @Test
    public void asyncDownloadWithoutFileSizeFirstFinishes() throws Exception {
        MemberInfoDto member = login("user01", "pass01");
        File zip = File.createTempFile("content", ".zip");
        final List<HttpDownloadState> states = new ArrayList<>();
        // Builds the ContentDownload URL for content id 2 and hands it straight to
        // HttpFileDownloader, bypassing AcmsClient; the observer records each notification's state
        // in order.
        HttpFileDownloader downloader = new HttpFileDownloader(AcmsApis.getDownloadUrl(server.baseUrl(), "test", 2L, member.sid, ContentZipType.ContentDownload),
                zip.getPath(), 0L, new Observer() {
            @Override public void update(Observable o, Object arg) { states.add(((HttpDownloadNotification) arg).getDownloadState()); }
        }, null);
        // サイズを先に問い合わせないと大きさは分からないが、最後まで受けたら完了になる
        downloader.setRequireFileSizeFirst(false);
        downloader.downloadAsync().join(10000);
        assertEquals(HttpDownloadState.finished, downloader.getState());
        // The last state the observer saw must also be finished, so the notification path is
        // checked as well as the downloader's own state.
        assertEquals(HttpDownloadState.finished, states.get(states.size() - 1));
        assertTrue(zip.length() > 0);
    }

    @Test
    public void processDataKeepsPhasesAndProcessesWithoutTheirLists() throws Exception {
        // Two processes: PK1 with one phase, and PK2 with no phaseList key at all.
        ProcessDataJSON json = new ProcessDataJSON("{\"processList\": [{\"processKey\": \"PK1\", \"processStatus\": 0,"
                + " \"phaseList\": [{\"phaseNo\": 1, \"phaseStatus\": 1}]}, {\"processKey\": \"PK2\", \"processStatus\": 2}]}");
        assertEquals(2, json.taskDtoList.size());
        assertEquals(1, json.taskDtoList.get(0).phaseList.size());
        // Missing lists come out as empty lists, not null, both for a phase without approvals and
        // for a process without phases.
        assertTrue(json.taskDtoList.get(0).phaseList.get(0).taskReportApprovalDtoList.isEmpty());
        assertTrue(json.taskDtoList.get(1).phaseList.isEmpty());
    }

    @Test
    public void repositoryGivesTheSiteAddresses() throws Exception {
        CmsUrlJSON json = RepoClient.getInstance().getCmsUrl("127.0.0.1:" + server.port, 1001, "test");
        assertEquals(server.baseUrl(), json.url);
        assertNotNull(json.syncWsUrl);
    }
}
