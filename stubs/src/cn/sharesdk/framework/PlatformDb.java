// Stand-in for ShareSDK's PlatformDb (cn.sharesdk, not served by any registry): the signed-in
// user of a platform, filled by Platform.showUser and cleared by removeAccount.
package cn.sharesdk.framework;

public class PlatformDb {
    String userId;
    String userName;
    String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
