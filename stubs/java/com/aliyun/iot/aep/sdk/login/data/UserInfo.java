// Stand-in for the Aliyun account SDK (not rebuilt): the signed-in account's profile.
package com.aliyun.iot.aep.sdk.login.data;

public class UserInfo {
    public String userId;
    public String userNick;
    public String userAvatarUrl;
    public String userPhone;
    public String userEmail;
    public String openId;
    public String mobileLocationCode;
}
