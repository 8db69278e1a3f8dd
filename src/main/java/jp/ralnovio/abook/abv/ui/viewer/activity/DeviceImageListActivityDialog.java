/*
 * Declares a subclass of DeviceImageListActivity that adds no members of its own.
 */
package jp.ralnovio.abook.abv.ui.viewer.activity;

public class DeviceImageListActivityDialog extends DeviceImageListActivity {

}
