/*
 * Three read-only String accessors (mid, audio and cover image), with no setters.
 */
package cn.zenrevik.player.bean;

public interface BaseBean {

    String getMid();

    String getAudio();

    String getCoverImage();
}
