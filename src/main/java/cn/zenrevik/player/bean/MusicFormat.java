/*
 * Declares the aac and flac format strings as implicit static final interface constants.
 */
package cn.zenrevik.player.bean;

public interface MusicFormat {
    public String AAC = "aac";

    public String FLAC = "flac";
}
