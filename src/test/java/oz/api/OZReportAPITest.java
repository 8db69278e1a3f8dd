package oz.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The report form job as CheckOZDViewActivity drives it: createViewer with its '#' options, then the
 * temp-save ScriptEx("save", ...) into the task temp directory.
 */
@RunWith(RobolectricTestRunner.class)
public class OZReportAPITest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void openAndTempSaveReport() throws Exception {
        File report = tmp.newFile("report.ozd");
        byte[] data = "ozd-data".getBytes("UTF-8");
        Files.write(report.toPath(), data);
        final String[] exported = new String[1];
        OZReportCommandListener listener = new OZReportCommandListener() {
            @Override
            public void OZExportCommand(String cmd, String name, String type, String path, String id) {
                exported[0] = path;
            }
        };
        FrameLayout stage = new FrameLayout(RuntimeEnvironment.getApplication());
        String param = "connection.openfile=" + report.getPath() + "#viewer.exportcommand=true#toolbar.etc=false#eform.inputeventcommand=true#";
        OZReportViewer viewer = OZReportAPI.createViewer(stage, listener, param, "#");
        assertNotNull(viewer.Document());
        viewer.Script("disable_input_all");

        File dir = new File(tmp.getRoot(), "temp");
        int result = viewer.ScriptEx("save", "export.mode=silent#export.filename=report_tmp#export.path=" + dir.getPath()
                + "#export.confirmsave=false#export.format=ozd", "#");
        File saved = new File(dir, "report_tmp.ozd");
        assertEquals(1, result);
        assertTrue(saved.isFile());
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        assertEquals(saved.getPath(), exported[0]);
    }

    @Test
    public void missingReportHasNoDocumentAndSaveFails() {
        final String[] error = new String[1];
        OZReportCommandListener listener = new OZReportCommandListener() {
            @Override
            public void OZErrorCommand(String type, String desc, String ip, String port) {
                error[0] = type;
            }
        };
        FrameLayout stage = new FrameLayout(RuntimeEnvironment.getApplication());
        OZReportViewer viewer = OZReportAPI.createViewer(stage, listener, "connection.openfile=" + new File(tmp.getRoot(), "none.ozd").getPath() + "#", "#");
        assertNull(viewer.Document());
        assertEquals("open", error[0]);
        assertEquals(-1, viewer.ScriptEx("save", "export.filename=a#export.path=" + tmp.getRoot().getPath() + "#", "#"));
    }
}
