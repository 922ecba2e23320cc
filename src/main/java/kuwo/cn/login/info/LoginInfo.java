/*
 * A plain data holder for the user, filled by Gson from stored JSON in UserInfoManager, with Gson
 * setting the private fields by name. A uid of 0, the default of a new instance, means nobody is
 * logged in. Several fields have setters only. The nested LoginInfoVO adds nothing but a distinct
 * type, so EventBus subscribers can receive it apart from plain LoginInfo.
 */
package kuwo.cn.login.info;

/**
 * 登录的用户（uid为0是未登录）
 */
public class LoginInfo {
    private long uid;
    private String token;
    private String type;
    private String name;
    private int sex;
    private String headPic;
    private String phoneNumber;
    private int singer;
    private int singerId;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSinger(int singer) {
        this.singer = singer;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    /**
     * 页面交给原生的用户信息（EventBus）
     */
    public static class LoginInfoVO extends LoginInfo {
    }
}
