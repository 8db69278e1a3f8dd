/*
 * Exercises HttpConnector against a local camera server started before each test, with the address
 * read from a string resource. Tests cover device info, file lists, thumbnails, full image
 * download with pose values and progress callbacks, shooting, deleting, the exposure option,
 * ending the wireless LAN and live preview frames. The boolean constructor argument picks the
 * protocol variant, and most tests run both because their file ids differ: one is a full URL, the
 * other a folder-relative path. An address with nothing listening checks the failure results.
 */
package com.jalnevo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.jalnevo.view.MJpegInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.abook.abv.launcher.android.R;
import standin.theta.ThetaCameraServer;

/**
 * HttpConnector against the camera stand-in, one test a job, in API 2.1 (false) and 2.0 (true).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HttpConnectorTest {
    private String address;

    @Before
    public void setUp() throws Exception {
        // Called before every test. The tests rely on the server keeping state across requests,
        // such as a new shot later appearing in the list.
        ThetaCameraServer.start();
        address = RuntimeEnvironment.getApplication().getString(R.string.theta_camera_address);
    }

    /** Records the listener calls. */
    private static class Events implements HttpEventListener {
        /**
         * Callbacks are stored as strings in arrival order, so tests can check the first or last
         * call. onObjectChanged also keeps the new file's id.
         */
        final List<String> calls = new ArrayList<>();
        String objectId;

        @Override public void onCompleted() { calls.add("completed"); }
        @Override public void onError(String errorMessage) { calls.add("error"); }
        @Override public void onObjectChanged(String id) { objectId = id; calls.add("object"); }
        @Override public void onCheckStatus(boolean result) { calls.add("status:" + result); }
    }

    /**
     * Linear search by file name that returns null when the file is absent. deleteBothVersions
     * relies on that null, while the other tests dereference the result at once.
     */
    private static ImageInfo find(List<ImageInfo> list, String name) {
        for (ImageInfo info : list) {
            if (info.getFileName().equals(name)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void deviceInfo() {
        ThetaDeviceInfo info = new HttpConnector(address).getDeviceInfo();
        assertEquals("RICOH THETA V", info.getModel());
        assertEquals("00100001", info.getSerialNumber());
    }

    @Test
    public void deviceInfoWithoutCameraHasEmptyModel() {
        // With no camera answering, getDeviceInfo still returns an info object, and its model is
        // an empty string.
        assertEquals("", new HttpConnector("127.0.0.1:1").getDeviceInfo().getModel());
    }

    @Test
    public void listBothVersions() {
        ImageInfo newer = find(new HttpConnector(address, false).getList(), "R0010001.JPG");
        // The false variant gives a full URL ending in folder and file name, while the true
        // variant gives the folder-relative path alone.
        assertTrue(newer.getFileId().matches("http://.*/files/100RICOH/R0010001.JPG"));
        assertTrue(newer.getFileSize() > 0);
        assertTrue(newer.getCaptureDate().length() > 0);
        ImageInfo older = find(new HttpConnector(address, true).getList(), "R0010001.JPG");
        assertEquals("100RICOH/R0010001.JPG", older.getFileId());
    }

    @Test
    public void thumbnailBothVersions() {
        for (boolean oldVersion : new boolean[]{false, true}) {
            HttpConnector connector = new HttpConnector(address, oldVersion);
            // Each variant's own file id from getList is passed to getThumb, so list and thumbnail
            // must agree on the id form.
            Bitmap thumb = connector.getThumb(find(connector.getList(), "R0010002.JPG").getFileId());
            assertEquals(320, thumb.getWidth());
        }
    }

    @Test
    public void imageWithPoseAndProgress() {
        HttpConnector connector = new HttpConnector(address, true);
        ImageInfo info = find(connector.getList(), "R0010002.JPG");
        final long[] sizes = new long[2];
        // onTotalSize stores the announced length and onDataReceived sums the chunk sizes. Both
        // must equal the listed size and the length of the returned bytes.
        ImageData data = connector.getImage(info.getFileId(), new HttpDownloadListener() {
            @Override public void onTotalSize(long size) { sizes[0] = size; }
            @Override public void onDataReceived(int size) { sizes[1] += size; }
        });
        assertEquals(info.getFileSize(), data.getRawData().length);
        assertEquals(info.getFileSize(), sizes[0]);
        assertEquals(info.getFileSize(), sizes[1]);
        // Pose angles are compared with a tolerance of 0.001.
        assertEquals(90.0, data.getYaw(), 0.001);
        assertEquals(5.0, data.getPitch(), 0.001);
        assertEquals(-2.0, data.getRoll(), 0.001);
    }

    @Test
    public void takePictureBothVersions() {
        for (boolean oldVersion : new boolean[]{false, true}) {
            HttpConnector connector = new HttpConnector(address, oldVersion);
            Events events = new Events();
            assertEquals(HttpConnector.ShootResult.SUCCESS, connector.takePicture(events));
            // Only the last callback must be completed, so status or object calls may come
            // earlier.
            assertEquals("completed", events.calls.get(events.calls.size() - 1));
            // The text after the last slash of the new object id is the file name, used to find
            // the new list entry and compare its id.
            String name = events.objectId.substring(events.objectId.lastIndexOf('/') + 1);
            assertEquals(events.objectId, find(connector.getList(), name).getFileId());
        }
    }

    @Test
    public void takePictureWithoutCameraIsDisconnected() {
        assertEquals(HttpConnector.ShootResult.FAIL_CAMERA_DISCONNECTED, new HttpConnector("127.0.0.1:1").takePicture(new Events()));
    }

    @Test
    public void deleteBothVersions() {
        for (boolean oldVersion : new boolean[]{false, true}) {
            HttpConnector connector = new HttpConnector(address, oldVersion);
            Events shot = new Events();
            // Each variant shoots first and deletes only the file it just created.
            connector.takePicture(shot);
            Events deleted = new Events();
            connector.deleteFile(shot.objectId, deleted);
            assertEquals("completed", deleted.calls.get(0));
            assertNull(find(connector.getList(), shot.objectId.substring(shot.objectId.lastIndexOf('/') + 1)));
            Events again = new Events();
            // Deleting the same id again must report error rather than completed.
            connector.deleteFile(shot.objectId, again);
            assertEquals("error", again.calls.get(0));
        }
    }

    @Test
    public void exposureSetAndGet() {
        HttpConnector connector = new HttpConnector(address, true);
        // Setting through one variant and reading through the other shows both act on the same
        // camera setting. 3.0 is refused, while -2.0 and 0.0 are accepted and read back unchanged.
        assertTrue(connector.setOptionExposure("0.7"));
        assertEquals("0.7", new HttpConnector(address, false).getOptionExposure());
        assertTrue(connector.setOptionExposure("-2.0"));
        assertEquals("-2.0", connector.getOptionExposure());
        assertFalse(connector.setOptionExposure("3.0"));
        assertTrue(connector.setOptionExposure("0.0"));
        assertEquals("0.0", connector.getOptionExposure());
    }

    @Test
    public void finishWlan() {
        assertTrue(new HttpConnector(address, true).cameraFinishWlan());
        assertTrue(new HttpConnector(address, false).cameraFinishWlan());
    }

    @Test
    public void liveViewFrames() throws Exception {
        for (boolean oldVersion : new boolean[]{false, true}) {
            // getLivePreview is read as a motion-JPEG stream. The first frame must decode 320
            // pixels wide, and a second frame must also arrive.
            MJpegInputStream stream = new MJpegInputStream(new HttpConnector(address, oldVersion).getLivePreview());
            try {
                assertEquals(320, stream.readMJpegFrame().getWidth());
                assertNotNull(stream.readMJpegFrame());
            } finally {
                // Closed in finally so a failed assertion does not leave the stream open.
                stream.close();
            }
        }
    }
}
