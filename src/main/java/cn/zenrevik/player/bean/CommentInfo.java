/*
 * Serializable comment record whose fields are all Strings, filled through setters and read back
 * as stored. A few getters derive values instead of returning a field. getTimeMillis converts
 * time, stored as seconds, to milliseconds. isLike and isNormal turn string flags into booleans.
 * reply links to another CommentInfo, so a comment and the comment it belongs to are serialized
 * together.
 */
package cn.zenrevik.player.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class CommentInfo implements Serializable {

    private String id;
    private String u_pic;
    private String u_name;
    private String time;
    private String like_num;
    private String msg;
    private String bpic;
    private String mpic;
    private String is_like;
    private String u_id;
    private String state;
    private String r_num; //评论数

    private String comment_type; //布局类型，normal 为正常布局
    /**
     * Serializing this object also writes the whole reply chain, because CommentInfo is
     * Serializable.
     */
    private CommentInfo reply; //归属的评论


    private String pendant; //头像挂件

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    //用户头像
    public String getU_pic() {
        return u_pic;
    }

    public void setU_pic(String u_pic) {
        this.u_pic = u_pic;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public String getTime() {
        return time;
    }

    /**
     * Parses time as seconds and multiplies by 1000, so "5" gives 5000. A null or non-numeric time
     * throws NumberFormatException.
     */
    public long getTimeMillis() {
        return Long.parseLong(time) * 1000;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLike_num() {
        return like_num;
    }

    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getBpic() {
        return bpic;
    }

    public void setBpic(String bpic) {
        this.bpic = bpic;
    }

    public String getMpic() {
        return mpic;
    }

    public void setMpic(String mpic) {
        this.mpic = mpic;
    }

    public String getIs_like() {
        return is_like;
    }

    /**
     * Exact, case-sensitive match: "TRUE", "1" or null all give false.
     */
    public boolean isLike() {
        return "true".equals(is_like);
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getR_num() {
        return r_num;
    }

    public void setR_num(String r_num) {
        this.r_num = r_num;
    }

    public String getComment_type() {
        return comment_type;
    }

    public void setComment_type(String comment_type) {
        this.comment_type = comment_type;
    }

    public CommentInfo getReply() {
        return reply;
    }

    public void setReply(CommentInfo reply) {
        this.reply = reply;
    }

    //普通评论布局
    public boolean isNormal(){
        // A null or empty comment_type counts as normal, as does exactly "normal". Any other value
        // does not.
        return TextUtils.isEmpty(comment_type) || TextUtils.equals("normal",comment_type);
    }

    public String getPendant() {
        return pendant;
    }

    public void setPendant(String pendant) {
        this.pendant = pendant;
    }
}
