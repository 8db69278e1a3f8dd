/*
 * Builds the settings list from R.xml.pref and wires three groups of entries. The account group
 * shows the login id, the account url path and the last login time, and offers logout and password
 * change. The log group offers log export. The app info group covers about, license, privacy
 * policy and an optional update check. Every dialog goes through showAlertDialog, which keeps one
 * current dialog and dismisses the previous one. Logout casts the host to ABookSettingActivity, so
 * this fragment must be hosted there. The update check asks ACMS for the latest version and
 * downloads through a foreground service or DownloadManager.
 */
package jp.ralnovio.abook.abv.ui.home.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AppLastVersionParameters;
import jp.ralnovio.abook.abv.bl.acms.type.AcmsApis;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.CommonExecutor;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.logic.AbstractLogic;
import jp.ralnovio.abook.abv.bl.logic.ContractLogic;
import jp.ralnovio.abook.abv.bl.logic.UserAuthenticateLogic;
import jp.ralnovio.abook.abv.cl.helper.ABVUncaughtExceptionHandler;
import jp.ralnovio.abook.abv.cl.util.PreferenceUtil;
import jp.ralnovio.abook.abv.cl.util.RawResourceUtil;
import jp.ralnovio.abook.abv.launcher.android.BackgroundDownloadService;
import jp.ralnovio.abook.abv.launcher.android.OnAppDownloadReceiver;
import jp.ralnovio.abook.abv.launcher.android.R;
import jp.ralnovio.abook.abv.ui.common.dialog.ABookAlertDialog;
import jp.ralnovio.abook.abv.ui.common.helper.ProgressDialogHelper;
import jp.ralnovio.abook.abv.ui.common.util.ABVToastUtil;
import jp.ralnovio.abook.abv.ui.common.util.AlertDialogUtil;
import jp.ralnovio.abook.abv.ui.home.helper.ABookPermissionHelper;
import jp.ralnovio.adf.util.DateTimeUtil;

public class ABookSettingFragment extends PreferenceFragment {

	private static final String TAG = "ABookSettingActivity";
	
	//preference key 정리
	private static final String ACCOUNT_SET = "account_set";
	private static final String LOGINID = "loginid";
	private static final String ACCOUNT_PATH = "accountPath";
	private static final String LAST_LOGIN = "lastLogin";
	private static final String LOGOUT = "logout";
	private static final String PASSWORD_CHANGE = "passwordChange";
	
	private static final String LOG_INFO = "log_info";
	private static final String EXPORT = "export";
	
	private static final String APP_INFO = "app_info";
	private static final String ABOUT_A_BOOK = "aboutABook";
	private static final String PRIVACY_POLICY = "privacyPolicy";
	private static final String ABOOK_CHECK_MANUAL = "abookCheckManual";
	private static final String CHECK_APP_UPDATE = "checkAppUpdate";
	private static final String LICENSE_INFO = "licenseInfo";
	
	
	private SharedPreferences pref;
	/**
	 * Lets the license loader post UI work from its background thread back to the main thread.
	 * onCreate assigns a fresh Handler.
	 */
	protected Handler handler = new Handler();
	/**
	 * The dialog currently shown by showAlertDialog, kept so the next call can dismiss it first.
	 */
	protected AlertDialog alertDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();

		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// This must run before the set*Setting calls, because they look entries up by key with
		// findPreference and cast the results.
		addPreferencesFromResource(R.xml.pref);
		
		setAccountSetting(); //계정정보 설정
		setLogInfoSetting();
		setAppInfoSetting();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
	    // The view from super is discarded in favour of this layout. PreferenceFragment binds its
	    // entries to the ListView with id android.R.id.list, so the layout must contain one.
	    View view = inflater.inflate(R.layout.setting_fragment, container,false);
	    return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	/**
	 * The key must name a PreferenceScreen entry, because the lookup result is cast.
	 */
	private void setSummary(String parent, String summary) {
		
		PreferenceScreen psc = (PreferenceScreen) findPreference(parent);
		psc.setSummary(summary);
		
	}

	//계정 정보 view
	private void setAccountSetting(){
		
		PreferenceGroup cg = (PreferenceGroup) findPreference(ACCOUNT_SET);
		
        //로그아웃
        PreferenceScreen psc = (PreferenceScreen) findPreference(LOGOUT);
        psc.setOnPreferenceClickListener(new OnPreferenceClickListener(){
            
            	@Override
            	public boolean onPreferenceClick(Preference preference) {
                
				showLogoutAlert();
				
           			 return true;    
            }
        });
        
      //비밀번호 변경
        PreferenceScreen passwordChange = (PreferenceScreen) findPreference(PASSWORD_CHANGE);
        passwordChange.setOnPreferenceClickListener(new OnPreferenceClickListener(){
            
            	@Override
            	public boolean onPreferenceClick(Preference preference) {
            		
            		Intent intent = new Intent();
            		
        			String className = ChangePasswordActivity.class.getName();
        			// On screens that are not normal size, "Dialog" is appended to the fully
        			// qualified name, for example ChangePasswordActivity becomes
        			// ChangePasswordActivityDialog. That class is launched by name in this
        			// package.
        			if(!isNormalSize())
        				className += "Dialog";
	            	intent.setClassName(getActivity().getPackageName(), className);
	            	startActivity(intent);
	            	
           			 return true;    
            }
        });
		
		MemberInfoDto dto = ABVDataCache.getInstance().getMemberInfo();
		setSummary(LOGINID, dto.loginId);
        // The account path summary comes from ContractLogic, while the login id and the last login
        // time come from the cached member info.
        setSummary(ACCOUNT_PATH, AbstractLogic.getLogic(ContractLogic.class).getUrlPath());
        setSummary(LAST_LOGIN, DateTimeUtil.toString(dto.lastLoginDate, "yyyy/MM/dd HH:mm:ss"));
	}
	
	
	//사용자인증용 로그아웃 팝업창 표시
	private void showLogoutAlert(){
		
		ABookAlertDialog alertDialog = AlertDialogUtil.createAlertDialog(getActivity(), R.string.logout);
        alertDialog.setMessage(R.string.logout_info);
        
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {	//확인
				logout();
				
			}
		});
        
        // A null listener makes Cancel only dismiss the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        //dialog 표시
        showAlertDialog(alertDialog);
        
	}
	
	 /**
	  * Sign-out is skipped when no member info is cached. A failure is logged and shown as an
	  * error toast, but the remaining steps still run, so the user always reaches the login
	  * screen.
	  */
	 @SuppressWarnings("deprecation")
	private void logout() {

		 try {
			// Alert 창에서 "확인" 누르면 로그아웃
			UserAuthenticateLogic userAuthenticateLogic = AbstractLogic.getLogic(UserAuthenticateLogic.class);
			if (userAuthenticateLogic.getMemberInfo() != null) {
				userAuthenticateLogic.signoutUser();

				//로그아웃 broadcast 호출
				Intent it = new Intent();
				getActivity().sendBroadcast(it);
			}
		 }catch(Exception e){
			 Logger.w("signoutUser failed at callLoginActivity", e);
			 ABVToastUtil.showMakeText(getActivity(), R.string.ERROR, Toast.LENGTH_SHORT);
		 }
		
		((ABookSettingActivity)getActivity()).stopContentRefresher();
		
		// user_info 설정에서 "gl" 키 삭제
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
		// commit writes synchronously, so the key is gone before this activity finishes.
		editor.remove("gl");
		editor.commit();
		
		//현재 액티비티를 종료하고 로그인 화면을 호출한다.
		Intent intent = new Intent(getActivity(), LoginActivity.class); 
		// NO_HISTORY keeps LoginActivity out of the back stack once the user navigates away from
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		getActivity().finish();
		
	}
	
	private void setLogInfoSetting() {
		
		PreferenceGroup lg = (PreferenceGroup) findPreference(LOG_INFO);
		configureExportLog();
	}
	
	
	
	private void configureExportLog() {
		PreferenceScreen psc = (PreferenceScreen) findPreference(EXPORT);
		// Any exception from opening the log export dialog is logged and shown as an error toast.
		// The click still counts as handled.
		psc.setOnPreferenceClickListener(new OnPreferenceClickListener(){

            @Override
            public boolean onPreferenceClick(Preference preference) {
               
            	try {
					ABVUncaughtExceptionHandler.getInstancer().showLogExportDialog(getActivity());
				} catch (Exception e) {
					Logger.e(TAG, "showBackupDialog", e);
					ABVToastUtil.showMakeText(getActivity(), R.string.ERROR, Toast.LENGTH_SHORT);
				}
              
                return true;    
            }
        });
	}
	
	
	private void setAppInfoSetting() {

		PreferenceGroup cg = (PreferenceGroup) findPreference(APP_INFO);
		
		// about a book
		Preference about = findPreference(ABOUT_A_BOOK);
		// The title from resources replaces whatever the XML gives this entry.
		about.setTitle(getResources().getString(R.string.about_app));
		about.setOnPreferenceClickListener(new OnPreferenceClickListener(){
            
			@Override
			public boolean onPreferenceClick(Preference preference) {
			
				showAboutABookDialog();
				return true;
			}
		});
		
		//라이선스 정보
		Preference licenseInfo = findPreference(LICENSE_INFO);
		licenseInfo.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		
			@Override
			public boolean onPreferenceClick(Preference arg0) {
			
				showLicenseDialog();
				
				return true;
			}
		});
		
		//개인정보 취급
		Preference privacyPolicy = findPreference(PRIVACY_POLICY);
		privacyPolicy.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference arg0) {
			
				Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(ABVEnvironment.getInstance().privacyPolicyUrl));
				startActivity(it);
				return true;
			}
		});
		
		//앱 업데이트 체크
		Preference checkAppUpdate = findPreference(CHECK_APP_UPDATE);
		// The update entry is kept only when the integer resource check_app_update equals 1.
		// Otherwise it is removed from the app info group.
		if(getResources().getInteger(R.integer.check_app_update) == 1) {
			checkAppUpdate.setOnPreferenceClickListener(new OnPreferenceClickListener(){
        	
				@Override
				public boolean onPreferenceClick(Preference preference) {
				
					try{
					// 권한 없을 경우 권한 요청
			    	if(new ABookPermissionHelper(getActivity(), 0, null).checkMultiPermissions(true)) {
			    		// 권한 있음
			    		showCheckAppDialog();
					}
					else {
						// 권한 실패
						Logger.w(TAG , "ReadExternalStorage checkMultiPermissions false");		
					}
					}catch(Exception e){
						
					}
			    	
					return true;
				}
			});
		}
		else {
			cg.removePreference(checkAppUpdate);
		}
		
        //ABook 사용 매뉴얼 메뉴 삭제
        cg.removePreference(findPreference(ABOOK_CHECK_MANUAL));
	}
	
	
	/**
	 * The progress popup is shown on the UI thread and the raw license text is read on a
	 * CommonExecutor thread. The dialog is then built back on the UI thread through handler. The
	 * popup is closed when the dialog shows and again on dismiss. If the read returns null, error
	 * E128 is toasted and the popup is closed from the worker thread.
	 */
	private void showLicenseDialog() {
		
		ProgressDialogHelper.showProgressPopup(getActivity(), true);

		CommonExecutor.execute(new Runnable() {
		    @Override
			public void run() {
		    	final String msg = RawResourceUtil.readAsString(getActivity(), R.raw.license_abook);
		    	
		    	if(msg == null) {
		    		ABVToastUtil.showMakeText(getActivity(), R.string.E128, Toast.LENGTH_LONG);
		    		ProgressDialogHelper.closeProgressPopup();
		    	}
		    	else {
		    		handler.post(new Runnable() {
			    	    @Override
						public void run() {
					    	ABookAlertDialog dialog = AlertDialogUtil.scrollableAlertDialog(getActivity(), R.string.licence_info, msg);	    	
					    	dialog.setPositiveButton(R.string.ok, null);
					    	dialog.setOnShowListener(new OnShowListener() {
					    	    @Override
								public void onShow(DialogInterface dialog) {
					    	    	ProgressDialogHelper.closeProgressPopup();
					    	    }
					    	});
					    	dialog.setOnDismissListener(new OnDismissListener() {
					    	    @Override
								public void onDismiss(DialogInterface dialog) {
					    	    	ProgressDialogHelper.closeProgressPopup();
					    	    }
					    	});
					    	showAlertDialog(dialog);
			    	    }
					});
		    	}
		    }
		});
	}
	
	
	/**
	 * Runs on the thread that handled the click. Exceptions from the ACMS call propagate to that
	 * caller.
	 */
	private void showCheckAppDialog() throws Exception {
		final ABVEnvironment env = ABVEnvironment.getInstance();
		final ABVDataCache cache = ABVDataCache.getInstance();
		final SharedPreferences pref = PreferenceUtil.getUserPreference(getActivity());
		AppLastVersionParameters parameter = null; 
		// deviceIdType selects the argument slot for the device id. For 0 it goes in the last slot
		// with null before it, and otherwise it goes in the fourth slot with null last.
		if(ABVEnvironment.getInstance().deviceIdType == 0)
			parameter = new AppLastVersionParameters(cache.getMemberInfo().sid , env.appVersion, String.valueOf(3), null, env.deviceId);
		else
			parameter = new AppLastVersionParameters(cache.getMemberInfo().sid , env.appVersion, String.valueOf(3), env.deviceId, null);
		
		Logger.d(TAG, "[showCheckAppDialog]:1");
		AcmsClient acmsClient = AcmsClient.getInstance(ABVDataCache.getInstance().getUrlPath(),ABVEnvironment.getInstance().networkAdapter);
		String lastVersion = acmsClient.appLatestVersion(parameter);
		Logger.d(TAG, "Last Version=%s, Current Version=%s", lastVersion, ABVEnvironment.getInstance().appVersion);
		// Any non-empty server version that differs from the current one counts as an update,
		// whether it is higher or lower. For example, "1.3" against "1.2" prompts an update, while
		// "1.2" against "1.2", null or "" shows the latest-version toast.
		boolean needToUpdate = lastVersion != null && lastVersion.length() > 0 && !lastVersion.equals(ABVEnvironment.getInstance().appVersion);
		
		if (needToUpdate) {
			ABookAlertDialog alert = AlertDialogUtil.createABookAlertDialog(getActivity());
			alert.setTitle(R.string.app_update);
			alert.setMessage(R.string.need_to_application_update);

			alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					// On API 26 and above the download is delegated to BackgroundDownloadService,
					// started as a foreground service.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			    		//백그라운드 서비스로 다운로드
			    		Context c = getActivity().getApplicationContext();
			    		Intent startServiceIntent = new Intent(c, BackgroundDownloadService.class);
			    		c.startForegroundService(startServiceIntent);
					}
					else {
						// The current time in the pattern yyyyMMddHHmmss000 becomes part of the
						// download URL.
						String leaveAppTime = DateTimeUtil.toString(DateTimeUtil.getCurrentTimestamp(), "yyyyMMddHHmmss000");
						DownloadManager downloadManager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
						final String downloadUrl = AcmsApis.getDownloadApplicationFileUrl(env.acmsAddress, cache.getUrlPath(), cache.getMemberInfo().sid, leaveAppTime);
						Logger.d(TAG, "downloadUrl=%s", downloadUrl);
						
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
						request.setDescription("ABook Plus New Version File");
						File localFile =  new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "abook_plus.apk");
						Logger.d(TAG, "download local file=%s", localFile.getAbsolutePath());
						
						// At most one existing file in the downloads folder is deleted before
						// abook_plus.apk is written there: the first entry that listFiles returns.
						File[] fl = localFile.getParentFile().listFiles();
						if(fl!=null && fl.length > 0){
							if(fl[0].exists())
								fl[0].delete();
						}
						request.setDestinationUri(Uri.fromFile(localFile));
						if (downloadManager != null)
							downloadManager.enqueue(request);
						// A new OnAppDownloadReceiver is registered on the activity for
						// download-complete broadcasts each time this branch runs.
						getActivity().registerReceiver(new OnAppDownloadReceiver(), new IntentFilter( DownloadManager.ACTION_DOWNLOAD_COMPLETE));
					}
					// On both API paths, the leave time is stored and the task is moved to the
					// background after the download starts.
					saveLeaveAppTime();
					getActivity().moveTaskToBack(true);
					
				}
			});

			alert.setNegativeButton(R.string.cancel, null);
			showAlertDialog(alert);
		}
		else {
			Toast.makeText(getActivity(), getResources().getString(R.string.msg_latest_version), Toast.LENGTH_LONG).show();
		}
	}
	

	
	/**
	 * Same test as in ABookSettingActivity: only the normal size class returns true.
	 */
	private boolean isNormalSize() {
		return ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL);
	}
	
	
	private void showAboutABookDialog() {
		
		Resources res = getResources();
		
		final String versionName = res.getString(R.string.version_name);
		final String releaseDate = res.getString(R.string.release_date);
		final String handPageUrl = res.getString(R.string.hope_page);
		final String contactMail = res.getString(R.string.contact_email);
		final String copyRight = "©" + res.getString(R.string.copy_right);
		
		View view = View.inflate(getActivity(), R.layout.about_app, null);
		
		
		TextView tvVer = (TextView) view.findViewById(R.id.textVersion);
		// Produces text like "V(R)\nbuild:H" from the version name, the release date and the short
		// git hash.
		tvVer.setText(versionName + "(" +releaseDate +")\nbuild:"+RawResourceUtil.getShortGitHash(getActivity()));
		
		
		TextView tvHandPage = (TextView) view.findViewById(R.id.textHP);
		tvHandPage.setText(handPageUrl);
		
		TextView tvContact = (TextView) view.findViewById(R.id.textContact);
		tvContact.setText(contactMail);
		// Tapping the address opens an ACTION_SEND chooser for plain text with the address
		// prefilled as the recipient.
		tvContact.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] {contactMail});
				startActivity(intent);
			}
		});
		
		TextView tvCopyRight = (TextView) view.findViewById(R.id.textCopyRight);
		tvCopyRight.setText(copyRight);
		
		// Abook Dialog
		String title = res.getString(R.string.about_app);
		ABookAlertDialog dialog = AlertDialogUtil.createAlertDialog(getActivity(), title);
		dialog.setIcon(R.drawable.icon);
		
		dialog.setView(view);
		
		dialog.setPositiveButton(R.string.ok, null);
		
		showAlertDialog(dialog);
	}
	

	/**
	 * Passes false, so a touch outside the dialog does not cancel it.
	 */
	public void showAlertDialog(final AlertDialog alertDialog) {
		showAlertDialog(alertDialog, false);
	}
	
	/**
	 * Dismisses the previous dialog only if it is still showing, then records and shows the new
	 * one. The outside-touch setting is applied after show().
	 */
	protected void showAlertDialog(AlertDialog alertDialog, boolean isModal) {
		if (this.alertDialog != null && this.alertDialog.isShowing()) {
			this.alertDialog.dismiss();
		}
		this.alertDialog = alertDialog;
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(isModal);
	}
	/**
	 * Stores the current epoch milliseconds under "leaveApp" in the user preferences. The update
	 * flow saves it just before moving the task to the back.
	 */
	protected void saveLeaveAppTime() {
		Logger.d(TAG, "saveLeaveAppTime()");
		PreferenceUtil.putUserPref(getActivity(), "leaveApp", System.currentTimeMillis());
	}
}
