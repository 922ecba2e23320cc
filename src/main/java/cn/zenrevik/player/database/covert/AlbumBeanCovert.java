/*
 * greenDAO property converter that stores a Music.AlbumBean column as JSON text and rebuilds it
 * with Gson when an entity is loaded.
 */
package cn.zenrevik.player.database.covert;

import cn.zenrevik.player.bean.Music;

import com.google.gson.Gson;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Music.AlbumBean 以JSON存库
 */
public class AlbumBeanCovert implements PropertyConverter<Music.AlbumBean, String> {
    @Override
    public Music.AlbumBean convertToEntityProperty(String databaseValue) {
        // A null column stays null; any other text goes straight to Gson.
        return databaseValue == null ? null : new Gson().fromJson(databaseValue, Music.AlbumBean.class);
    }

    @Override
    public String convertToDatabaseValue(Music.AlbumBean entityProperty) {
        // A null album is written as SQL NULL rather than Gson's text null.
        return entityProperty == null ? null : new Gson().toJson(entityProperty);
    }
}
