/*
 * Handles user sign-in, sign-out, password checks and password lockout for the app, using the
 * remote ACMS client, the local member and lock-info tables, and the shared cache. Online login
 * goes through one of two private login routines. They map ACMS error codes to ABVException codes
 * and retry once on L003 or L007. They also record success or failure in the lock-info row.
 * Callers then refresh the cache and persist the member row, and later calls such as device-token
 * updates, password change and server-time queries read the URL path and session id from that
 * cache. The URL path and member info must be cached before those later calls run. Offline login
 * checks the typed password against the stored encrypted value, and isPasswordLocked compares the
 * lock date with the server clock.
 */
package jp.ralnovio.abook.abv.bl.logic;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import jp.ralnovio.abook.abv.bl.acms.client.AcmsClient;
import jp.ralnovio.abook.abv.bl.acms.client.json.ServerTimeZoneJSON;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AcmsParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.AppStoreNewLoginParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.EnterpriseNewLoginParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.NewAppStoreLoginParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.PasswordChangeParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.ServerTimeParameters;
import jp.ralnovio.abook.abv.bl.acms.client.parameters.UpdateDeviceTokenParameters;
import jp.ralnovio.abook.abv.bl.acms.type.AcmsAuthenticationErrorCode;
import jp.ralnovio.abook.abv.bl.acms.type.LoginStatus;
import jp.ralnovio.abook.abv.bl.acms.type.RequirePasswordChangeCode;
import jp.ralnovio.abook.abv.bl.common.ABVEnvironment;
import jp.ralnovio.abook.abv.bl.common.exception.ABVException;
import jp.ralnovio.abook.abv.bl.common.exception.ABVExceptionCode;
import jp.ralnovio.abook.abv.bl.common.exception.ABVRuntimeException;
import jp.ralnovio.abook.abv.bl.common.exception.AcmsException;
import jp.ralnovio.abook.abv.bl.common.exception.NetworkDisconnectedException;
import jp.ralnovio.abook.abv.bl.common.log.Logger;
import jp.ralnovio.abook.abv.bl.common.util.SecurityUtil;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.abook.abv.bl.data.dao.AbstractDao;
import jp.ralnovio.abook.abv.bl.data.dao.MemberInfoDao;
import jp.ralnovio.abook.abv.bl.data.dao.PasswordLockInfoDao;
import jp.ralnovio.abook.abv.bl.download.ContentDownloader;
import jp.ralnovio.abook.abv.bl.dto.MemberInfoDto;
import jp.ralnovio.abook.abv.bl.dto.PasswordLockInfoDto;
import jp.ralnovio.adf.util.DateTimeUtil;
import jp.ralnovio.adf.util.StringUtil;


public class UserAuthenticateLogic extends AbstractLogic {
    /**
     * DAO for the local member table; this class keeps a single member row there and changes only
     * its login status or password.
     */
    private  MemberInfoDao memberInfoDao = AbstractDao.getDao(MemberInfoDao.class);
    private       GroupLogic  groupLogic = AbstractLogic.getLogic(GroupLogic.class);

    /**
     * Supplies the stored contract URL path and the UDID-overwrite flag, and is re-initialised
     * after every online login.
     */
    private ContractLogic  contractLogic = AbstractLogic.getLogic(ContractLogic.class);
    /**
     * DAO for the lock-info table; only the row with id 1 is ever read or written by this class.
     */
    private PasswordLockInfoDao passwordLockInfoDao = AbstractDao.getDao(PasswordLockInfoDao.class);

    /**
     * Package-private, so code outside this package cannot construct it with new.
     */
    UserAuthenticateLogic() {
    }

    /**
     * Reads the row whose status is LoggedIn. The cache is refreshed only when a contract URL is
     * stored, a row was found and the cache already holds a URL path; otherwise the row, or null,
     * is returned and the cache is left as it is.
     */
    public MemberInfoDto getMemberInfo() throws ABVException {

        String url = contractLogic.getUrlPath();
        MemberInfoDto dto = memberInfoDao.getMemberInfo(LoginStatus.LoggedIn.statusCode());
        if (!StringUtil.isNullOrEmpty(url) && (dto != null)) {

            if (cache.getUrlPath() != null) {
                cache.refreshMemberInfo(dto);
            }
        }
        return dto;
    }

    /**
     * Logs in through the app-store path, then loads the result into the cache and initialises
     * contract options. The member row is not written to the database here, so the caller must
     * call saveMemberInfo to persist it.
     */
    public MemberInfoDto serverLogin(String url, String loginId, String loginPass, String deviceToken) throws Exception {

        MemberInfoDto dto = newAppStoreLogin(url, loginId, loginPass, false, deviceToken);

        cache.refreshMemberInfo(dto);

        contractLogic.initializeContractServiceOption();

        return dto;
    }

    /**
     * isUserPasswordChecked is passed in the isGuestLogin slot of enterpriseNewLogin, so true
     * sends 1 in the login parameters. isFirstLogin starts false, which allows one retry.
     */
    public void noAuthenticatedLogin(String url, String loginId, String loginPass, String deviceToken, boolean isUserPasswordChecked) throws Exception {

        MemberInfoDto dto = enterpriseNewLogin(url, loginId, loginPass, false, deviceToken, isUserPasswordChecked);

        cache.refreshMemberInfo(dto);

        contractLogic.initializeContractServiceOption();

        // The status is set to LoggedIn before saveMemberInfo runs, so that method takes its
        // branch that initialises groups and starts downloads.
        dto.loginStatus = LoginStatus.LoggedIn.statusCode();
        saveMemberInfo(dto, url);
    }

    public void saveMemberInfo(MemberInfoDto dto, String url) {
        // Delete then insert, so the table holds only the member just saved and any previous
        // user's row is gone.
        memberInfoDao.deleteMemberInfo();
        memberInfoDao.insertMemberInfo(dto);

        // The URL path is stored before the cache refresh and group setup, because later ACMS
        // calls read it.
        contractLogic.initializeUrlPath(url);
        cache.refreshMemberInfo(dto);

        if (dto.loginStatus == LoginStatus.LoggedIn.statusCode()) {
            try {
                // A failure here is only logged, so the login still succeeds without group data.
                groupLogic.initializeGroups();
            } catch (Exception e) {
                Logger.e("groupLogic.initializeGroups() failed", e.toString());
            }

            // Downloads are started only when the device is online; offline, nothing is queued
            // here.
            if (networkAdapter.isNetworkConnected()) {
                ContentDownloader.getInstance().kickTask();
            }
        }
    }

    /**
     * Needs a cached URL path and member info for the sid. The device id goes in the slot after
     * sid and the UUID slot stays null; updateDeviceTokenByUUID swaps the two.
     */
    public void updateDeviceTokenByMacAdress(String deviceToken) throws AcmsException, NetworkDisconnectedException {
        AcmsClient client = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter);
        client.updateDeviceToken(new UpdateDeviceTokenParameters(cache.getMemberInfo().sid, null, ABVEnvironment.getInstance().deviceId, deviceToken, 3, ABVEnvironment.getInstance().appVersion));
    }
    public void updateDeviceTokenByUUID(String deviceToken) throws AcmsException, NetworkDisconnectedException {
        AcmsClient client = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter);
        client.updateDeviceToken(new UpdateDeviceTokenParameters(cache.getMemberInfo().sid, ABVEnvironment.getInstance().deviceId, null, deviceToken, 3, ABVEnvironment.getInstance().appVersion));
    }

    /**
     * Any type other than 3 or 4 maps to LoggedIn; for example, type 1 gives LoggedIn and type 4
     * gives LoggedOut.
     */
    public int convertLoginStatusFromChangePasswordType(int type) {
        int loginStatus;
        // change types 3 and 4 leave the user logged out
        switch (type) {
            case 3:
            case 4:
                loginStatus = LoginStatus.LoggedOut.statusCode();
                break;
            default:
                loginStatus = LoginStatus.LoggedIn.statusCode();
        }
        return loginStatus;
    }

    /**
     * Compares the stored member, whatever its status, with the one just logged in. No stored row
     * or the same loginId gives 0. A different loginId gives 1, unless the contract allows UDID
     * overwrite and the user's group ids match on both sides.
     */
    public int isRequiredDeleteLocalData(MemberInfoDto dto) throws NetworkDisconnectedException, ABVException {

        // 1: local data of the previous user has to be deleted, 0: not
        int ret = 0;

        // The no-argument read returns the stored member whatever its login status, unlike
        // getMemberInfo above.
        final MemberInfoDto memberInfoDto = memberInfoDao.getMemberInfo();

        if (memberInfoDto != null) {
            if (!memberInfoDto.loginId.equals(dto.loginId)) {
                boolean isOverwiteUdid = contractLogic.getUDIDOverwiteFlag();

                if (isOverwiteUdid) {
                    if(isDiffUserGroup(dto.sid)) {
                        ret = 1;
                    }
                }
                else {
                    ret = 1;
                }
            }
        }

        return ret;
    }

    /**
     * Returns true when the local and server group-id lists differ: either list is null, their
     * lengths differ, or some local id has no equal server id. Order does not matter, so local
     * {1,2} and server {2,1} give false. Duplicates are not counted, so local {1,1} against server
     * {1,2} also gives false.
     */
    private boolean isDiffUserGroup(String sid) throws NetworkDisconnectedException, ABVException {

        Integer[] localIds = groupLogic.getLocalUserGroupIds();
        Integer[] serverIds = groupLogic.getServerUserGroupIds(sid);

        int localIndex = 0;
        int serverIndex = 0;

        if (localIds == null || serverIds == null) return true;

        if (localIds.length != serverIds.length) {
            return true;
        } else {
            for (localIndex = 0; localIndex < localIds.length; localIndex++) {
                boolean isSame = false;
                for (serverIndex = 0; serverIndex < serverIds.length; serverIndex++) {
                    if (localIds[localIndex].equals(serverIds[serverIndex])) {
                        isSame = true;
                        break;
                    }
                }
                if (!isSame) return true;
            }
        }
        return false;
    }

    /**
     * Authenticates against the locally stored password when no server is used. A wrong password
     * counts as a failed attempt and throws S_E_ACMS_L001 with detail E129. A match resets the
     * counter and marks the stored row and the cache as LoggedIn.
     */
    public void offLineLogin(MemberInfoDto dto, String password) throws ABVException {
        boolean authPassword = checkPassword(dto, password);
        if (!authPassword) {
            setPasswordLockInfo(false);
            ABVException ex = new ABVException(ABVExceptionCode.S_E_ACMS_L001, "E129");
            throw ex;
        }

        setPasswordLockInfo(true);
        dto.loginStatus = LoginStatus.LoggedIn.statusCode();
        memberInfoDao.updateMemberInfo(dto);
        cache.refreshMemberInfo(dto);
    }

    /**
     * Checks against the cached member rather than a given DTO. No cached member throws a runtime
     * exception, and a blank password throws IllegalArgumentException.
     */
    public boolean checkPassword(String password) {
        MemberInfoDto memberInfoDto = cache.getMemberInfo();
        if (memberInfoDto == null) {
            throw new ABVRuntimeException(ABVExceptionCode.C_E_SECURITY_1004);
        }

        if (StringUtil.isNullOrWhiteSpace(password)) {
            throw new IllegalArgumentException("argument oldPassword and newPassword not allowed null or white space. ");
        }

        // The stored password is kept in the form produced from password and loginId, so the typed
        // value is put into that form before the string comparison.
        String enPassword = SecurityUtil.getEncriptPassword(password, memberInfoDto.loginId);
        return memberInfoDto.password.equals(enPassword);
    }

    /**
     * Does no null or blank checks. Both dto and its stored password must be non-null.
     */
    public boolean checkPassword(MemberInfoDto dto, String password) {
        String enPassword = SecurityUtil.getEncriptPassword(password, dto.loginId);
        return dto.password.equals(enPassword);
    }

    /**
     * Checks the old password locally first, so a wrong old password fails with C_E_SECURITY_1005
     * without contacting the server. Only after the server reports success are the local password
     * and status changed.
     */
    public boolean changePassword(String  oldPassword, String newPassword, boolean isFirstLogin) throws NetworkDisconnectedException, ABVException {

        MemberInfoDto memberInfoDto = cache.getMemberInfo();
        if (memberInfoDto == null) {
            throw new ABVException(ABVExceptionCode.C_E_SECURITY_1004);
        }

        if ((StringUtil.isNullOrWhiteSpace(oldPassword)) || (StringUtil.isNullOrWhiteSpace(newPassword))) {
            throw new IllegalArgumentException("argument oldPassword and newPassword not allowed null or white space. ");
        }

        String oldEnPassword = SecurityUtil.getEncriptPassword(oldPassword, memberInfoDto.loginId);

        if (!memberInfoDto.password.equals(oldEnPassword)) {
            throw new ABVException(ABVExceptionCode.C_E_SECURITY_1005);
        }

        PasswordChangeParameters param = new PasswordChangeParameters(memberInfoDto.sid, memberInfoDto.loginId, oldPassword, newPassword, env.appVersion, 3);

        AcmsClient acmsClient = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter);
        boolean isChanged = acmsClient.passwordChange(param);

        if (isChanged) {
            // The new password is stored in the same encrypted form that checkPassword compares
            // against, so later offline logins accept it.
            memberInfoDto.password = SecurityUtil.getEncriptPassword(newPassword, memberInfoDto.loginId);
            memberInfoDto.loginStatus = LoginStatus.LoggedIn.statusCode();
            // If no row was updated, for example because the table is empty, the member is
            // inserted instead, so a row exists either way.
            boolean isUpdate = memberInfoDao.updateMemberInfo(memberInfoDto);
            if (!isUpdate) {
                memberInfoDao.insertMemberInfo(memberInfoDto);
            }

            cache.refreshMemberInfo(memberInfoDto);
        }

        return isChanged;
    }

    /**
     * Sets the status to LoggedOut in the database and clears the cache. A later getMemberInfo,
     * which reads only LoggedIn rows, then returns null.
     */
    public void signoutUser() throws ABVException {
        MemberInfoDto memberInfoDto = cache.getMemberInfo();
        if (memberInfoDto == null) {
            throw new ABVException(ABVExceptionCode.C_E_SECURITY_1004);
        }

        memberInfoDto.loginStatus = LoginStatus.LoggedOut.statusCode();
        memberInfoDao.updateMemberInfo(memberInfoDto);
        cache.removeCache();
    }

    /**
     * Same as signoutUser but with the LimitLogin status, which findMemberInfoByLoginStatus can
     * look up later.
     */
    public void limitLoginSignoutUser() throws ABVException {
        MemberInfoDto memberInfoDto = cache.getMemberInfo();
        if (memberInfoDto == null) {
            throw new ABVException(ABVExceptionCode.C_E_SECURITY_1004);
        }

        memberInfoDto.loginStatus = LoginStatus.LimitLogin.statusCode();
        memberInfoDao.updateMemberInfo(memberInfoDto);
        cache.removeCache();
    }
    /**
     * Unlike the two methods above, this does not throw when nothing is cached: the database row
     * is updated only if a member is cached, and the cache is cleared in both cases.
     */
    public void forceSignoutUser() throws ABVException {
        MemberInfoDto memberInfoDto = cache.getMemberInfo();

        if (memberInfoDto != null) {
            memberInfoDto.loginStatus = LoginStatus.ForceLoggedOut.statusCode();
            memberInfoDao.updateMemberInfo(memberInfoDto);
        }
        cache.removeCache();
    }

    public MemberInfoDto findMemberInfoByLoginStatus(LoginStatus loginStatus) {
        return memberInfoDao.getMemberInfo(loginStatus.statusCode());
    }

    /**
     * Sets the cache URL path before the request, so calls made during and after login reach the
     * same server. On success the lock counter is reset; the ACMS error message selects which
     * ABVException is thrown.
     */
    private MemberInfoDto newAppStoreLogin(String url, String loginId, String loginPass, boolean isFirstLogin, String deviceToken) throws Exception {

        MemberInfoDto result = null;
        try {
            AcmsClient acmsClient = AcmsClient.getInstance(url, networkAdapter);
            String deviceId = ABVEnvironment.getInstance().deviceId;
            if (StringUtil.isNullOrEmpty(deviceId)) {
                ABVException e = new ABVException(ABVExceptionCode.C_E_SYSTEM_0004);
                throw e;
            }

            MemberInfoDto dto = new MemberInfoDto();

            cache.setUrlPath(url);

            // deviceIdType 0 uses NewAppStoreLoginParameters with newAppStoreLogin; any other
            // value uses AppStoreNewLoginParameters with appNewStoreLogin. Both receive the same
            // arguments.
            if (ABVEnvironment.getInstance().deviceIdType == 0) {
                NewAppStoreLoginParameters param = new NewAppStoreLoginParameters(url, loginId, loginPass, 3,
                        ABVEnvironment.getInstance().appVersion,
                        3, deviceToken, deviceId);
                result = acmsClient.newAppStoreLogin(param, dto);
            } else {
                AppStoreNewLoginParameters param = new AppStoreNewLoginParameters(url, loginId, loginPass, 3,
                        ABVEnvironment.getInstance().appVersion,
                        3, deviceToken, deviceId);
                result = acmsClient.appNewStoreLogin(param, dto);
            }

            // A server reply without a password-change date gets the current date, so later code
            // that reads it does not see null.
            if (result.lastChangePasswordDate == null) {
                result.setLastChangePasswordDate(DateTimeUtil.getCurrentSqlDate());
            }

            setPasswordLockInfo(true);

        } catch (NetworkDisconnectedException e) {
            throw e;
        } catch (AcmsException e) {

            // Only L001 counts as a failed password attempt against the lock counter; the other
            // codes leave the counter as it is.
            if (e.getMessage().equals(AcmsAuthenticationErrorCode.L001.name()))  {
                setPasswordLockInfo(false);
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L001, e);
            }

            if (e.getMessage().equals(AcmsAuthenticationErrorCode.L002.name())) {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L002, e);
            }

            // L003 and L007 trigger one retry with isFirstLogin set to true. If the retry gets
            // either code again, it throws C_E_SECURITY_1001, so recursion stops after two
            // attempts.
            if (e.getMessage().equals(AcmsAuthenticationErrorCode.L003.name())) {
                if (isFirstLogin) {
                    throw new ABVException(ABVExceptionCode.C_E_SECURITY_1001, e);
                }
                result = newAppStoreLogin(url, loginId, loginPass, true, deviceToken);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L004.name())) {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L004, e);
            }

            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L005.name())) {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L005, e);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L006.name())) {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L006, e);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L007.name())) {
                if (isFirstLogin) {
                    throw new ABVException(ABVExceptionCode.C_E_SECURITY_1001, e);
                }
                result = newAppStoreLogin(url, loginId, loginPass, true, deviceToken);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L008.name())) {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L008, e);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L009.name())) {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L009, e);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L010.name())) {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L010, e);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L012.name())) {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L012, e);
            }
            else {
                throw new ABVException(ABVExceptionCode.C_E_SECURITY_1001, e);
            }
        } catch(Exception e) {
            throw e;
        }

        return result;
    }

    /**
     * Overload for non-guest logins; it sends 0 as the guest flag.
     */
    private MemberInfoDto enterpriseNewLogin(String url, String loginId, String loginPass, boolean isFirstLogin, String deviceToken) throws Exception {

        return enterpriseNewLogin(url, loginId, loginPass, isFirstLogin, deviceToken, false);

    }
    /**
     * Mirrors newAppStoreLogin: same device-id check, cache URL setup, error-code mapping and
     * single retry for L003 and L007. It differs in using the enterprise parameters and in passing
     * the guest flag as 1 or 0.
     */
    private MemberInfoDto enterpriseNewLogin(String url, String loginId, String loginPass, boolean isFirstLogin, String deviceToken, boolean isGuestLogin) throws Exception {

        MemberInfoDto dto = null;

        try {
            AcmsClient acmsClient = AcmsClient.getInstance(url, networkAdapter);
            String deviceId = ABVEnvironment.getInstance().deviceId;
            if (StringUtil.isNullOrEmpty(deviceId)) {
                ABVException e = new ABVException(ABVExceptionCode.C_E_SYSTEM_0004);
                throw e;
            }

            cache.setUrlPath(url);

            EnterpriseNewLoginParameters    param = new EnterpriseNewLoginParameters (loginId, loginPass, 3,
                    ABVEnvironment.getInstance().appVersion,
                    3, deviceToken, deviceId, isGuestLogin ? 1 : 0);

            MemberInfoDto result = new MemberInfoDto();
            dto = acmsClient.enterpriseNewLogin(param, result);

            if (dto.lastChangePasswordDate == null) {
                dto.setLastChangePasswordDate(DateTimeUtil.getCurrentSqlDate());
            }

            setPasswordLockInfo(true);

        } catch (NetworkDisconnectedException e) {
            throw e;
        } catch (AcmsException e) {
            if (e.getMessage().equals(AcmsAuthenticationErrorCode.L001.name()))  {
                setPasswordLockInfo(false);
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L001, e);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L002.name())) {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L002, e);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L003.name())) {
                if (isFirstLogin) {
                    throw new ABVException(ABVExceptionCode.C_E_SECURITY_1001, e);
                }
                // The retry keeps the same guest flag, so the second attempt sends identical
                // parameters apart from isFirstLogin.
                dto = enterpriseNewLogin(url, loginId, loginPass, true, deviceToken, isGuestLogin);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L004.name())) {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L004, e);
            }

            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L005.name())) {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L005, e);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L006.name())) {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L006, e);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L007.name()))  {
                if (isFirstLogin) {
                    throw new ABVException(ABVExceptionCode.C_E_SECURITY_1001, e);
                }
                dto = enterpriseNewLogin(url, loginId, loginPass, true, deviceToken, isGuestLogin);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L008.name())) {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L008, e);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L009.name()))  {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L009, e);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L010.name()))  {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L010, e);
            }
            else if (e.getMessage().equals(AcmsAuthenticationErrorCode.L012.name())) {
                throw new ABVException(ABVExceptionCode.S_E_ACMS_L012, e);
            }
            else  {
                throw new ABVException(ABVExceptionCode.C_E_SECURITY_1001, e);
            }
        } catch (Exception e) {
            throw e;
        }

        return dto;
    }

    /**
     * Keeps the failed-attempt counter in the row with id 1. With no rows, it inserts that row
     * with count 0 on success or 1 on failure and no lock date. If rows exist but none has id 1,
     * nothing changes.
     */
    private void setPasswordLockInfo(boolean isAuthenticated) {

        PasswordLockInfoDao dao = AbstractDao.getDao(PasswordLockInfoDao.class);
        List<PasswordLockInfoDto> dtoList = dao.getPasswordLockInfo();
        if ((dtoList == null) || (dtoList.size() <= 0)) {
            PasswordLockInfoDto dto = new PasswordLockInfoDto();
            dto.id = 1;

            if (isAuthenticated) {
                dto.invalidPasswordCount = 0;
            } else {
                dto.invalidPasswordCount = 1;
            }
            dto.passwordLockDate = null;

            dao.insertPasswordLockInfo(dto);

            return;
        }

        for (PasswordLockInfoDto dto : dtoList) {
            if (dto.id == 1) {

                if (isAuthenticated) {
                    dto.invalidPasswordCount = 0;
                    dto.passwordLockDate = null;
                } else {
                    // Example: a stored count of 4 plus this failure gives 5, so the password
                    // locks and the count restarts at 0; a stored count of 2 just becomes 3.
                    short c = (short) (dto.invalidPasswordCount + 1);

                    // the fifth consecutive failure locks the password from the current server time
                    if (c >= 5) {
                        dto.invalidPasswordCount = 0;

                        Date serverTime = null;
                        try {
                            serverTime = getServerTime();
                        } catch(Exception e) {
                            serverTime = DateTimeUtil.getCurrentDate();
                        }
                        dto.passwordLockDate = serverTime;

                    } else {
                        dto.invalidPasswordCount = (short) (dto.invalidPasswordCount + 1);
                        dto.passwordLockDate = null;
                    }
                }

                // The update is written only when the environment enables the invalid-password
                // limit; otherwise the changes above stay in this in-memory DTO. The insert path
                // above does not check this flag.
                if (ABVEnvironment.getInstance().isCheckInvalidPasswordLimit) {
                    dao.updatePasswordLockInfo(dto);
                }

                return;
            }
        }
    }

    /**
     * The lock lasts one hour from passwordLockDate. Example: locked at 10:00, server time 10:30
     * gives 11:00 after 10:30, so true; at 11:05 it gives false. The server clock is preferred and
     * the device clock is the fallback.
     */
    public boolean isPasswordLocked(Date passwordLockDate) {

        Calendar lockCal = new GregorianCalendar(new Locale("ja", "JP"));
        lockCal.setTime(passwordLockDate);
        lockCal.add(Calendar.HOUR, 1);

        Calendar serverCal = new GregorianCalendar(new Locale("ja", "JP"));

        Date serverTime = null;
        try {
            serverTime = getServerTime();
        } catch(Exception e) {
            serverTime = DateTimeUtil.getCurrentDate();
        }
        serverCal.setTime(serverTime);

        return lockCal.after(serverCal);
    }

    /**
     * Needs the URL path in the cache. As a side effect it stores the server's time-zone offset in
     * the data cache, then parses the UTC timestamp in ISO form ending in Z.
     */
    public Date getServerTime() throws AcmsException, NetworkDisconnectedException {

        AcmsClient acmsClient = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter);

        ServerTimeParameters param = new ServerTimeParameters(env.getServerTimeKey());
        ServerTimeZoneJSON json = acmsClient.serverTimeZone(param);

        ABVDataCache.getInstance().setDiffMinFromUTC(json.timeZone);
        Date date = DateTimeUtil.toDate(json.presentTimeUTC, "UTC", "yyyy-MM-dd'T'HH:mm:ss'Z'");

        return date;
    }

    /**
     * Every error, including a missing cached member, is logged and turns into None, so callers
     * never see an exception here.
     */
    public RequirePasswordChangeCode requirePasswordChange() {
        RequirePasswordChangeCode reqPasswordChangeCode=RequirePasswordChangeCode.None;
        AcmsParameters param;
        try {
            param = new AcmsParameters(cache.getMemberInfo().sid);
            AcmsClient acmsClient = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter);

            reqPasswordChangeCode = acmsClient.requirePasswordChange(param);

        }
        catch(Exception e){
            Logger.e("requirePasswordChange error",e.getLocalizedMessage());
        }

        return reqPasswordChangeCode;

    }

    /**
     * Unlike requirePasswordChange, errors propagate; a cached member must exist to supply the
     * sid.
     */
    public int getAuthLevel() throws AcmsException, NetworkDisconnectedException {

        AcmsParameters param;

        param = new AcmsParameters(cache.getMemberInfo().sid);
        AcmsClient acmsClient = AcmsClient.getInstance(cache.getUrlPath(), networkAdapter);

        return acmsClient.getAuthLevel(param).authLevel;
    }

    /**
     * An empty or null table gets a new default row with id 1, count 0 and no lock date, and that
     * row is returned. If rows exist but none has id 1, the method returns null and inserts
     * nothing.
     */
    public PasswordLockInfoDto getPasswordLockInfoDto() {

        List<PasswordLockInfoDto> list = passwordLockInfoDao.getPasswordLockInfo();

        if ((list != null) && (list.size() > 0)) {

            for (PasswordLockInfoDto dto: list) {
                if (dto.id == 1) {
                    return dto;
                }
            }
            return null;
        }
        PasswordLockInfoDto dto =new PasswordLockInfoDto();
        dto.id= 1;
        dto.invalidPasswordCount = 0;
        dto.passwordLockDate = null;
        passwordLockInfoDao.insertPasswordLockInfo(dto);

        return dto;
    }
}
