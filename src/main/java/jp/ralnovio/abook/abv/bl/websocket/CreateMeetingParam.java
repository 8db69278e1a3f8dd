/*
 * Holds the four string values of a meeting-creation HTTP request. The constructor sets them and
 * the getters read them back, with no setters.
 */
package jp.ralnovio.abook.abv.bl.websocket;

import jp.ralnovio.adf.net.http.HttpParameterObject;

public class CreateMeetingParam extends HttpParameterObject{

    private String skey;
    private String title;
    private String password;
    private String appversion;

    /**
     * Stores each argument as given, without null or empty checks.
     */
    public CreateMeetingParam(String skey, String title, String password, String appversion) {
        this.skey = skey;
        this.title = title;
        this.password = password;
        this.appversion = appversion;
    }

    public String getSkey()
    {
        return skey;
    }

    public String getTitle()
    {
        return title;
    }

    public String getPassword()
    {
        return password;
    }

    public String getAppversion()
    {
        return appversion;
    }
}
